/*
 * Keeps a record of named, typed values in insertion order, pairing a list (for position and
 * iteration) with a name-keyed map (for lookup); every mutator updates both so they hold the same
 * Field$ objects. Values come in from a RowVO, from a bean's getters, or one at a time, where the
 * type is either given or inferred from the runtime class. They go out to a bean's setters, to
 * compact or indented XML, or back from XML through toInstance, which parses the attribute layout
 * that Field$.toXml writes. Equality and hashing follow the ordered field list, not the
 * per-instance UUID.
 */
package open.model;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import open.tools.classmethod.ClassMethod;
import open.tools.classmethod.ClassMethodDefine;
import open.xml.XmlException;
import open.xml.XmlReader;
import open.xml.XmlWriter;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 记录VO
 * 继承此类，可简单实现HashMap同样的功能，但不同的是，此类保证排序
 * 此类支持toXML系列方法，但辅助方法稍显复杂
 *
 */
public class RecordVO implements Iterable<RecordVO.Field$>,Serializable {
	// 唯一ID，用于过滤重复的VO实体
	private UUID uuid = UUID.randomUUID();
	
	// 保证顺序
	private List<Field$> list = new ArrayList<Field$>();
	// 提供挂了Hash的Field
	private Map<String,Field$> hash = new HashMap<String, Field$>();
	
	/**
	 * 获取唯一key
	 * 规则参考UUID规则
	 * @return
	 */
	public String getUUID() {
		// Each instance gets a fresh random UUID at construction, so a clone or a record rebuilt
		// from XML gets a different key even when equals is true.
		return this.uuid.toString();
	}
	
	/**
	 * 重写父类方法，同equals由字段及其值计算
	 */
	public int hashCode() {
		// The hash comes from the fields that equals compares, so it changes as fields are added,
		// removed or set. The UUID is left out.
		return new HashCodeBuilder().append(this.list).toHashCode();
	}
	
	/**
	 * 默认空构造器
	 */
	public RecordVO(){
		
	}
	
	/**
	 * 根据RowVO构建
	 * @param rvo
	 */
	public RecordVO(RowVO rvo){
		// Starts from the empty list and map set up by the field initializers, so the result holds
		// exactly the row's present fields.
		this.fromRowVO(rvo);
	}
	
	/**
	 * 根据RowVO刷新值，即RowVO转成RecordVO
	 * @param rvo
	 */
	public void fromRowVO(RowVO rvo){
		// Existing fields are kept. The values the row holds overwrite fields with the same name in
		// place, and new names are appended.
		for (Field f : rvo.getParent().getFields()){
			// Only fields the row actually holds are copied; a field defined on the parent but
			// absent from the row's data is skipped rather than stored as null.
			if (rvo.getAllData().containsKey(f.getName())){
				// Uses the typed add, so the declared parent type wins over the value's runtime
				// class, and the value passes through Field's convert.
				this.add(f.getName(), rvo.getValue(f.getName()), f.getType());
			}
		}
	}
	
	/**
	 * 这种构造方法对应于POJO中的属性字段，必须符合规范，必须存在get与set方法
	 * 继承此类，也可覆盖此方法
	 * POJO中属性字段的非标准命名会导致此方法的异常
	 * @param pojo
	 * @throws NoSuchMethodException 
	 * @throws InvocationTargetException 
	 * @throws IllegalAccessException 
	 */
	public RecordVO(Object pojo) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException{
		this.fromPojo(pojo);
	}
	
	/**
	 * 根据POJO刷新实体，即POJO转为RecordVO
	 * @param pojo
	 * @throws InvocationTargetException 
	 * @throws IllegalAccessException 
	 * @throws NoSuchMethodException 
	 */
	public void fromPojo(Object pojo) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException{
		// Unlike fromRowVO, this clears first, so fields from earlier calls do not survive.
		this.list.clear();
		this.hash.clear();
		List<ClassMethodDefine> methods = ClassMethod.getGetMethods(pojo.getClass());
		for(ClassMethodDefine method : methods){
			String name = method.getName();
			// The untyped add infers each type from the runtime class of the getter's result; a
			// null property becomes an OTHER field holding null.
			this.add(name, ClassMethod.getProperty(pojo, name));
		}
	}
	
