/*
 * An in-memory two-dimensional table: an ordered list of Field definitions with a name-to-field
 * map, a list of RowVO rows, and optional IndexSort indexes that every row insert, replace and
 * removal also updates at the same position. Rows are bound to this set on add, and a row whose
 * parent is another set is wrapped in a new RowVO first. Sorting works on a clone, while grouping,
 * splitting, distinct and sums are handed to helper classes. query and find use the index that
 * covers the most conditions, or else a linear SearchRowVO scan. The XML form lists fields, rows
 * and indexes in that order, and toInstance rebuilds them in the same order.
 */
package open.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import open.model.distinct.Distinct;
import open.model.group.Group;
import open.model.group.Sub;
import open.model.index.IndexSort;
import open.model.search.CompareValue;
import open.model.search.SearchRowVO;
import open.model.sort.QuickSort;
import open.model.sort.InsertSort;
import open.model.stat.Stat;
import open.tools.util.StringUtil;
import open.xml.XmlException;
import open.xml.XmlReader;
import open.xml.XmlWriter;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 二维表
 */
public class RecordSetVO implements IRecordSetVO, Iterable<RowVO>, Serializable
{
	// ------------------------------------------------------------------------------
	private UUID uuid = UUID.randomUUID() ;
	/**
	 * A random id made per instance and not part of equals or hashCode; toString prints it when
	 * the set has no name, and a clone gets its own.
	 */
	public String getUUID()
	{
		return uuid.toString() ;
	}
	/**
	 * From the name and the rows in order, as equals compares them; the uuid is left out.
	 */
	@Override
	public int hashCode()
    {
        HashCodeBuilder builder = new HashCodeBuilder().append(getName());
        for(int i = 0 ; i < size() ; i++)
        {
            builder.append(getRowVO(i));
        }
        return builder.toHashCode();
    }
	// ------------------------------------------------------------------------------
	// 构造方法
	public RecordSetVO()
	{
		// fields keeps column order and mapFields gives lookup by name; every field change below
		// updates both so they stay in step.
		fields = new ArrayList<Field>() ;
		mapFields = new HashMap<String, Field>() ;
	}
	public RecordSetVO(String name)
	{
		this() ;
		this.name = name ;
	}
	public RecordSetVO(List<Field> fields)
	{
		this() ;
		// Duplicate names collapse: a later field replaces the earlier one in its slot. For [a, b,
		// a'] the list becomes [a', b] and the map holds a'.
		boolean flag ;
		for(Field field : fields)
		{
			flag = true ;
			for(int i = 0 ; i < this.fields.size() ; i++)
			{
				if(this.fields.get(i).getName().equals(field.getName()))
				{
					this.fields.set(i, field) ;
					flag = false ;
					break ;
				}
			}
			if(flag)
			{
				this.fields.add(field) ;
			}
			mapFields.put(field.getName(), field) ;
		}
	}
	public RecordSetVO(String name, List<Field> fields)
	{
		this(fields) ;
		this.name = name ;
	}
	// ------------------------------------------------------------------------------
	// 操作数据
	
	/** 表名 */
	private String name = null ;
	
	@Override
	public String getName()
	{
		return name ;
	}
	@Override
	public void setName(String name)
	{
		this.name = name ;
	}
	
	@Override
	public List<Field> getFields()
	{
		return fields ;
	}
	
	@Override
	public void set(int index, RowVO o)
	{
		setData(index, o) ;
	}
	@Override
	public void set(int index, RecordVO rvo)
	{
		setData(index, new RowVO(this, rvo)) ;
	}
	@Override
	public void set(RowVO rvo, Field field)
	{
		setData(rvo, field) ;
	}
	@Override
	public void set(int index, Object pojo) throws ModelException
	{
		setData(index, new RowVO(this, pojo)) ;
	}
	
	/**
	 * Replaces the row at index and tells each index the same position, so index positions keep
	 * matching data positions; no parent check is made here.
	 */
	private void setData(int index, RowVO o)
	{
		data.set(index, o) ;
		for(IndexSort is : indexSorts)
		{
			is.set(index, o) ;
		}
	}
	/**
	 * Only the indexes are updated; the row's position comes from indexOf, so it is the first row
	 * equal to rvo. A row not in the set yet is indexed when it is added.
	 */
	private void setData(RowVO rvo, Field field)
	{
		// With no indexes the indexOf scan is skipped, since there is nothing to update.
		int index = indexSorts.isEmpty() ? -1 : data.indexOf(rvo) ;
		if(index >= 0)
		{
			for(IndexSort is : indexSorts)
			{
				is.set(index, rvo, field) ;
			}
		}
		else
		{
			return ;
		}
	}
	
