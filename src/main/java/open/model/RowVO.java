package open.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import open.tools.classmethod.ClassMethod;
import open.tools.classmethod.ClassMethodDefine;
import open.xml.XmlException;
import open.xml.XmlReader;
import open.xml.XmlWriter;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * VO类
 * xml：<r v0="value" v1="1xxx2" v2="v4"/>
 */
public class RowVO implements Iterable<Object>,Serializable{
	/**
	 * Each instance draws its own random uuid, so a copy made by any constructor gets a new one.
	 */
	private UUID uuid = UUID.randomUUID();
	/**
	 * Set to true by PersistenceRecordSetVO on every row it inserts into or reads back from its
	 * table.
	 */
	private boolean setFlag = false;
	public String getUUID(){
		return uuid.toString();
	}
	/**
	 * The hash comes from the values in field order, as equals compares them, never from the uuid.
	 */
	public int hashCode(){
        HashCodeBuilder builder = new HashCodeBuilder();
        for(int i=0;parent!=null&&i<parent.getFields().size();i++){
            builder.append(getValue(i));
        }
        return builder.toHashCode();
    }
	private HashMap<String,Object> map;
	public void removeValue(String name){
		map.remove(name);
	}
	public void removeValue(int index){
		Field f = this.getField(index);
		if(f!=null)map.remove(f.getName());
	}
	/**
	 * 清除所有属性值
	 * @return 无
	 */
	public void clear(){
		map.clear();
	}
	/**
	 * 设置一个属性的值
	 * @param name 属性名称
	 * @param value 设置的值
	 * @return 无
	 */
	public void setValue(String name,Object value){
		// A name with no field gives a null field, and setDataValue then stores nothing.
		Field field = this.getField(name);
		setDataValue(field,value);
		// The parent is told about every change, even when the name has no field and nothing was
		// stored.
		if(parent!=null){
			parent.set(this, field);
		}
	}
	/**
	 * 获取一个属性的值
	 * @param name 属性名称
	 * @return 返回一个属性的值
	 */
	public Object getValue(String name){
		return map.get(name);
	}
	/**
	 * 获取一个属性的值
	 * @param index 属性索引
	 * @return 返回一个属性的值
	 */
	public Object getValue(int index){
		Field f = this.getField(index);
		if(f!=null)
			return map.get(f.getName());
		else 
			return null;
	}
	/**
	 * 获取数据值的map
	 * @return 获取数据值的map
	 */
	public HashMap<String,Object> getAllData(){
		// This is the live map, so changes made through it skip conversion and the parent.
		return map;
	}
	/**
	 * 判断一个属性的值是否为null,true:值为null或没有属性名
	 * @param name 属性名称
	 * @return 是否为null
	 */
	public boolean isNull(String name){
		// Both a missing name and a stored null count as null.
		if(map.containsKey(name)){
			if(map.get(name)==null)return true;
			else return false;
		}
		else return true;
	}
	/**
	 * 判断一个属性的值是否为null,true:值为null或没有属性名
	 * @param index 属性索引
	 * @return 是否为null
	 */
	public boolean isNull(int index){
		Field f = this.getField(index);
		if(f!=null){
			if(map.containsKey(f.getName())){
				if(map.get(f.getName())==null)return true;
				else return false;
			}
			else return true;
		}
		else return true;
	}
	/**
	 * 获取一个属性的类型
	 * @param name 属性名称
	 * @return 一个属性的类型
	 */
	public Field.DataType getType(String name){
		Field f = this.getField(name);
		if(f!=null)return f.getType();
		else return null;
	}
	/**
	 * 获取一个属性的类型
	 * @param index 属性索引
	 * @return 一个属性的类型
	 */
	public Field.DataType getType(int index){
		Field f = this.getField(index);
		if(f!=null)return f.getType();
		else return null;
	}
	/**
	 * 获取整型数据
	 * @param name 属性名称
	 * @return 整型数据
	 */
	public Integer getInteger(String name){
		Field f = this.getField(name);
		if(f!=null)return f.getInteger(this.getValue(name));
		else return null;
	}
	/**
	 * 获取整型数据
	 * @param index 属性索引
	 * @return 整型数据
	 */
	public Integer getInteger(int index){
		Field f = this.getField(index);
		if(f!=null)return f.getInteger(this.getValue(index));
		else return null;
	}
	/**
	 * 获取长整型数据
	 * @param name 属性名称
	 * @return 长整型数据
	 */
	public Long getLong(String name){
		Field f = this.getField(name);
		if(f!=null)return f.getLong(this.getValue(name));
		else return null;
	}
	/**
	 * 获取长整型数据
	 * @param index 属性索引
	 * @return 长整型数据
	 */
	public Long getLong(int index){
		Field f = this.getField(index);
		if(f!=null)return f.getLong(this.getValue(index));
		else return null;
	}
	/**
	 * 获取小数数据
	 * @param name 属性名称
	 * @return 小数数据
	 */
	public Float getFloat(String name){
		Field f = this.getField(name);
		if(f!=null)return f.getFloat(this.getValue(name));
		else return null;
	}
	/**
	 * 获取小数数据
	 * @param index 属性索引
	 * @return 小数数据
	 */
	public Float getFloat(int index){
		Field f = this.getField(index);
		if(f!=null)return f.getFloat(this.getValue(index));
		else return null;
	}
	/**
	 * 获取小数数据
	 * @param name 属性名称
	 * @return 小数数据
	 */
	public Double getDouble(String name){
		Field f = this.getField(name);
		if(f!=null)return f.getDouble(this.getValue(name));
		else return null;
	}
	/**
	 * 获取小数数据
	 * @param index 属性索引
	 * @return 小数数据
	 */
	public Double getDouble(int index){
		Field f = this.getField(index);
		if(f!=null)return f.getDouble(this.getValue(index));
		else return null;
	}
	/**
	 * 获取boolean数据
	 * @param name 属性名称
	 * @return boolean数据
	 */
	public Boolean getBoolean(String name){
		Field f = this.getField(name);
		if(f!=null)return f.getBoolean(this.getValue(name));
		else return null;
	}
	/**
	 * 获取boolean数据
	 * @param index 属性索引
	 * @return boolean数据
	 */
	public Boolean getBoolean(int index){
		Field f = this.getField(index);
		if(f!=null)return f.getBoolean(this.getValue(index));
		else return null;
	}
	/**
	 * 获取String数据
	 * @param name 属性名称
	 * @return String数据
	 */
	public String getString(String name){
		Field f = this.getField(name);
		if(f!=null)return f.getString(this.getValue(name));
		else return null;
	}
	/**
	 * 获取String数据
	 * @param index 属性索引
	 * @return String数据
	 */
	public String getString(int index){
		Field f = this.getField(index);
		if(f!=null)return f.getString(this.getValue(index));
		else return null;
	}
	/**
	 * 获取BigInteger数据
	 * @param name 属性名称
	 * @return BigInteger数据
	 */
	public BigInteger getBigInteger(String name){
		Field f = this.getField(name);
		if(f!=null)return f.getBigInteger(this.getValue(name));
		else return null;
	}
	/**
	 * 获取BigInteger数据
	 * @param index 属性索引
	 * @return BigInteger数据
	 */
	public BigInteger getBigInteger(int index){
		Field f = this.getField(index);
		if(f!=null)return f.getBigInteger(this.getValue(index));
		else return null;
	}
	/**
	 * 获取BigDecimal数据
	 * @param name 属性名称
	 * @return BigDecimal数据
	 */
	public BigDecimal getBigDecimal(String name){
		Field f = this.getField(name);
		if(f!=null)return f.getBigDecimal(this.getValue(name));
		else return null;
	}
	/**
	 * 获取BigDecimal数据
	 * @param index 属性索引
	 * @return BigDecimal数据
	 */
	public BigDecimal getBigDecimal(int index){
		Field f = this.getField(index);
		if(f!=null)return f.getBigDecimal(this.getValue(index));
		else return null;
	}
	/**
	 * 获取Date数据
	 * @param name 属性名称
	 * @return Date数据
	 */
	public Date getDate(String name){
		Field f = this.getField(name);
		if(f!=null)return f.getDate(this.getValue(name));
		else return null;
	}
	/**
	 * 获取Date数据
	 * @param index 属性索引
	 * @return Date数据
	 */
	public Date getDate(int index){
		Field f = this.getField(index);
		if(f!=null)return f.getDate(this.getValue(index));
		else return null;
	}
	/**
	 * 获取Timestamp数据
	 * @param name 属性名称
	 * @return Timestamp数据
	 */
	public Timestamp getTimestamp(String name){
		Field f = this.getField(name);
		if(f!=null)return f.getTimestamp(this.getValue(name));
		else return null;
	}
	/**
	 * 获取Timestamp数据
	 * @param index 属性索引
	 * @return Timestamp数据
	 */
	public Timestamp getTimestamp(int index){
		Field f = this.getField(index);
		if(f!=null)return f.getTimestamp(this.getValue(index));
		else return null;
	}
	/**
	 * 获取Time数据
	 * @param name 属性名称
	 * @return Time数据
	 */
	public Time getTime(String name){
		Field f = this.getField(name);
		if(f!=null)return f.getTime(this.getValue(name));
		else return null;
	}
	/**
	 * 获取Time数据
	 * @param index 属性索引
	 * @return Time数据
	 */
	public Time getTime(int index){
		Field f = this.getField(index);
		if(f!=null)return f.getTime(this.getValue(index));
		else return null;
	}
	//////////////////////////////////////
	private IRecordSetVO parent = null;