	/**
	 * POJO的转换，原理是对标功能
	 * @param cls
	 * @return
	 * @throws InvocationTargetException 
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 * @throws NoSuchMethodException 
	 */
	public Object toPojo(Class<?> cls) throws InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException{
		// Needs an accessible no-argument constructor on cls, otherwise newInstance throws.
		Object rtn = cls.newInstance();
		List<ClassMethodDefine> methods = ClassMethod.getSetMethods(cls);
		for(ClassMethodDefine method : methods){
			String name = method.getName();
			// 只设置本记录中存在的属性
			if (this.getField(name) != null) {
				// PropertyUtils sets the value as stored, with no type conversion, so the field's
				// value must already suit the setter's parameter type.
				PropertyUtils.setProperty(rtn, name, this.getValue(name));
			}
		}
		return rtn;
	}
	
	/**
	 * 添加值，自动识别类型
	 * 若遇到同名的，直接覆盖
	 * @param name
	 * @param value
	 */
	public RecordVO add(String name,Object value){
		// The type is inferred by the Field$(String, Object) constructor.
		Field$ f = new Field$(name,value);
		
		// The map is updated first; since it holds at most one entry per name, the list scan below
		// finds at most one match to replace.
		this.hash.put(name, f);
		for(int i = 0;i < list.size();i++){
			// Replacing in place keeps the old position: adding "b" again to a, b, c leaves the
			// order a, b, c with the new value in the middle.
			if (list.get(i).getName().equals(name)){
				this.list.set(i, f);
				return this;
			}
		}
		this.list.add(f);
		return this;
	}
	
	/**
	 * 添加值，自动识别类型，根据索引，指定插入到指定的位置上
	 * 若遇到同名，则先干掉原来的
	 * @param index
	 * @param name
	 * @param value
	 * @return
	 */
	public RecordVO add(int index,String name,Object value){
		// The old entry is removed first, so index counts positions after removal: with a, b, c,
		// add(0, "c", v) removes c, leaving a, b, and then inserts to give c, a, b. An index
		// beyond the new size makes ArrayList.add throw after the removal has already happened.
		this.remove(name);
		Field$ f = new Field$(name,value);
		this.list.add(index,f);
		this.hash.put(name, f);
		return this;
	}
	
	/**
	 * 按类型插入，若遇到同名，直接覆盖
	 * @param name
	 * @param value
	 * @param type
	 */
	public RecordVO add(String name, Object value, Field.DataType type){
		// Same replace-or-append rule as the untyped add, but the type is given and the value goes
		// through Field's convert.
		Field$ f = new Field$(name,value,type);
		
		this.hash.put(name, f);
		for(int i = 0;i < list.size();i++){
			if (list.get(i).getName().equals(name)){
				this.list.set(i, f);
				return this;
			}
		}
		this.list.add(f);
		return this;
	}
	
	/**
	 * 添加Field$，若遇到同名的，直接覆盖
	 * @param field
	 */
	public RecordVO add(Field$ field){
		// The given object itself is stored, not a copy, so later changes made through that Field$
		// are seen by this record.
		this.hash.put(field.getName(), field);
		for(int i = 0;i < list.size();i++){
			if (list.get(i).getName().equals(field.getName())){
				this.list.set(i, field);
				return this;
			}
		}
		this.list.add(field);
		return this;
	}
	
	/**
	 * 按类型添加顺序指定，若遇到同名，则先干掉原来的
	 * @param index
	 * @param name
	 * @param value
	 * @param type
	 * @return
	 */
	public RecordVO add(int index,String name, Object value, Field.DataType type){
		Field$ f = new Field$(name, value, type);			
		this.remove(name);
		this.list.add(index, f);
		this.hash.put(name, f);
		return this;
	}
	
	/**
	 * 添加整个记录集VO
	 * @param rvo
	 */
	public RecordVO add(RecordVO rvo){
		if(rvo != null){
			// Each field is re-created with its name, value and type rather than shared, and
			// same-named fields here are overwritten in place; a null argument leaves the record
			// unchanged.
			for(int i = 0;i < rvo.size();i++){
				Field$ f = rvo.getField(i);
				this.add(f.getName(), f.getValue(), f.getType());
			}
		}
		return this;
	}
	