	@Override
	public void add(RowVO o)
	{
		// A row already owned by this set is stored as is; any other row is wrapped in a new RowVO
		// bound to this set.
		if(o.getParent() == this)
		{
			addData(o) ;
		}
		else
		{
			addData(new RowVO(this, o)) ;
		}
	}
	@Override
	/**
	 * 把另外一个数据集合的数据添加到本集合，要求另外一个集合与本集合的字段的组成是一致的。
	 * @param rsvo
	 */
	public void add(IRecordSetVO rsvo)
	{
		if(rsvo == this)
		{
			try
			{
				// The size is read once before the loop, so adding the set to itself doubles it.
				// For 3 rows the set ends with 6, and rows i and i+3 are the same objects.
				long l = rsvo.size() ;
				RowVO o ;
				for(int i = 0 ; i < l ; i++)
				{
					o = rsvo.getRowVO(i) ;
					data.add(o) ;
					for(IndexSort is : indexSorts)
					{
						is.add(-1, o) ;
					}
				}
			}catch(Exception e){
				throw new IllegalArgumentException(e) ;
			}
		}
		else
		{
			try
			{
				long l = rsvo.size() ;
				RowVO o ;
				for(int i = 0 ; i < l ; i++)
				{
					// Rows from another set are wrapped in new RowVOs bound to this set; the
					// source rows are not moved.
					o = new RowVO(this, rsvo.getRowVO(i)) ;
					data.add(o) ;
					for(IndexSort is : indexSorts)
					{
						is.add(-1, o) ;
					}
				}
			}catch(Exception e){
				// A row that does not fit these fields stops the copy, and the caller is told.
				throw new IllegalArgumentException(e) ;
			}
		}
	}
	@Override
	public void add(RecordVO rvo)
	{
		addData(new RowVO(this, rvo)) ;
	}
	@Override
	public void add(Object pojo) throws ModelException
	{
		addData(new RowVO(this, pojo)) ;
	}
	@Override
	public void add(int index, RowVO o)
	{
		if(o.getParent() == this)
		{
			addData(index, o) ;
		}
		else
		{
			addData(index, new RowVO(this, o)) ;
		}
	}
	@Override
	public void add(int index, RecordVO rvo)
	{
		addData(index, new RowVO(this, rvo)) ;
	}
	@Override
	public void add(int index, Object pojo) throws ModelException
	{
		addData(index, new RowVO(this, pojo)) ;
	}
	/**
	 * The explicit position is passed to each index; the appending paths pass -1 instead.
	 */
	private void addData(int index, RowVO o)
	{
		data.add(index, o) ;
		for(IndexSort is : indexSorts)
		{
			is.add(index, o) ;
		}
	}
	private void addData(RowVO o)
	{
		data.add(o) ;
		if(!indexSorts.isEmpty())
		{
			for(IndexSort is : indexSorts)
			{
				is.add(-1, o) ;
			}
		}
		else
		{
			return ;
		}
	}