	public RowVO(IRecordSetVO recordSetVO){
		map = new HashMap<String, Object>();
		this.parent = recordSetVO;
	}	
	/**
	 * 从另一个VO创建
	 * @param recordSetVO IRecordSet
	 * @param o 需要转化的VO
	 */
	public RowVO(IRecordSetVO recordSetVO,RowVO o){
		this(recordSetVO);
		// Every field of the new parent gets a value, and a name missing from o is converted from
		// null. The parent is not notified here.
		for(Field f:recordSetVO.getFields()){
			String name = f.getName();
			Object value = o.getValue(name);
			setDataValue(f,value);
		}
	}
	/**
	 * 从一个RecordVO中创建，当RecordVO的name含Fields的name属性相同时，那么虚拟过name属性的值是有效的
	 * @param recordSetVO IRecordSet
	 * @param rvo RecordVO
	 */
	public RowVO(IRecordSetVO recordSetVO,RecordVO rvo){
		this(recordSetVO);
		this.fromRecordVO(rvo);
	}
	/**
	 * 从一个pojo中创建
	 * @param recordSetVO IRecordSet
	 * @param pojo pojo
	 * @throws ModelException 转化出错
	 */
	public RowVO(IRecordSetVO recordSetVO,Object pojo) throws ModelException{
		this(recordSetVO);
		this.fromPojo(pojo);
	}
	/**
	 * 返回属于哪一个IRecordSetVO
	 * @return 返回属于哪一个IRecordSetVO
	 */
	public IRecordSetVO getParent(){
		return this.parent;
	}
	/**
	 * 设置属于哪一个IRecordSetVO
	 * @param parent IRecordSetVO
	 * @return 返回属于哪一个IRecordSetVO
	 */
	public IRecordSetVO setParent(IRecordSetVO parent){
		this.parent = parent;
		return parent;
	}
	/**
	 * 从一个RecordVO中创建，当RecordVO的name含Fields的name属性相同时，那么虚拟过name属性的值是有效的
	 * @param rvo RecordVO
	 */
	public void fromRecordVO(RecordVO rvo){
		// The row is cleared first, so after this call it holds exactly one entry per field of the
		// parent.
		map.clear();
		for(Field f:parent.getFields()){
			String name = f.getName();
			setDataValue(f,rvo.getValue(name));
		}
	}
	/**
	 * 从一个pojo中创建
	 * @param pojo pojo
	 * @throws ModelException 转化出错
	 */
	public void fromPojo(Object pojo) throws ModelException{
		try{
			// Getters whose names match no field are skipped, and any error from reading the pojo
			// is wrapped in a ModelException.
			map.clear();
			List<ClassMethodDefine> methods = ClassMethod.getGetMethods(pojo.getClass());
			for(ClassMethodDefine method:methods){
				String name = method.getName();
				if(this.getField(name)!=null){
					Field field = this.getField(name);
					setDataValue(field,ClassMethod.getProperty(pojo, name));
				}
			}
		}
		catch(Exception e){
			throw new ModelException("fromPojo",e);
		}
	}
	/**
	 * Every stored value passes through the field's convert, so the map holds converted values
	 * only.
	 */
	private void setDataValue(Field field,Object value){
		if(field!=null){
			map.put(field.getName(), field.convert(value));
		}
	}
	/**
	 * 将VO转化成为RecordVO
	 * @return RecordVO
	 */
	public RecordVO toRecordVO(){
		RecordVO rvo = new RecordVO(); 
		for(Field t:parent.getFields()){
			String name = t.getName();
			rvo.add(t.getName(), this.getValue(name),this.getType(name));
		}
		return rvo;
	}
	/**
	 * 将VO转化成为pojo
	 * @param cls pojo类型
	 * @return pojo对象
	 * @throws ModelException 转化出错
	 */
	public Object toPojo(Class<?> cls) throws ModelException{
		Object rtn = null;
		try{
			// The class needs a no-argument constructor that newInstance can call. Stored values
			// are passed to the setters as they are.
			rtn = cls.newInstance();
			List<ClassMethodDefine> methods = ClassMethod.getSetMethods(cls);
			for(ClassMethodDefine method:methods){
				String name = method.getName();
				if(this.getField(name)!=null)
					ClassMethod.setProperty(rtn, name, this.getValue(name));
			}
		}
		catch(Exception e){
			throw new ModelException("toPojo",e);
		}
		return rtn;
	}
	public String toString(){
		StringBuffer bf = new StringBuffer();
		bf.append('{');
		for(Field f:parent.getFields()){
			// The builder holds only "{" before the first entry, so a comma goes only between
			// entries, e.g. {a=1,b=null} followed by the uuid.
			if(bf.length()>1)bf.append(',');
			bf.append(f.getName()).append('=').append(map.get(f.getName()));
		}
		bf.append('}').append(uuid);
		return bf.toString();
	}
	/**
	 * 主要是判断属性值相同，uuid不同的对比
	 */
	public boolean equals(Object obj){
		// Values are compared field by field, by position, and the uuid is ignored, so two rows
		// with the same values are equal.
		if(obj!=this){
			if(obj!=null && obj instanceof RowVO){
				RowVO rvo = (RowVO)obj;
				// Rows whose parents have different field counts are never equal, and no field is
				// read.
				if(this.getParent().getFields().size()!=rvo.getParent().getFields().size())
					return false;
				for(int i=0;i<this.getParent().getFields().size();i++){
					if(!this.getField(i).equals(rvo.getField(i)))return false;
					if(this.getValue(i)==null){
						if(rvo.getValue(i)!=null) return false;
					}
					else{
						if(rvo.getValue(i)==null)return false;
						if(!this.getValue(i).equals(rvo.getValue(i)))return false;
					}
				}
				return true;
			}
			else return false;
		}
		else return true;
	}
	/**
	 * 根据字段名获取字段
	 * @param name 字段名称
	 * @return 找到的字段，找不到为null
	 */
	public Field getField(String name){
		return parent.getField(name);
	}
	/**
	 * 根据字段索引获取字段
	 * @param index 字段索引
	 * @return 找到的字段，找不到为null
	 */
	public Field getField(int index){
		return parent.getField(index);
	}
	