	/**
	 * 根据索引，移除一项
	 * @param index
	 */
	public RecordVO remove(int index){
		// The name must be read before the list entry is removed, because afterwards the index
		// points to a different field.
		this.hash.remove(this.list.get(index).getName());
		this.list.remove(index);
		return this;
	}
	
	/**
	 * 根据名称，移除一项
	 * @param name
	 */
	public RecordVO remove(String name){
		// Removing an absent name is a no-op; the loop stops at the first match because names are
		// unique.
		this.hash.remove(name);
	
		for(int i = 0;i < this.list.size();i++){
			if (this.list.get(i).getName().equals(name)){
				this.list.remove(i);
				break;
			}
		}
		return this;
	}
	
	/**
	 * 获取大小
	 * @return
	 */
	public int size(){
		// The list is set by its initializer and never reassigned in this class, so the zero
		// branch is only a guard.
		if (this.list != null){
			return this.list.size();
		}else{
			return 0;
		}
	}
	
	/**
	 * 清空数据
	 */
	public void clear() {
		this.list.clear();
		this.hash.clear();
	}
	
	/**
	 * 根据名称取到单个Field$
	 * @param name
	 * @return
	 */
	public Field$ getField(String name){
		// Map lookup, so unknown names give null instead of throwing.
		return this.hash.get(name);
	}
	
	/**
	 * 根据索引取到Field$
	 * @param index
	 * @return
	 */
	public Field$ getField(int index){
		// Unlike the by-name lookup, an out-of-range index throws IndexOutOfBoundsException from
		// ArrayList.get.
		return this.list.get(index);
	}
	
	/**
	 * 获取所有数据
	 * @return
	 */
	public Map<String,Field$> getAllData(){
		// Returns the live internal map; changes made through it are not mirrored in the ordered
		// list.
		return this.hash;
	}
	
	/**
	 * 返回List
	 * @return
	 */
	public List<Field$> getFields(){
		// Returns the live internal list; changes made through it are not mirrored in the name
		// map.
		return this.list;
	}
	
	/**
	 * 根据指定的名称，获取某个Field$的节点值
	 * @param name
	 * @return
	 */
	public Object getValue(String name){
		// A missing name and a field holding null both give null here; isNull or getField tell
		// them apart.
		Field$ f = this.getField(name);
		if (f != null){
			return f.getValue();
		}else{
			return null;
		}
	}
	
	/**
	 * 根据指定的索引，获取某个Field$的节点值
	 * @param index
	 * @return
	 */
	public Object getValue(int index){
		// A bad index throws inside getField before this null check is reached.
		Field$ f = this.getField(index);
		if (f != null){
			return f.getValue();
		}else{
			return null;
		}
	}
	
	/**
	 * 根据名称判断，Field$的值是否为空
	 * @param name
	 * @return
	 */
	public boolean isNull(String name){
		// True both when the field is absent and when its value is null.
		Field$ f = this.getField(name);
		if (f != null){
			if (f.getValue() == null){
				return true;
			}else{
				return false;
			}
		}else{
			return true;
		}
	}
	
	/**
	 * 根据索引判断，Field$的值是否为空
	 * @param index
	 * @return
	 */
	public boolean isNull(int index){
		// Same rule as isNull(String), but a bad index throws instead of returning true.
		Field$ f = this.getField(index);
		if (f != null){
			if (f.getValue() == null){
				return true;
			}else{
				return false;
			}
		}else{
			return true;
		}
	}
	
	/**
	 * 根据指定的名称，获取节点的类型
	 * @param name
	 * @return
	 */
	public Field.DataType getType(String name){
		Field$ f = this.getField(name);
		if (f != null){
			return f.getType();
		}else{
			return null;
		}
	}
	
	/**
	 * 根据指定的索引，获取节点的类型
	 * @param index
	 * @return
	 */
	public Field.DataType getType(int index){
		Field$ f = this.getField(index);
		if (f != null){
			return f.getType();
		}else{
			return null;
		}
	}
	