	@Override
	public void addRecordVOs(List<RecordVO> rvos)
	{
		for(RecordVO rvo : rvos)
		{
			addData(new RowVO(this, rvo)) ;
		}
	}
	@Override
	public void addPojos(List<?> pojos) throws ModelException
	{
		for(Object pojo : pojos)
		{
			addData(new RowVO(this, pojo)) ;
		}
	}
	@Override
	public List<RecordVO> toRecordVOs()
	{
		List<RecordVO> rtn = new ArrayList<RecordVO>() ;
		for(RowVO rvo : data)
		{
			rtn.add(rvo.toRecordVO()) ;
		}
		return rtn ;
	}
	@Override
	public List<Object> toPojos(Class<?> cls) throws ModelException
	{
		List<Object> rtn = new ArrayList<Object>() ;
		for(RowVO rvo : data)
		{
			rtn.add(rvo.toPojo(cls)) ;
		}
		return rtn ;
	}
	@Override
	public void remove(int index)
	{
		// The row is detached from this set before it leaves the list, and each index drops the
		// same position.
		data.get(index).setParent(null) ;
		data.remove(index) ;
		for(IndexSort is : indexSorts)
		{
			is.remove(index) ;
		}
	}
	@Override
	public void clear()
	{
		// A failure while detaching rows is ignored, so the data and the index data are still
		// cleared.
		try
		{
			for(RowVO rvo : data)
			{
				rvo.setParent(null) ;
			}
		}catch(Exception e){}
		data.clear() ;
		for(IndexSort is : indexSorts)
		{
			is.clearData() ;
		}
	}
	@Override
	public RecordSetVO addField(Field field) throws ModelException
	{
		// A field with the same name is removed first, which also drops its row values and any
		// index that removeField reports. The new field then goes to the end, so re-adding a field
		// moves it last.
		for(int i = 0 ; i < fields.size() ; i++)
		{
			if(fields.get(i).getName().equals(field.getName()))
			{
				removeField(field.getName()) ;
				break ;
			}
		}
		fields.add(field) ;
		mapFields.put(field.getName(), field) ;
		return this ;
	}
	@Override
	public Field getField(String name)
	{
		return mapFields.get(name) ;
	}
	@Override
	public Field getField(int index)
	{
		return fields.get(index) ;
	}
	@Override
	public RecordSetVO addField(String name, Field.DataType type) throws ModelException
	{
		return addField(new Field(name, type)) ;
	}
	@Override
	public RecordSetVO addField(int index, Field field) throws ModelException
	{
		// The old field is removed before the insert, so index counts positions after removal.
		// With [a, b, c], addField(0, c') gives [a, b] and then [c', a, b].
		removeField(field.getName());
		fields.add(index, field) ;
		mapFields.put(field.getName(), field) ;
		return this ;
	}
	@Override
	public RecordSetVO addField(int index, String name, Field.DataType type) throws ModelException
	{
		return addField(index, new Field(name, type)) ;
	}
	@Override
	public RecordSetVO removeField(int index) throws ModelException
	{
		return removeField(fields.get(index).getName()) ;
	}
	@Override
	public RecordSetVO removeField(String name) throws ModelException
	{
		int index = -1 ;
		// Finds the last field with this name. Each row then loses its value, and every index
		// whose removeField returns true is dropped. The index pass runs even when no field
		// matched.
		for(int i = fields.size() - 1 ; i >= 0 ; i--)
		{
			if(fields.get(i).getName().equals(name))
			{
				index = i ;
				break ;
			}
		}
		if(index >= 0)
		{
			fields.remove(index) ;
			mapFields.remove(name) ;
			for(RowVO rowVO : data)
			{
				rowVO.removeValue(name) ;
			}
		}
		for(int i = indexSorts.size() - 1 ; i >= 0 ; i--)
		{
			if(indexSorts.get(i).removeField(name))
			{
				indexSorts.remove(i) ;
			}
		}
		return this ;
	}
	@Override
	public void clearFields()
	{
		// Drops every field definition and clears each row's values; the rows themselves stay in
		// the set.
		fields.clear() ;
		mapFields.clear() ;
		for(RowVO rvo : data)
		{
			rvo.clear() ;
		}
	}
	@Override
	public List<RowVO> getSubData(int startIndex, int endIndex)
	{
		// subList returns a view backed by data, so changes made through it go straight to data
		// and do not reach addData or the indexes.
		return data.subList(startIndex, endIndex) ;
	}
	@Override
	public List<RowVO> getAllData()
	{
		// The backing list itself is returned, not a copy.
		return data ;
	}
	@Override
	public RowVO getRowVO(int index)
	{
		return data.get(index) ;
	}
	@Override
	public int size()
	{
		return data.size() ;
	}
	@Override
	public boolean isEmpty()
	{
		return data.isEmpty() ;
	}
	