	/**
	 * This counts stored entries, not the fields of the parent.
	 */
	public int size(){
		return map.size();
	}
	public Iterator<Object> iterator(){
		// Values come in hash map order, not field order.
		return map.values().iterator();
	}
	public StringBuilder toXml(){
		StringBuilder sb = new StringBuilder("<r");
		// Attribute names come from the field index, e.g. the third field is written as v2. Null
		// values are left out, so toInstance reads them back as null. A row with no values is
		// written as <r />, so the readers, which look for "<r ", still find it.
		for(int i=0;i<parent.getFieldsSize();i++){
			Field f = this.getField(i);
			Object value = map.get(f.getName());
			if(value!=null){
				sb.append(" v").append(i).append("=\"").append(XmlWriter.format(value, Field.getUnicode())).append("\"");
			}
		}
		sb.append(sb.length()==2?" />":"/>");
		return sb;
	}
	public StringBuilder toRichXml(int spaceNum){
		StringBuilder sb = new StringBuilder();
		// Each level adds four spaces, e.g. 2 gives eight spaces, and zero or less gives none.
		while(spaceNum>0){
			sb.append("    ");
			spaceNum--;
		}
		sb.append(this.toXml());
		return sb;
	}
	public String toFullXml(){
		StringBuilder sb = new StringBuilder(XmlWriter.TITLE);
		sb.append("\n").append(this.toRichXml(0));
		return sb.toString();
	}
	public static RowVO toInstance(String xml,IRecordSetVO recordSetVO) throws XmlException{
		RowVO rowVO = null;
		int index,voEnd;
		String valueName = null;
		String value = null;
		int end = 0;
		if(recordSetVO==null)
			throw new XmlException("RecordSetVO is null.");
		if(xml!=null){
			index = xml.indexOf("<r ");
			voEnd = xml.indexOf("/>", index);
			// A row needs both an opening "<r " and a later "/>", otherwise the input is rejected.
			if(index>=0&&voEnd>index){
				rowVO = new RowVO(recordSetVO);
				for(int i=0;i<recordSetVO.getFieldsSize();i++){
					value = null;
					// The trailing =" keeps " v1=" from matching " v10=".
					valueName = new StringBuilder(" v").append(i).append("=\"").toString();
					// The search starts where the previous value ended, so attributes have to
					// appear in field order.
					index = xml.indexOf(valueName, end);
					if(index>=0){
						end = xml.indexOf('"', index+valueName.length());
						// Only STRING values are unescaped here. Other types go to setValue as raw
						// text and are converted by the field.
						if(recordSetVO.getField(i).getType()==Field.DataType.STRING){
							value = XmlReader.format(xml.substring(index+valueName.length(), end), Field.getUnicode());
						}else{
							value = xml.substring(index+valueName.length(), end);
						}
					}
					// A missing attribute still sets the field, from a null value.
					rowVO.setValue(recordSetVO.getField(i).getName(), value);
				}
				return rowVO;
			}else throw new XmlException("The data form is illegal.");
		}else throw new XmlException("The data form is illegal.");
	}
}