	/**
	 * 根据名称取类型Integer
	 * @param name
	 * @return
	 */
	public Integer getInteger(String name){
		// The typed getters below all share one shape: a missing name gives null, otherwise the
		// Field$ converts its stored value through the superclass helper.
		Field$ f = this.getField(name);
		if (f != null){
			return f.getInteger();
		}else{
			return null;
		}
	}
	
	/**
	 * 根据索引取类型Integer
	 * @param index
	 * @return
	 */
	public Integer getInteger(int index){
		// The index-based typed getters throw for a bad index rather than returning null.
		Field$ f = this.getField(index);
		if (f != null){
			return f.getInteger();
		}else{
			return null;
		}
	}
	
	/**
	 * 根据名称取类型Long
	 * @param name
	 * @return
	 */
	public Long getLong(String name){
		Field$ f = this.getField(name);
		if (f != null){
			return f.getLong();
		}else{
			return null;
		}
	}
	
	/**
	 * 根据索引取类型Long
	 */
	public Long getLong(int index){
		Field$ f = this.getField(index);
		if (f != null){
			return f.getLong();
		}else{
			return null;
		}
	}
	
	/**
	 * 根据名称取类型Float
	 * @param name
	 * @return
	 */
	public Float getFloat(String name){
		Field$ f = this.getField(name);
		if (f != null){
			return f.getFloat();
		}else{
			return null;
		}
	}
	
	/**
	 * 根据索引取类型Float
	 * @param index
	 * @return
	 */
	public Float getFloat(int index){
		Field$ f = this.getField(index);
		if (f != null){
			return f.getFloat();
		}else{
			return null;
		}
	}
	
	/**
	 * 根据名称取类型Double
	 * @param name
	 * @return
	 */
	public Double getDouble(String name){
		Field$ f = this.getField(name);
		if (f != null){
			return f.getDouble();
		}else{
			return null;
		}
	}
	
	/**
	 * 根据索引取类型Double
	 * @param index
	 * @return
	 */
	public Double getDouble(int index){
		Field$ f = this.getField(index);
		if (f != null){
			return f.getDouble();
		}else{
			return null;
		}
	}
	
	/**
	 * 根据名称取类型Boolean
	 * @param name
	 * @return
	 */
	public Boolean getBoolean(String name){
		Field$ f = this.getField(name);
		if (f != null){
			return f.getBoolean();
		}else{
			return null;
		}
	}
	
	/**
	 * 根据索引取类型Boolean
	 * @param index
	 * @return
	 */
	public Boolean getBoolean(int index){
		Field$ f = this.getField(index);
		if (f != null){
			return f.getBoolean();
		}else{
			return null;
		}
	}
	
	/**
	 * 根据名称取类型String
	 * @param name
	 * @return
	 */
	public String getString(String name){
		Field$ f = this.getField(name);
		if (f != null){
			return f.getString();
		}else{
			return null;
		}
	}
	
	/**
	 * 根据索引取类型String
	 * @param index
	 * @return
	 */
	public String getString(int index){
		Field$ f = this.getField(index);
		if (f != null){
			return f.getString();
		}else{
			return null;
		}
	}
	
	/**
	 * 根据名称取类型BigInteger
	 * @param name
	 * @return
	 */
	public BigInteger getBigInteger(String name){
		Field$ f = this.getField(name);
		if (f != null){
			return f.getBigInteger();
		}else{
			return null;
		}
	}
	
	/**
	 * 根据索引取类型BigInteger
	 * @param index
	 * @return
	 */
	public BigInteger getBigInteger(int index){
		Field$ f = this.getField(index);
		if (f != null){
			return f.getBigInteger();
		}else{
			return null;
		}
	}
	
	/**
	 * 根据名称取类型BigDecimal
	 * @param name
	 * @return
	 */
	public BigDecimal getBigDecimal(String name){
		Field$ f = this.getField(name);
		if (f != null){
			return f.getBigDecimal();
		}else{
			return null;
		}
	}

	/**
	 * 根据索引取类型BigDecimal
	 * @param index
	 * @return
	 */
	public BigDecimal getBigDecimal(int index){
		Field$ f = this.getField(index);
		if (f != null){
			return f.getBigDecimal();
		}else{
			return null;
		}
	}
	