	// ---------------------------------------------------------------------------
	// 索引
	private List<IndexSort> indexSorts = new ArrayList<IndexSort>() ;
	@Override
	public void createIndex(String... fieldNames) throws ModelException
	{
		// When an existing index already contains the requested fields, no new index is built.
		for(IndexSort is : indexSorts)
		{
			if(is.contain(fieldNames))
			{
				return ;
			}
		}
		IndexSort is = new IndexSort(this, fieldNames) ;
		// 在创建的索引中，收缩以前建立的索引
		for(int i = 0 ; i < indexSorts.size() ; i++)
		{
			if(is.contain(indexSorts.get(i)))
			{
				indexSorts.remove(i) ;
				break ;
			}
		}
		indexSorts.add(is) ;
	}
	@Override
	public void createIndex(int... indexs) throws ModelException
	{
		for(IndexSort is : indexSorts)
		{
			if(is.contain(indexs))
			{
				return ;
			}
		}
		IndexSort is = new IndexSort(this, indexs) ;
		// 在创建的索引中，收缩以前建立的索引
		for(int i = 0 ; i < indexSorts.size() ; i++)
		{
			if(is.contain(indexSorts.get(i)))
			{
				indexSorts.remove(i) ;
				break ;
			}
		}
		indexSorts.add(is) ;
	}
	@Override
	public void clearIndex()
	{
		indexSorts.clear();
	}
	
	// ---------------------------------------------------------------------------
	// 操作方法
	// 排序
	@Override
	public RecordSetVO sort(SORTTYPE type, String... fieldNames)
	{
		// desc maps to true. The sort runs on a clone, so this set's row order is unchanged; up to
		// 30 rows use insertion sort and larger sets use quicksort.
		boolean option = type == SORTTYPE.desc ;
		RecordSetVO rsvo = clone() ;
		if(size() <= 30)
		{
			InsertSort sort = new InsertSort(rsvo, fieldNames) ;
			sort.sort(option) ;
		}
		else
		{
			QuickSort sort = new QuickSort(rsvo, fieldNames) ;
			sort.sort(option) ;
		}
		return rsvo ;
	}
	@Override
	public RecordSetVO sort(SORTTYPE type, int... indexs)
	{
		boolean option = type == SORTTYPE.desc ;
		RecordSetVO rsvo = clone() ;
		if(size() <= 30)
		{
			InsertSort sort = new InsertSort(rsvo, indexs) ;
			sort.sort(option) ;
		}
		else
		{
			QuickSort sort = new QuickSort(rsvo, indexs) ;
			sort.sort(option) ;
		}
		return rsvo ;
	}
	// 分组
	public RecordSetVO group(int... indexs) throws ModelException
	{
		// The grouped result comes back from Group as a new RecordSetVO.
		Group group = new Group(this, indexs) ;
		return group.group() ;
	}
	public RecordSetVO group(String... fieldNames) throws ModelException
	{
		Group group = new Group(this, fieldNames) ;
		return group.group() ;
	}
	// 拆分
	@Override
	public RecordSetVO sub(int... indexs) throws ModelException
	{
		return new Sub(this, indexs).sub() ;
	}
	@Override
	public RecordSetVO sub(String... fieldNames) throws ModelException
	{
		return new Sub(this, fieldNames).sub() ;
	}
	// 查重
	@Override
	public RecordSetVO distinct(int... indexs) throws ModelException
	{
		Distinct distinct = new Distinct(this) ;
		return distinct.distinct(indexs) ;
	}
	@Override
	public RecordSetVO distinct(String... fieldNames) throws ModelException
	{
		Distinct distinct = new Distinct(this) ;
		return distinct.distinct(fieldNames) ;
	}
	// 查询
	@Override
	public RecordSetVO query(List<CompareValue> conds)
	{
		// Conditions on fields this set lacks are removed from the caller's own list, so the list
		// is changed in place.
		for(int i = conds.size() - 1 ; i >= 0 ; i--)
		{
			CompareValue cv = conds.get(i) ;
			if(getField(cv.getFieldName()) == null)
			{
				conds.remove(i) ;
			}
		}
		int indexFieldLen = 0 ;
		Field[] fs ;
		IndexSort index = null ;
		// Picks the index whose canUseIndex returns the longest non-null array. Ties keep the
		// earlier index because the test is strict: with usable results of length 1 and 2, the
		// second index wins.
		for(IndexSort is : indexSorts)
		{
			fs = is.canUseIndex(conds) ;
			if(fs != null && indexFieldLen < fs.length)
			{
				indexFieldLen = fs.length ;
				index = is ;
			}
		}
		if(index != null)
		{
			return index.query(conds) ;
		}
		else
		{
			return new SearchRowVO(this, conds).query() ;
		}
	}
	@Override
	public RowVO find(List<CompareValue> conds)
	{
		// Unlike query, valid conditions are copied into a new list, so the caller's list is left
		// alone. The backward loop reverses their order, so [x, y, z] becomes [z, y, x].
		List<CompareValue> cvs = new ArrayList<CompareValue>() ;
		for(int i = conds.size() - 1 ; i >= 0 ; i--)
		{
			CompareValue cv = conds.get(i) ;
			if(getField(cv.getFieldName()) != null)
			{
				cvs.add(cv) ;
			}
		}
		int indexFieldLen = 0 ;
		Field[] fs ;
		IndexSort index = null ;
		for(IndexSort is : indexSorts)
		{
			fs = is.canUseIndex(cvs) ;
			if(fs != null && indexFieldLen < fs.length)
			{
				indexFieldLen = fs.length ;
				index = is ;
			}
		}
		if(index != null)
		{
			return index.find(cvs) ;
		}
		else
		{
			return new SearchRowVO(this, cvs).find() ;
		}
	}
	
	@Override
	public RecordSetVO query(String fieldName, Object cond)
	{
		// Wraps the single field and value pair in a CompareValue and runs the list form.
		List<CompareValue> conds = new ArrayList<CompareValue>() ;
		conds.add(new CompareValue(fieldName, cond)) ;
		return query(conds) ;
	}
	
	@Override
	public RowVO find(String fieldName, Object cond)
	{
		List<CompareValue> conds = new ArrayList<CompareValue>() ;
		conds.add(new CompareValue(fieldName, cond)) ;
		return find(conds) ;
	}
	// 统计
	@Override
	public RecordSetVO sum(String[] valueFields, String... fieldNames) throws ModelException
	{
		// Groups by fieldNames first, then Stat sums valueFields over the grouped set; the other
		// overload sums over this whole set.
		return new Stat(group(fieldNames), fieldNames).sum(valueFields) ;
	}
	@Override
	public RecordSetVO sum(String... valueFields) throws ModelException
	{
		return new Stat(this).sum(valueFields) ;
	}

	// ------------------------------------------------------------------------------
	// 管理方法
	@Override
	public String toString()
	{
		// The header is "name:" plus the name, or the uuid when the name is null. Then come one
		// line per index, the field list, and one line per row.
		StringBuilder rtn = new StringBuilder(
				name != null ? new StringBuilder("name:").append(name).append("\n").toString() : uuid + "\n") ;
		for(IndexSort is : indexSorts)
		{
			rtn.append(is.toString()).append('\n') ;
		}
		rtn.append(fields.toString()) ;
		for(RowVO vo : data)
		{
			rtn.append('\n').append(vo.toString()) ;
		}
		return rtn.toString() ;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		// Any IRecordSetVO can compare equal if the name, size and rows match in order. Fields,
		// indexes and the uuid are not compared, which matches hashCode.
		if(obj == this) return true ;
		if(obj == null)
		{
			return false ;
		}
		if(obj instanceof IRecordSetVO == false)
		{
			return false ;
		}
		IRecordSetVO rsvo = (IRecordSetVO) obj ;
		if(StringUtil.equals(getName(), rsvo.getName()) == false)
		{
			return false ;
		}
		if(size() != rsvo.size())
		{
			return false ;
		}
		for(int i = 0 ; i < size() ; i++)
		{
			if(getRowVO(i).equals(rsvo.getRowVO(i)) == false)
			{
				return false ;
			}
		}
		return true ;
	}
	
	public int getFieldsSize()
	{
		// Returns 0 if fields is null.
		if(fields != null)
		{
			return fields.size() ;
		}
		return 0 ;
	}

	@Override
	public Iterator<RowVO> iterator()
	{
		return data.iterator() ;
	}

	/** 值集合 */
	private List<RowVO> data = new ArrayList<RowVO>() ;
	/** 字段集合 */
	private List<Field> fields ;
	/** 字段集合 */
	private Map<String, Field> mapFields ;
	