	/**
	 * 根据名称取类型Date
	 * @param name
	 * @return
	 */
	public Date getDate(String name){
		Field$ f = this.getField(name);
		if (f != null){
			return f.getDate();
		}else{
			return null;
		}
	}
	
	/**
	 * 根据索引取类型Date
	 * @param index
	 * @return
	 */
	public Date getDate(int index){
		Field$ f = this.getField(index);
		if (f != null){
			return f.getDate();
		}else{
			return null;
		}
	}
	
	/**
	 * 根据名称取类型Timestamp
	 * @param name
	 * @return
	 */
	public Timestamp getTimestamp(String name){
		Field$ f = this.getField(name);
		if (f != null){
			return f.getTimestamp();
		}else{
			return null;
		}
	}
	
	/**
	 * 根据索引取类型Timestamp
	 * @param index
	 * @return
	 */
	public Timestamp getTimestamp(int index){
		Field$ f = this.getField(index);
		if (f != null){
			return f.getTimestamp();
		}else{
			return null;
		}
	}
	
	/**
	 * 根据名称取类型Time
	 * @param name
	 * @return
	 */
	public Time getTime(String name){
		Field$ f = this.getField(name);
		if (f != null){
			return f.getTime();
		}else{
			return null;
		}
	}
	
	/**
	 * 根据索引取类型Time
	 * @param index
	 * @return
	 */
	public Time getTime(int index){
		Field$ f = this.getField(index);
		if (f != null){
			return f.getTime();
		}else{
			return null;
		}
	}
	
	/**
	 * 输出所有数据
	 */
	public String toString() {
		// Each field is written as name:value:type followed by a comma, including the last, so two
		// fields give "a:1:T,b:2:T," for some type text T.
		StringBuilder sb = new StringBuilder();
		for (Iterator<Field$> iterator = this.list.iterator(); iterator.hasNext();) {
			Field$ field = iterator.next();
			sb.append(field.getName()).append(':').append(field.value).append(':').append(field.getType()).append(',');
		}
		return sb.toString();
	}
	