	// ---------------------------------------------------------------------------
	// 系统管理方法
	// xml格式转换
	public StringBuilder toXml()
	{
		// The compact layout is recordSetVO with an optional n attribute, then fs for fields, ds
		// for rows and ss for indexes, with no whitespace. toInstance expects the sections in this
		// order.
		StringBuilder sb = new StringBuilder("<recordSetVO") ;
		if(name != null)
		{
			sb.append(" n=\"").append(XmlWriter.format(name, Field.getUnicode())).append("\"") ;
		}
		sb.append("><fs>") ;
		Field f ;
		for(int i = 0 ; i < fields.size() ; i ++)
		{
			f = fields.get(i) ;
			sb.append(f.toXml()) ;
		}
		sb.append("</fs>") ;
		sb.append("<ds>") ;
		RowVO rowVO ;
		for(int i = 0 ; i < data.size() ; i ++)
		{
			rowVO = data.get(i) ;
			sb.append(rowVO.toXml()) ;
		}
		sb.append("</ds>") ;
		sb.append("<ss>") ;
		IndexSort sort ;
		for(int i = 0 ; i < indexSorts.size() ; i++)
		{
			sort = indexSorts.get(i) ;
			sb.append(sort.toXml()) ;
		}
		sb.append("</ss>") ;
		sb.append("</recordSetVO>") ;
		return sb ;
	}
	public StringBuilder toRichXml(int spaceNum)
	{
		StringBuilder spaces = new StringBuilder() ;
		// Each level adds four spaces, and children are written at spaceNum + 2. With spaceNum 1
		// the root tag gets 4 spaces, the fs tag 8, and each field 12.
		for(int num = spaceNum ; num > 0 ; num--)
		{
			spaces.append("    ") ;
		}
		StringBuilder sb = new StringBuilder(spaces).append("<recordSetVO") ;
		if(name != null)
		{
			sb.append(" n=\"").append(XmlWriter.format(name, Field.getUnicode())).append("\"") ;
		}
		sb.append(">\n").append(spaces).append("    <fs>") ;
		Field f ;
		for(int i = 0 ; i < fields.size() ; i ++)
		{
			f = fields.get(i) ;
			sb.append("\n").append(f.toRichXml(spaceNum + 2)) ;
		}
		sb.append("\n").append(spaces).append("    </fs>") ;
		sb.append("\n").append(spaces).append("    <ds>") ;
		RowVO rowVO ;
		for(int i = 0 ; i < data.size() ; i ++)
		{
			rowVO = data.get(i) ;
			sb.append("\n").append(rowVO.toRichXml(spaceNum + 2)) ;
		}
		sb.append("\n").append(spaces).append("    </ds>") ;
		sb.append("\n").append(spaces).append("    <ss>") ;
		IndexSort sort ;
		for(int i = 0 ; i < indexSorts.size() ; i++)
		{
			sort = indexSorts.get(i) ;
			sb.append("\n").append(sort.toRichXml(spaceNum + 2)) ;
		}
		sb.append("\n").append(spaces).append("    </ss>") ;
		sb.append("\n").append(spaces).append("</recordSetVO>") ;
		return sb ;
	}
	public String toFullXml()
	{
		// The XmlWriter.TITLE header comes first, then the indented form starting at level 0.
		StringBuilder sb = new StringBuilder(XmlWriter.TITLE) ;
		sb.append("\n").append(toRichXml(0)) ;
		return sb.toString() ;
	}
	
	/**
	 * Reads the count from the s attribute, then attributes f0 to f(n-1), each searched after the
	 * end of the previous one. For s="2" f0="a" f1="b" the result is [a, b]. A count of 0 returns
	 * null, and a missing s attribute throws.
	 */
	public static String[] getSortFields(String xml) throws XmlException, ModelException
	{
		if(xml != null)
		{
			int size = 0 ;
			int index ;
			String field = null ;
			String[] fieldNames = null ;
			index = xml.indexOf("<s s=\"") ;
			int end = 0 ;
			if(index >= 0)
			{
				end = xml.indexOf('"', index + "<s s=\"".length()) ;
				// Integer.parseInt throws NumberFormatException when the count is not an integer.
				size = Integer.parseInt(xml.substring(index + "<s s=\"".length(), end)) ;
				if(size > 0)
				{
					fieldNames = new String[size] ;
					for(int i = 0 ; i < size ; i ++)
					{
						field = new StringBuilder(" f").append(i).append("=\"").toString() ;
						index = xml.indexOf(field, end) ;
						if(index < 0)
						{
							throw new XmlException(new StringBuilder("Lose mansion ").append(i).append(" syllable data.").toString()) ;
						}
						end = xml.indexOf('"', index + field.length()) ;
						fieldNames[i] = XmlReader.format(xml.substring(index + field.length(), end), Field.getUnicode()) ;
					}
				}
			}
			else
			{
				throw new XmlException("IndexSort's size definition does not find.") ;
			}
			return fieldNames ;
		}
		else
		{
			throw new XmlException("The data form is illegal.") ;
		}
	}
	
	// 非对象代理方式实例化对象实例
	public static RecordSetVO toInstance(String xml) throws XmlException, ModelException
	{
		// A null xml returns null instead of throwing.
		RecordSetVO recordSetVO = null ;
		if(xml != null)
		{
			int index ;
			index = xml.indexOf("<recordSetVO") ;
			int end = xml.indexOf("</recordSetVO>", index) ;
			if(index < 0 || end <= index)
			{
				throw new XmlException("The data form is illegal.") ;
			}
			// The name is read only if n=" appears before the '>' that ends the opening tag.
			end = xml.indexOf(">", index) ;
			String name = null ;
			index = xml.indexOf(" n=\"", index) ;
			if(index >= 0 && index < end)
			{
				end = xml.indexOf('"', index + " n=\"".length()) ;
				name = XmlReader.format(xml.substring(index + " n=\"".length(), end), Field.getUnicode()) ;
			}
			List<Field> fields = new ArrayList<Field>() ;
			// Each f element, up to its closing "/>", is parsed by Field.toInstance. Parsing
			// continues while the end of the last parsed element lies before </fs>.
			index = xml.indexOf("<fs>", end) ;
			int fieldsEnd ;
			if(index >= 0)
			{
				fieldsEnd = xml.indexOf("</fs>", index) ;
				if(fieldsEnd > index)
				{
					for(index = xml.indexOf("<f ", index + "<fs>".length()) ; index > 0 && end < fieldsEnd ; index = xml.indexOf("<f ", end))
					{
						end = xml.indexOf("/>", index + "<f ".length()) + "/>".length() ;
						fields.add(Field.toInstance(xml.substring(index, end))) ;
					}
				}
				end = fieldsEnd ;
			}
			// Fields go through the constructor that collapses duplicate names. They must exist
			// before the rows below are parsed against this set.
			recordSetVO = new RecordSetVO(name, fields) ;
			index = xml.indexOf("<ds>", end) ;
			int dataEnd ;
			if(index >= 0)
			{
				dataEnd = xml.indexOf("</ds>", index) ;
				if(dataEnd > index)
				{
					// Each r element is parsed with RowVO.toInstance against the new set. Any
					// failure becomes an XmlException that carries the cause's message and the row
					// text.
					for(index = xml.indexOf("<r ", index + "<ds>".length()) ; index > 0 && end < dataEnd ; index = xml.indexOf("<r ", end))
					{
						end = xml.indexOf("/>", index + "<r ".length()) + "/>".length() ;
						String t = null ;
						try
						{
							t = xml.substring(index, end) ;
							recordSetVO.add(RowVO.toInstance(t, recordSetVO)) ;
						}
						catch(Exception e)
						{
							throw new XmlException(new StringBuilder(String.valueOf(e.getMessage())).append(",").append(t).toString()) ;
						}
					}
				}
				end = dataEnd ;
			}
			index = xml.indexOf("<ss>", end) ;
			int sortEnd ;
			if(index >= 0)
			{
				sortEnd = xml.indexOf("</ss>", index) ;
				if(sortEnd > index)
				{
					// Indexes are created only after every row is in place; each s element is
					// turned into field names by getSortFields and passed to createIndex.
					for(index = xml.indexOf("<s ", index + "<s>".length()) ; index > 0 ; index = xml.indexOf("<s ", end))
					{
						end = xml.indexOf("/>", index + "<s ".length()) + "/>".length() ;
						recordSetVO.createIndex(getSortFields(xml.substring(index, end))) ;
					}
				}
				end = sortEnd ;
			}
		}
		return recordSetVO ;
	}
	
	public RecordSetVO clone()
	{
		// The copy gets cloned fields and new RowVO wrappers for each row, because add wraps rows
		// owned by another set. The name and indexes are not carried over, and the copy gets its
		// own uuid.
		RecordSetVO recordSetVO = new RecordSetVO() ;
		for(int i = 0 ; i < getFieldsSize() ; i ++)
		{
			try
			{
				recordSetVO.addField(getField(i).clone()) ;
			}
			catch (ModelException e)
			{
				// A ModelException while copying fields is rethrown as InternalError, so clone
				// declares no checked exception.
				throw new InternalError(e.getMessage()) ;
			}
		}
		for(int i = 0 ; i < size() ; i ++)
		{
			recordSetVO.add(getRowVO(i)) ;
		}
		return recordSetVO ;
	}

}