	/**
	 * 重写
	 */
	public boolean equals(Object obj){
		// The UUID is not compared, so two separately built records with the same fields are
		// equal.
		if (obj == this){
			return true;
		}
		if (obj == null || (!(obj instanceof RecordVO))){
			return false;
		}
		RecordVO rvo = (RecordVO) obj;
		// 先比较大小，不同则尽早返回
		if (this.list.size() != rvo.list.size()){
			return false;
		}
		for(int i=0;i<this.list.size();i++){
			// Field$.equals checks the name and type through Field, then compares values
			// null-safely.
			if (!this.list.get(i).equals(rvo.list.get(i))){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 复制 
	 */
	public RecordVO clone(){
		// The copy starts from a new RecordVO, so it gets its own UUID.
		RecordVO recordVO = new RecordVO();
		for (int i = 0;i < this.size(); i++){
			try {
				// Each field is re-created through the three-argument constructor, so the copy
				// shares no Field$ objects with this record.
				recordVO.add(this.getField(i).clone());
			} catch (Exception e) {
				// Any exception while copying is rethrown unchecked as InternalError, which keeps
				// only the message.
				throw new InternalError(e.getMessage());
			}
		}
		return recordVO;
	}

	/**
	 * Iterates the ordered list directly, so removing through the iterator bypasses the name map.
	 */
	public Iterator<Field$> iterator() {
		return this.list.iterator();
	}
	
	/**
	 * 转成XML
	 * 由于采用List，故自动有序
	 * @return
	 */
	public StringBuilder toXml(){
		// Produces one line with no whitespace between the fields, e.g. <recordVO><f .../><f
		// .../></recordVO>.
		StringBuilder sb = new StringBuilder("<recordVO>");
		for (int i = 0;i < this.list.size();i++){
			Field$ f = this.list.get(i);
			sb.append(f.toXml());
		}
		sb.append("</recordVO>");
		return sb;
	}
	
	/**
	 * 转成多层次的友好型格式定义
	 * 预留层次空格数，用于递归迭代
	 * @param spaceNum
	 * @return
	 */
	public StringBuilder toRichXml(int spaceNum){
		StringBuilder sb;
		StringBuilder spaces = new StringBuilder();
		// Each level of nesting adds four spaces: spaceNum 1 indents the record tags by 4 spaces
		// and each field, at level 2, by 8.
		for (int num = spaceNum;num > 0;num--){
			spaces.append("    ");
		}
		sb = new StringBuilder(spaces).append("<recordVO>");
		for (int i = 0;i < this.list.size();i++){
			Field$ f = this.list.get(i);
			sb.append("\n").append(f.toRichXml(1 + spaceNum));
		}
		sb.append("\n").append(spaces).append("</recordVO>");
		return sb;
	}
	
	/**
	 * 获取完整的格式定义XML
	 * @return
	 */
	public String toFullXml(){
		// XmlWriter.TITLE is placed before the indented body, separated by a newline.
		StringBuilder sb = new StringBuilder(XmlWriter.TITLE);
		sb.append("\n").append(this.toRichXml(0));
		return sb.toString();
	}
	
	/**
	 * toXml的辅助方法，将XML转成RecordVO
	 * 与Field$相比，还是较复杂的
	 * @param xml
	 * @return
	 * @throws XmlException
	 */
	public static RecordVO toInstance(String xml) throws XmlException{
		// A null input returns null instead of throwing; any other input must contain <recordVO>
		// followed by </recordVO>.
		RecordVO recordVO = null;
		if (xml != null){
			int index = xml.indexOf("<recordVO>");
			int end = xml.indexOf("</recordVO>", index);
			if (index >= 0 && end > index){
				recordVO = new RecordVO();
				// Field elements are found by searching for "<f" from the opening tag; each one
				// ends at the next "/>".
				index = xml.indexOf("<f", index);
				// The loop ends when indexOf returns -1, meaning no further "<f" is found after
				// the previous element.
				while (index > 0){
					// The end offset includes the two characters of "/>", so the substring is the
					// whole element, e.g. <f n="a" t="..." v="1"/>.
					end = xml.indexOf("/>", index + "<f".length()) + "/>".length();
					// Each field is parsed by Field$.toInstanceWithValue and added with
					// replace-or-append, so a repeated name keeps the first position but the last
					// value.
					recordVO.add(Field$.toInstanceWithValue(xml.substring(index, end)));
					index = xml.indexOf("<f", end);
				}
			}else{
				throw new XmlException("The data form is illegal.");
			}
		}
		return recordVO;
	}
	
	/**
	 * 重写Field，包含可以设置值的属性
	 */
	public static class Field$ extends Field {

		/**
		 * Holds the raw value; the typed getters convert from it when called rather than storing
		 * converted copies.
		 */
		private Object value = null;

		public Object getValue() {
			return this.value;
		}
		
		/**
		 * 获取Integer值
		 * 尝试着做类型转换
		 * @return
		 */
		public Integer getInteger(){
			// Delegates to the superclass's one-argument helper, passing the stored value; the
			// other typed getters follow the same pattern.
			return getInteger(this.value);
		}
		
		/**
		 * 获取Long值
		 * 尝试着做类型转换
		 * @return
		 */
		public Long getLong(){
			return getLong(this.value);
		}
		
		/**
		 * 获取Float值
		 * @return
		 */
		public Float getFloat(){
			return getFloat(this.value);
		}
		
		/**
		 * 获取Double值
		 * @return
		 */
		public Double getDouble(){
			return getDouble(this.value);
		}
		
		/**
		 * 获取Boolean值
		 * 尝试着做类型转换
		 * @return
		 */
		public Boolean getBoolean(){
			return getBoolean(this.value);
		}
		
		/**
		 * 获取字符串
		 * @return
		 */
		public String getString(){
			return getString(this.value);
		}
		
		/**
		 * 获取BigInteger
		 * @return
		 */
		public BigInteger getBigInteger(){
			return getBigInteger(this.value);
		}
		
		/**
		 * 获取BigDecimal
		 * @return
		 */
		public BigDecimal getBigDecimal(){
			return getBigDecimal(this.value);
		}
		
		/**
		 * 获取Date
		 * 尝试着转换
		 * @return
		 */
		public Date getDate(){
			return getDate(this.value);
		}
		
		/**
		 * 获取Timestamp
		 * 尝试着转换
		 * @return
		 */
		public Timestamp getTimestamp(){
			return getTimestamp(this.value);
		}
		
		/**
		 * Time是在java.sql包下的
		 * 获取Time
		 * 尝试着转换
		 * @return
		 */
		public Time getTime(){
			return getTime(this.value);
		}
		
		/**
		 * 获取Type
		 */
		public DataType getType() {
			return super.getType();
		}
		
		/**
		 * 获取Name
		 */
		public String getName() {
			return super.getName();
		}
		
		/**
		 * 重写父类方法，支持value
		 */
		public Field$ clone() {
			// Goes through the typed constructor, so the value passes through convert again under
			// the same type.
			return new Field$(this.getName(),this.getValue(),this.getType());
		}

		/**
		 * 自动识别格式，只可简单定义
		 * @param name
		 * @param value
		 */
		public Field$(String name, Object value) {
			// Starts as OTHER and is then narrowed by the first instanceof that matches; a null
			// value matches none and stays OTHER.
			super(name,DataType.OTHER);
			if (value instanceof Integer) {
				this.setType(DataType.INTEGER);
			} else if (value instanceof Long) {
				this.setType(DataType.LONG);
			} else if (value instanceof Float) {
				this.setType(DataType.FLOAT);
			} else if (value instanceof Double) {
				this.setType(DataType.DOUBLE);
			} else if (value instanceof String) {
				this.setType(DataType.STRING);
			} else if (value instanceof Boolean) {
				this.setType(DataType.BOOLEAN);
			} else if (value instanceof BigInteger) {
				this.setType(DataType.BIGINTEGER);
			} else if (value instanceof BigDecimal) {
				this.setType(DataType.BIGDECIMAL);
			}
			else if (value instanceof Date) {
				// java.sql.Date, Timestamp and Time are all tested before plain java.util.Date;
				// Timestamp and Time are not subclasses of java.sql.Date, so each reaches its own
				// branch.
				this.setType(DataType.DATE);
			} else if (value instanceof Timestamp) {
				this.setType(DataType.TIMESTAMP);
			} else if (value instanceof Time) {
				this.setType(DataType.TIME);
			}
			// java.util.Date按日期处理
			else if (value instanceof java.util.Date) {
				// For a plain java.util.Date, the type becomes DATE and the stored value is a
				// java.sql.Date with the same millisecond value, so getValue returns the SQL type.
				this.setType(DataType.DATE);
				// 强制转型
				value = new Date(((java.util.Date)value).getTime());
			} 
			// 其他类型，原样存取
			else{
				this.setType(DataType.OTHER);
			}
			this.value = value;
		}

		public Field$(String name, Object value, DataType type) {
			super(name,type);
			// The declared type is kept even if the value's class differs; the value passes
			// through the inherited convert before being stored.
			this.value = this.convert(value);
		}
		
		/**
		 * 基本型int构造
		 */
		public Field$(String name, int value) {
			super(name,DataType.INTEGER);
			// The primitive is autoboxed, so getValue returns an Integer; the other primitive
			// constructors box the same way.
			this.value = value;
		}
		
		/**
		 * 基本型long构造
		 */
		public Field$(String name, long value) {
			super(name,DataType.LONG);
			this.value = value;
		}
		
		/**
		 * 基本型float构造
		 */
		public Field$(String name, float value) {
			super(name,DataType.FLOAT);
			this.value = value;
		}
		
		/**
		 * 基本型double构造
		 */
		public Field$(String name, double value) {
			super(name,DataType.DOUBLE);
			this.value = value;
		}
		
		/**
		 * 基本型boolean构造
		 */
		public Field$(String name, boolean value) {
			super(name,DataType.BOOLEAN);
			this.value = value;
		}
		
		/**
		 * 输出
		 */
		public String toString(){
			return this.getName()+"-"+this.getType()+":"+this.getValue();
		}
		
		/**
		 * 重写
		 */
		public boolean equals(Object obj){
			if (obj == this){
				return true;
			}
			if (obj == null || (!( obj instanceof Field$))){
				return false;
			}
			Field$ field = (Field$) obj;
			// Name and type are checked by Field.equals before the values are compared.
			if (!super.equals(field)){
				return false;
			}
			// Two null values count as equal; null against non-null never does.
			if (this.value == null){
				if (field.value == null){
					return true;
				}else{
					return false;
				}
			}else{
				if (field.value == null){
					return false;
				}
				if (field.value.equals(this.value)){
					return true;
				}else{
					return false;
				}
			}
		}
		
		/**
		 * 定义转成XML的方法
		 * 考虑到传输数据量，属性与标签值采用缩写
		 * @return
		 */
		public StringBuilder toXml(){
			StringBuilder sb = new StringBuilder("<f");
			// 名称
			String name = XmlWriter.format(this.getName(),Field.getUnicode());
			if (name != null){
				sb.append(" n=\"").append(name).append("\"");
			}
			// 格式
			String type = (this.getType() == null)?null:this.getType().toString();
			// Attributes are written in the order n, t, v, each left out when null, and
			// toInstanceWithValue relies on the element starting with `<f n="`.
			if (type != null){
				sb.append(" t=\"").append(type).append("\"");
			}
			// 值
			String value = XmlWriter.format(this.getValue(),Field.getUnicode());
			if (value != null){
				sb.append(" v=\"").append(value).append("\"");
			}
			sb.append("/>");
			return sb;
		}
		
		/**
		 * 多层次的友好形式
		 * @param spaceNum
		 * @return
		 */
		public StringBuilder toRichXml(int spaceNum){
			StringBuilder sb = new StringBuilder();
			// The parameter counts down locally; zero or a negative value gives no indent.
			while (spaceNum > 0){
				sb.append("    ");
				spaceNum--;
			}
			sb.append(this.toXml());
			return sb;
		}
		
		/**
		 * 获取完整的格式定义XML
		 * @return
		 */
		public String toFullXml(){
			// Same layout as RecordVO.toFullXml, but for a single field element.
			StringBuilder sb = new StringBuilder(XmlWriter.TITLE);
			sb.append("\n").append(this.toRichXml(0));
			return sb.toString();
		}
		
		/**
		 * 这个方法是做XML反转成VO的辅助类
		 * 用流的方式截取单个
		 * 该toInstance方法思路比较简单，从定义入手找属性<> 扔给String 用indexOf反复锚定，然后截取
		 * @param xml
		 * @throws XmlException 
		 */
		public static Field$ toInstanceWithValue(String xml) throws XmlException{
			if (xml != null){
				String name = null,value = null;
				DataType type = null;
				// The element must begin exactly with `<f n="`, so the name attribute must come
				// first and be separated by one space.
				int index = xml.indexOf("<f n=\"");
				int end = 0;
				if (index >= 0){
					// Each attribute value runs up to the next double quote.
					end = xml.indexOf('\"', index + "<f n=\"".length());
					name = XmlReader.format(xml.substring(index + "<f n=\"".length(), end),Field.getUnicode());
					// The t and v attributes are searched for from the start of the string, not
					// from after the name.
					index = xml.indexOf("t=\"");
					if (index >= 0){
						end = xml.indexOf('\"', index + "t=\"".length());
						// A missing t attribute throws XmlException, while a missing v attribute
						// leaves the value null.
						type = DataType.getDataType(xml.substring(index + "t=\"".length(), end));
						index = xml.indexOf("v=\"");
						if (index >= 0){
							end = xml.indexOf('\"', index + "v=\"".length());
							// 只对字符型作转义
							if (type == DataType.STRING){
								value = XmlReader.format(xml.substring(index + "v=\"".length(), end),Field.getUnicode());
							}else{
								value = xml.substring(index + "v=\"".length(), end);
							}
						}
						// The value is always a String here (or null), so turning it into the
						// declared type depends on Field's convert in the typed constructor.
						return new Field$(name, value, type);
					}else{
						throw new XmlException("Field's type definition does not find.");
					}
				}else{
					throw new XmlException("The data form is illegal.");
				}
			}else{
				throw new XmlException("The data form is illegal.");
			}
		}
		
		/**
		 * 将XML转成Field，直接返回上层Field
		 * @param xml
		 * @return
		 * @throws XmlException
		 */
		public static Field toInstance(String xml) throws XmlException{
			// Returns the same Field$ instance, typed as its superclass.
			return Field$.toInstanceWithValue(xml);
		}
		
	}
	
}
