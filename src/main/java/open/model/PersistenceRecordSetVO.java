/*
 * Keeps a record set's rows in an embedded Apache Derby table instead of in memory. Each instance
 * creates its own table with a RECORDSET_ID column for the row's position, a RECORDSET_UUID column
 * for the row's UUID, and one column per field, named through a private map. Public methods such
 * as add, set, remove, find, query, sort, distinct, sub and sum delegate to private methods that
 * build SQL, open a new connection and close it before returning. Reads rebuild RowVO objects from
 * result sets and write the row UUID and a set flag into them by reflection, while sort, distinct,
 * sub, sum and query copy their results into a new instance with its own table. Positional inserts
 * and deletes shift the ids of later rows so positions run on from 0, appends take count(*) as the
 * next id, and toXml and toInstance write and rebuild the fields, rows and indexes as XML.
 */
package open.model;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import open.model.Field.DataType;
import open.model.search.CompareValue;
import open.tools.util.StringUtil;
import open.xml.XmlException;
import open.xml.XmlReader;
import open.xml.XmlWriter;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>持久化记录集PersistenceRecordSetVO类，数据存储采用数据库，降低大数据占用内存过高问题。数据库采用Apache Derby。</p>
 *
 */
public class PersistenceRecordSetVO implements IRecordSetVO {
	private static final Log log = LogFactory.getLog(PersistenceRecordSetVO.class);
	/** 数据对应的字段信息 */
	private List<Field> fields = new ArrayList<Field>();

	/** 记录集的UUID */
	private UUID uuid = UUID.randomUUID();

	/**
	 * 获取UUID
	 * @return 返回UUID
	 */
	public String getUUID() {
		// The set's own random UUID; the table name comes from a separate random UUID in
		// getTableName, so this value never appears in SQL.
		return this.uuid.toString();
	}

	/**
	 * From the name and the rows in order, as equals compares them; the uuid is left out.
	 */
	@Override
	public int hashCode() {
		// getData reads every row from the table into new RowVO objects, so each call costs one
		// full query.
		HashCodeBuilder builder = new HashCodeBuilder().append(getName());
		for (RowVO rvo : getData()) {
			builder.append(rvo);
		}
		return builder.toHashCode();
	}

	/**
	 * PersistenceRecordSetVO类构造函数
	 * @throws ModelException 数据模型异常
	 */
	public PersistenceRecordSetVO() throws ModelException {
		//初始化字段信息列表与数据列表
		this.fields = new ArrayList<Field>();
		// The table gets only the RECORDSET_ID and RECORDSET_UUID columns here, built with the
		// default scale 4 and charLength 32672; field columns come later through addField.
		createTable();
	}

	/**
	 * PersistenceRecordSetVO类构造函数
	 * @param name
	 *            名称
	 * @throws ModelException 数据模型异常
	 */
	public PersistenceRecordSetVO(String name) throws ModelException {
		this();

		// The name lives only in this object and is not part of the table, so setting it after the
		// table exists changes no SQL.
		this.name = name;
	}

	/**
	 * PersistenceRecordSetVO类构造函数
	 * 
	 * @param scale
	 *            计算保留小数的位数
	 * @throws ModelException 数据模型异常
	 */
	public PersistenceRecordSetVO(int scale) throws ModelException {
		this();

		// Assigned after this() has created the table, which has no field columns yet; every
		// BIGDECIMAL column added later by addDataField reads this scale.
		this.scale = scale;
	}

	/**
	 * PersistenceRecordSetVO类构造函数
	 * 
	 * @param name
	 *            名称
	 * @param scale
	 *            计算保留小数的位数
	 * @param charLength
	 *            数据库字符型字段最多保留的字节长度
	 * @throws ModelException 数据模型异常
	 */
	public PersistenceRecordSetVO(String name, int scale, int charLength) throws ModelException {
		this(scale);

		this.name = name;
		// Like scale, charLength only affects columns added after this point, such as a STRING
		// field given to addField, which becomes VARCHAR(charLength).
		this.charLength = charLength;
	}

	/**
	 * PersistenceRecordSetVO类构造函数
	 * @param fields 由Field构成的字段列表
	 * @throws ModelException 数据模型异常
	 */
	public PersistenceRecordSetVO(List<Field> fields) throws ModelException {
		// The field initializers have already run, so this.fields is an empty list and scale and
		// charLength hold their defaults when init builds the table.
		init(fields);
	}

	/**
	 * Sets the fields and creates the table; the constructors assign scale and charLength first,
	 * since the columns take them when they are created.
	 */
	private void init(List<Field> fields) throws ModelException {
		for (Field field : fields) {
			//判断原记录信息列表中是否有相同字段名称的字段信息
			boolean flag = true;
			// Linear search by name for each incoming field: with fields a, b, a' the result is
			// [a', b], the later a' taking a's first position.
			for (int i = 0; i < this.fields.size(); i++) {
				//如果有相同的字段，则将新的字段信息替换老字段信息
				if (this.fields.get(i).getName().equals(field.getName())) {
					this.fields.set(i, field);
					flag = false;
					break;
				}
			}
			//否则将字段信息加入记录信息列表中
			if (flag) {
				this.fields.add(field);
			}
		}

		//初始化新的数据内容
		createTable();
	}

	/**
	 * PersistenceRecordSetVO类构造函数
	 * @param name
	 *            名称
	 * @param fields 由Field构成的字段列表
	 * @throws ModelException 数据模型异常
	 */
	public PersistenceRecordSetVO(String name, List<Field> fields) throws ModelException {
		// Goes through the list constructor, so the table is built with the default scale 4 and
		// charLength 32672 before the name is set.
		this(fields);

		this.name = name;
	}

	/**
	 * PersistenceRecordSetVO类构造函数
	 * @param fields 由Field构成的字段列表
	 * @param scale
	 *            计算保留小数的位数
	 * @throws ModelException 数据模型异常
	 */
	public PersistenceRecordSetVO(List<Field> fields, int scale) throws ModelException {
		// Set before init because createTable writes it into each BIGDECIMAL column: with scale 2
		// a BIGDECIMAL field becomes DECIMAL(31,2).
		this.scale = scale;
		init(fields);
	}

	/**
	 * PersistenceRecordSetVO类构造函数
	 * @param name
	 *            名称
	 * @param fields 由Field构成的字段列表
	 * @param scale
	 *            计算保留小数的位数
	 * @param charLength
	 *            数据库字符型字段最多保留的字节长度
	 * @throws ModelException 数据模型异常
	 */
	public PersistenceRecordSetVO(String name, List<Field> fields, int scale, int charLength) throws ModelException {
		this.scale = scale;
		this.charLength = charLength;
		// Both sizes are in place before init runs createTable; getSqlData and getFindDatas use
		// this constructor so derived sets get the source's scale and charLength.
		init(fields);

		this.name = name;
	}

	/** 名称 */
	private String name = null;

	/**
	 * 获取名称
	 * @return 返回名称
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * 设置名称
	 * @param name 名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 将记录数据加入模型中
	 * 
	 * @param row
	 *            记录数据VO
	 */
	public void add(RowVO row) {
		// A row already bound to this set is stored as it is, and any other row is first copied
		// into a new RowVO with this set as parent. Passing -1 makes addData append at position
		// size().
		if (row.getParent() == this) {
			this.addData(-1, row);
		} else {
			this.addData(-1, new RowVO(this, row));
		}
	}

	/**
	 * 将记录集数据加入模型中
	 * 
	 * @param rsvo
	 *            记录集
	 */
	public void add(IRecordSetVO rsvo) {
		if (rsvo == this) {
			// Each row is appended in its own transaction. The size is read once, so the rows
			// appended here are not copied again.
			for (int i = 0, size = rsvo.size(); i < size; i++) {
				this.addData(-1, rsvo.getRowVO(i));
			}
		} else {
			// For another set, rsvo.size() is called on each pass, and each row is copied with
			// this set as parent and appended in its own transaction, so a failure partway leaves
			// the rows appended before it in place.
			for (int i = 0; i < rsvo.size(); i++) {
				this.addData(-1, new RowVO(this, rsvo.getRowVO(i)));
			}
		}
	}

	/**
	 * 将数据对象加入模型中
	 * 
	 * @param rvo
	 *            数据对象
	 */
	public void add(RecordVO rvo) {
		add(new RowVO(this, rvo));
	}

	/**
	 * 以POJO对象来增加一条数据，通过增强POJO方式进行转换
	 * 
	 * @param pojo
	 *            POJO对象
	 * @throws ModelException 数据模型异常
	 */
	public void add(Object pojo) throws ModelException {
		add(new RowVO(this, pojo));
	}

	/**
	 * 将记录数据加入模型中
	 * 
	 * @param index
	 *            插入的位置
	 * @param row
	 *            记录数据VO
	 */
	public void add(int index, RowVO row) {
		// A row from another set is copied first, as in add(RowVO); addData then moves the rows at
		// index and after up by one before inserting.
		if (row.getParent() != this) {
			this.addData(index, new RowVO(this, row));
		} else {
			this.addData(index, row);
		}
	}

	/**
	 * 将数据对象加入模型中
	 * 
	 * @param index
	 *            插入的位置
	 * @param rvo
	 *            数据对象
	 */
	public void add(int index, RecordVO rvo) {
		add(index, new RowVO(this, rvo));
	}

	/**
	 * 以POJO对象来增加一条数据，通过增强POJO方式进行转换
	 * 
	 * @param index
	 *            插入的位置
	 * @param pojo
	 *            POJO对象
	 * @throws ModelException 数据模型异常
	 */
	public void add(int index, Object pojo) throws ModelException {
		add(index, new RowVO(this, pojo));
	}

	/**
	 * 增加字段，如果存在相同的字段，则新字段替换旧字段
	 * 
	 * @param field
	 *            字段信息
	 * @return 返回本身PersistenceRecordSetVO
	 * @throws ModelException 数据模型异常
	 */
	public IRecordSetVO addField(Field field) throws ModelException {
		//判断原记录信息列表中是否有相同字段名称的字段信息
		for (int i = 0; i < this.fields.size(); i++) {
			//如果有相同的字段，则删除原字段
			if (this.fields.get(i).getName().equals(field.getName())) {
				// removeField drops the old column, so the values stored under that name are lost;
				// the column added below reuses the same DBFIELD name from dBFields and starts
				// empty.
				removeField(field.getName());
				break;
			}
		}
		//将字段信息加入记录信息列表中
		this.fields.add(field);
		// The column is added to the existing table, so rows already stored hold NULL in it.
		addDataField(field);
		return this;
	}

	/**
	 * 增加字段，如果存在相同的字段，则新字段替换旧字段
	 * 
	 * @param name
	 *            字段名称
	 * @param type
	 *            字段类型
	 * @return 返回本身PersistenceRecordSetVO
	 * @throws ModelException 数据模型异常
	 */
	public IRecordSetVO addField(String name, DataType type) throws ModelException {
		return addField(new Field(name, type));
	}

	/**
	 * 增加字段，如果存在相同的字段，则新字段替换旧字段
	 * 
	 * @param index
	 *            下标
	 * @param field
	 *            字段信息
	 * @return 返回本身PersistenceRecordSetVO
	 * @throws ModelException 数据模型异常
	 */
	public IRecordSetVO addField(int index, Field field) throws ModelException {
		//判断原记录信息列表中是否有相同字段名称的字段信息
		//如果有相同的字段，则删除原字段
		removeField(field.getName());

		//将字段信息加入记录信息列表中
		this.fields.add(index, field);
		// removeField above drops any field of the same name and does nothing if there is none, so
		// index counts positions in the shrunk list: with fields [a, b, c], addField(2, a') gives
		// [b, c, a'].
		addDataField(field);
		return this;
	}

	/**
	 * 增加字段，如果存在相同的字段，则新字段替换旧字段
	 * 
	 * @param index
	 *            下标
	 * @param name
	 *            字段名称
	 * @param type
	 *            字段类型
	 * @return 返回本身PersistenceRecordSetVO
	 * @throws ModelException 数据模型异常
	 */
	public IRecordSetVO addField(int index, String name, DataType type) throws ModelException {
		return addField(index, new Field(name, type));
	}

	/**
	 * 将POJOs对象加入模型中
	 * 
	 * @param pojos
	 *            POJOs对象
	 * @throws ModelException 数据模型异常
	 */
	public void addPojos(List<?> pojos) throws ModelException {
		List<RowVO> rowVOs = new ArrayList<RowVO>();
		for (Object pojo : pojos) {
			rowVOs.add(new RowVO(this, pojo));
		}
		// Every POJO is converted before anything is written, so a conversion failure stores no
		// row; addData then writes the whole list in one transaction.
		addData(rowVOs);
	}

	/**
	 * 将数据对象加入模型中
	 * 
	 * @param rvos
	 *            数据对象列表
	 */
	public void addRecordVOs(List<RecordVO> rvos) {
		List<RowVO> rowVOs = new ArrayList<RowVO>();
		for (RecordVO rvo : rvos) {
			rowVOs.add(new RowVO(this, rvo));
		}
		// The RecordVOs are all wrapped first and then stored together in one transaction by
		// addData.
		addData(rowVOs);
	}

	/**
	 * 重新设置该位置的记录数据
	 * 
	 * @param index
	 *            位置
	 * @param rvo
	 *            记录数据VO
	 */
	public void set(int index, RowVO rvo) {
		// Unlike add, the row is not copied into this set: its values and its UUID replace those
		// of the row at that position. A position with no row updates nothing.
		this.setData(index, rvo);
	}

	/**
	 * 将数据对象填入模型中
	 * 
	 * @param index
	 *            位置
	 * @param rvo
	 *            数据对象
	 */
	public void set(int index, RecordVO rvo) {
		set(index, new RowVO(this, rvo));
	}

	/**
	 * 以POJO对象来填入数据，通过增强POJO方式进行转换
	 * 
	 * @param index
	 *            位置
	 * @param pojo
	 *            POJO对象
	 * @throws ModelException 数据模型异常
	 */
	public void set(int index, Object pojo) throws ModelException {
		set(index, new RowVO(this, pojo));
	}

	/**
	 * 设置记录数据字段的值
	 * 
	 * @param rvo
	 *            记录数据VO
	 * @param field
	 *            字段值
	 */
	public void set(RowVO rvo, Field field) {
		// Updates only one column of the stored row whose RECORDSET_UUID matches the row's UUID;
		// the value is read from rvo by this set's field name.
		this.setData(rvo, field);
	}

	/**
	 * 清空所有数据
	 */
	public void clear() {
		// Deletes every row but keeps the table, its columns and its indexes.
		this.clearData();
	}

	/**
	 * 清空所有字段与数据
	 */
	public void clearFields() {
		this.clearData();
		// The columns are dropped with the fields, so fields of the same names can be added again.
		while (!fields.isEmpty()) {
			try {
				// removeField(0) takes the field off the list before dropping its column, so the
				// loop still ends when a drop fails and is only logged.
				removeField(0);
			} catch (ModelException e) {
				log.error("clearFields", e);
			}
		}
	}

	/**
	 * 根据字段名称建立索引
	 * 
	 * @param fieldNames
	 *            字段名称列表
	 */
	public void createIndex(String... fieldNames) {
		// Creates a database index on these columns; a name repeated in the list is used once, and
		// a failure is only logged.
		this.createDataIndex(fieldNames);
	}

	/**
	 * 根据字段位置建立索引
	 * 
	 * @param indexs
	 *            字段位置数组
	 */
	public void createIndex(int... indexs) {
		// Positions are turned into names first; a position outside the field list throws
		// IndexOutOfBoundsException from the list.
		createIndex(getFieldNames(indexs));
	}

	/**
	 * 获取根据字段名称筛选数据并去掉重复的模型
	 * 
	 * @param fieldNames
	 *            字段名列表
	 * @return 模型
	 * @throws ModelException 数据模型异常
	 */
	public IRecordSetVO distinct(String... fieldNames) throws ModelException {
		// Returns a new set with its own table that holds each distinct combination of the listed
		// fields, and only those fields.
		return this.getDistinctData(fieldNames);
	}

	/**
	 * 获取根据字段位置筛选数据并去掉重复的模型，即 sql语句中的distinct语法
	 * 
	 * @param indexs
	 *            字段位置数组
	 * @return 模型
	 * @throws ModelException 数据模型异常
	 */
	public IRecordSetVO distinct(int... indexs) throws ModelException {
		return distinct(getFieldNames(indexs));
	}

	/**
	 * 根据条件值查找数据，它相当于select * from #recordsetvo# where #condition#,它是
	 * query(List<CompareValue> conds)的一种特殊形式
	 * 
	 * @param conds
	 *            条件值列表
	 * @return 记录数据
	 * @throws ModelException 数据模型异常
	 */
	public RowVO find(List<CompareValue> conds) throws ModelException {
		// conds must not be empty, since getFindData reads conds.get(0) to start the where clause.
		// Only equality tests joined by and are built; the matching row with the lowest position
		// is returned, or null if none matches.
		return getFindData(conds);
	}

	/**
	 * 根据条件值查找数据，它相当于select * from #recordsetvo# where #condition#,它是
	 * query(String fieldName, Object cond)的一种特殊形式
	 * 
	 * @param fieldName
	 *            字段名称
	 * @param cond
	 *            条件值
	 * @return 记录数据
	 * @throws ModelException 数据模型异常
	 */
	public RowVO find(String fieldName, Object cond) throws ModelException {
		List<CompareValue> conds = new ArrayList<CompareValue>();
		conds.add(new CompareValue(fieldName, cond));
		return find(conds);
	}

	/**
	 * 根据条件值查找数据，它相当于select * from #recordsetvo# where #condition#
	 * 
	 * @param conds
	 *            条件值列表
	 * @return 记录集数据
	 * @throws ModelException 数据模型异常
	 */
	public IRecordSetVO query(List<CompareValue> conds) throws ModelException {
		// Like find but returns every match, in position order, copied into a new set with this
		// set's fields and its own table.
		return getFindDatas(conds);
	}

	/**
	 * 根据条件值查找数据，它相当于select * from #recordsetvo# where #condition#，它是
	 * query(List<CompareValue> conds)的一种特殊形式
	 * 
	 * @param fieldName
	 *            字段名称
	 * @param cond
	 *            条件值
	 * @return 记录集数据
	 * @throws ModelException 数据模型异常
	 */
	public IRecordSetVO query(String fieldName, Object cond) throws ModelException {
		List<CompareValue> conds = new ArrayList<CompareValue>();
		conds.add(new CompareValue(fieldName, cond));
		return query(conds);
	}

	/**
	 * 通过字段名称获取字段
	 * @param name 字段名称
	 * @return 返回字段定义
	 */
	public Field getField(String name) {
		// Returns the first field whose name equals name, or null when none does; getDistinctData,
		// getSubData, getSumData and the condition binder treat null as an unknown field.
		for (Field f : fields) {
			if (f.getName().equals(name)) {
				return f;
			}
		}
		return null;
	}

	/**
	 * 通过下标获取字段
	 * @param index 下标
	 * @return 返回字段定义
	 */
	public Field getField(int index) {
		return fields.get(index);
	}

	/**
	 * 获取字段个数
	 * @return 返回字段个数
	 */
	public int getFieldsSize() {
		// Counts the entries of the field list, not table columns; the two agree while fields
		// change only through addField and removeField.
		if (fields != null) {
			return this.fields.size();
		} else {
			return 0;
		}
	}

	/**
	 * 获取记录数据
	 * 
	 * @param index
	 *            位置
	 * @return 记录数据
	 */
	public RowVO getRowVO(int index) {
		// A position is a RECORDSET_ID, so the range [index, index] yields at most one row; a
		// position with no row, or a failed read that getData logs, gives null.
		List<RowVO> rvos = this.getData(index, index);
		if (rvos != null && !rvos.isEmpty()) {
			return rvos.get(0);
		} else {
			return null;
		}
	}

	/**
	 * 获取所有数据
	 * @return 返回所有数据
	 */
	public List<RowVO> getAllData() {
		// Each call queries the whole table and builds a new list of new RowVO objects.
		return getData();
	}

	/**
	 * 获取字段列表
	 * @return 返回字段列表
	 */
	public List<Field> getFields() {
		// Returns the list this set itself uses, not a copy; adding to it creates no table column,
		// which only addField and the constructors do.
		return this.fields;
	}

	/**
	 * 判断是否为空
	 * @return 是否为空，true表示为空，否则不为空
	 */
	public boolean isEmpty() {
		// size() counts rows with a query, and count() gives 0 when that query fails, so a failed
		// count reads as empty.
		if (size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 删除指定位置的数据单元
	 * 
	 * @param index
	 *            位置
	 */
	public void remove(int index) {
		// Deletes the row and moves every later row down one position; errors are only logged.
		this.deleteData(index);
	}

	/**
	 * 通过下标移除字段
	 * @param index 下标
	 * @return 返回本身PersistenceRecordSetVO
	 * @throws ModelException 数据模型异常
	 */
	public IRecordSetVO removeField(int index) throws ModelException {
		// The field leaves the list before its column is dropped, so a failed drop throws
		// ModelException after the list has already shrunk.
		String name = fields.get(index).getName();
		fields.remove(index);
		this.removeDataField(name);
		return this;
	}

	/**
	 * 通过字段名称移除字段
	 * @param name 字段名称
	 * @return 返回本身PersistenceRecordSetVO
	 * @throws ModelException 数据模型异常
	 */
	public IRecordSetVO removeField(String name) throws ModelException {
		int index = -1;
		// Scans from the end for the name; an unknown name changes nothing and is not an error.
		for (int i = fields.size() - 1; i >= 0; i--) {
			Field f = fields.get(i);
			if (f.getName().equals(name)) {
				index = i;
				break;
			}
		}
		if (index >= 0) {
			fields.remove(index);
			this.removeDataField(name);
		}
		return this;
	}

	/**
	 * 获取模型的大小
	 * @return 模型的大小
	 */
	public int size() {
		// Runs a select count(*) on each call.
		return this.count();
	}

	/**
	 * 根据字段名列表进行排序
	 * 
	 * @param type
	 *            排序类型
	 * @param fieldNames
	 *            字段名列表
	 * @return 模型
	 * @throws ModelException 数据模型异常
	 */
	public IRecordSetVO sort(SORTTYPE type, String... fieldNames) throws ModelException {
		// Returns a sorted copy in a new set with all fields; this set's table is not reordered.
		return this.getSortData(type, fieldNames);
	}

	/**
	 * 根据字段位置数组进行排序，即 sql语句中的order语法
	 * 
	 * @param type
	 *            排序类型
	 * @param indexs
	 *            字段位置数组
	 * @return 模型
	 * @throws ModelException 数据模型异常
	 */
	public IRecordSetVO sort(SORTTYPE type, int... indexs) throws ModelException {
		return sort(type, getFieldNames(indexs));
	}

	/**
	 * 获取子模型数据
	 * 
	 * @param fromIndex
	 *            记录开始位置
	 * @param toIndex
	 *            记录结束位置
	 * @return 子模型数据
	 */
	public List<RowVO> getSubData(int fromIndex, int toIndex) {
		// Both ends are inclusive, since getData selects RECORDSET_ID between them: getSubData(2,
		// 4) returns the rows at positions 2, 3 and 4.
		return getData(fromIndex, toIndex);
	}

	/**
	 * 根据字段位置数组获取子模型，即 sql语句中的group by语法
	 * 
	 * @param indexs
	 *            字段位置数组
	 * @return 模型
	 * @throws ModelException 数据模型异常
	 */
	public IRecordSetVO sub(int... indexs) throws ModelException {
		// Groups by the fields at these positions and keeps only those fields, giving one row per
		// distinct combination.
		return getSubData(getFieldNames(indexs));
	}

	/**
	 * 根据字段名列表获取子模型
	 * 
	 * @param fieldNames
	 *            字段名列表
	 * @return 模型
	 * @throws ModelException 数据模型异常
	 */
	public IRecordSetVO sub(String... fieldNames) throws ModelException {
		return getSubData(fieldNames);
	}

	/**
	 * 根据字段名列表获取计算汇总模型
	 * 
	 * @param valueFields
	 *            字段名列表,进行汇总统计的值对应的字段数组
	 * @param fieldNames
	 *            字段名列表,分类汇总字段名称列表
	 * @return 模型
	 * @throws ModelException 数据模型异常
	 */
	public IRecordSetVO sum(String[] valueFields, String... fieldNames) throws ModelException {
		// The result has a count field named RecordSetVO_COUNT, then the sum of each value field,
		// then the grouping fields, with one row per group.
		return getSumData(valueFields, fieldNames);
	}

	/**
	 * 根据字段名列表获取计算汇总模型
	 * 
	 * @param valueFields
	 *            字段名列表,进行汇总统计的值对应的字段数组
	 * @return 模型
	 * @throws ModelException 数据模型异常
	 */
	public IRecordSetVO sum(String... valueFields) throws ModelException {
		// Without grouping fields the query has no group by, so the result is a single row holding
		// the total row count and the sum of each value field.
		return getSumData(valueFields, null);
	}

	/**
	 * 将每一条记录解析成POJO对象
	 * 
	 * @param cls
	 *            POJO对象对应的Class
	 * @return 每一条记录解析成POJO对象
	 * @throws ModelException 数据模型异常
	 */
	public List<Object> toPojos(Class<?> cls) throws ModelException {
		// Reads the whole table once, then converts each row in position order; a conversion
		// failure stops at that row and throws.
		List<Object> rtn = new ArrayList<Object>();
		for (RowVO rvo : getData()) {
			rtn.add(rvo.toPojo(cls));
		}
		return rtn;
	}

	/**
	 * 转换成RecordVO对象列表
	 * 
	 * @return 转换成RecordVO对象列表
	 */
	public List<RecordVO> toRecordVOs() {
		// Reads the table once and converts each row in position order.
		List<RecordVO> rtn = new ArrayList<RecordVO>();
		for (RowVO rvo : getData()) {
			rtn.add(rvo.toRecordVO());
		}
		return rtn;
	}

	public String toString() {
		// The field list's string form comes first, then each row on its own line in position
		// order.
		StringBuffer rtn = new StringBuffer(fields.toString());
		for (RowVO vo : getData()) {
			rtn.append('\n').append(vo.toString());
		}
		return rtn.toString();
	}

	/**
	 * Accepts any IRecordSetVO, not only this class, and compares name, row count and then rows
	 * pair by pair; the loop calls this.size() and this.getRowVO on each pass, each a query of
	 * this set's table.
	 */
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null || (obj instanceof IRecordSetVO) == false) {
			return false;
		}
		IRecordSetVO rsvo = (IRecordSetVO) obj;
		// 判断名称是否相同
		if (!StringUtil.equals(getName(), rsvo.getName())) {
			return false;
		}

		// 判断数据大小是否相同
		if (this.size() != rsvo.size()) {
			return false;
		}

		// 判断数据是否相同
		for (int i = 0; i < this.size(); i++) {
			if (getRowVO(i).equals(rsvo.getRowVO(i)) == false) {
				return false;
			}
		}
		return true;
	}

	/** 数据库对应的字段名称 */
	private Map<String, String> dBFields = new HashMap<String, String>();

	/**
	 * 通过名称获取数据库对应的字段名称
	 * @param name 名称
	 * @return 对应的字段名称
	 */
	private String getDBField(String name) {
		// Maps a field name to a column name on first use, as DBFIELD plus the map size, so the
		// first name becomes DBFIELD0 and the second DBFIELD1. Entries are never removed, so a
		// field dropped and added again gets its old column name, and field names are never
		// written into SQL directly.
		if (!dBFields.containsKey(name)) {
			dBFields.put(name, new StringBuilder("DBFIELD").append(dBFields.size()).toString());
		}
		return dBFields.get(name);
	}

	/**
	 * 获得数据库连接
	 * @return 返回数据库连接
	 * @throws ModelException 数据模型异常
	 */
	private Connection getCnn() throws ModelException {
		try {
			// Loads the Derby embedded driver and opens a new connection on each call, which
			// callers close. The database name is the class loader's string form with create=true,
			// so instances sharing a class loader use one database, each in its own table, and the
			// database is created on first use.
			Class.forName("org.apache.derby.jdbc.EmbeddedDriver").newInstance();
			return DriverManager
					.getConnection(new StringBuilder("jdbc:derby:").append(getClass().getClassLoader()).append(";create=true").toString());
		} catch (Exception e) {
			// Driver loading and connection errors alike reach callers as ModelException.
			throw new ModelException(e);
		}
	}

	/** 浮点型表示精确度时默认保留的位数 */
	private int scale = 4;

	/** 数据库字符型字段最多保留的字节长度 */
	private int charLength = 32672;

	/**
	 * 创建对应的表与索引
	 * @throws ModelException 数据模型异常
	 */
	private void createTable() throws ModelException {
		//建立表的语句
		StringBuilder sql = new StringBuilder("create table ").append(getTableName()).append(" (");

		//数据的公用属性  --- 数据顺序
		sql.append("RECORDSET_ID INTEGER primary key").append(",");
		// Every table has these two fixed columns: RECORDSET_ID is the row's position and primary
		// key, and RECORDSET_UUID is the 36-character string form of the row's UUID.
		sql.append("RECORDSET_UUID CHAR(36) NOT NULL");

		//数据的动态属性
		for (Field f : fields) {
			// Each field becomes one column named by getDBField; the type cases here match those
			// in addDataField, setStatement and getRow, which write and read the same columns.
			sql.append(",").append(getDBField(f.getName()));
			if (f.getType() == DataType.BIGDECIMAL) {
				// With the default scale 4 the column is DECIMAL(31,4): 31 digits in all, 4 after
				// the point.
				sql.append(new StringBuilder(" DECIMAL(31,").append(scale).append(")").toString());
			} else if (f.getType() == DataType.BIGINTEGER) {
				// BIGINTEGER is kept as a 31-digit DECIMAL with no fraction and read back through
				// getBigDecimal and toBigInteger.
				sql.append(" DECIMAL(31,0)");
			} else if (f.getType() == DataType.BOOLEAN) {
				// BOOLEAN gets a SMALLINT column; setBoolean and getBoolean convert on the way in
				// and out.
				sql.append(" SMALLINT");
			} else if (f.getType() == DataType.DATE) {
				sql.append(" DATE");
			} else if (f.getType() == DataType.DOUBLE) {
				sql.append(" DOUBLE");
			} else if (f.getType() == DataType.FLOAT) {
				sql.append(" REAL");
			} else if (f.getType() == DataType.INTEGER) {
				sql.append(" INTEGER");
			} else if (f.getType() == DataType.LONG) {
				sql.append(" BIGINT");
			} else if (f.getType() == DataType.STRING) {
				// charLength bounds STRING columns: with the default 32672 the column is
				// VARCHAR(32672).
				sql.append(new StringBuilder(" VARCHAR(").append(charLength).append(")").toString());
			} else if (f.getType() == DataType.TIME) {
				sql.append(" TIME");
			} else if (f.getType() == DataType.TIMESTAMP) {
				sql.append(" TIMESTAMP");
			} else if (f.getType() == DataType.OTHER) {
				// OTHER values are stored as strings in VARCHAR(128).
				sql.append(" VARCHAR(128)");
			}
		}
		sql.append(")");

		Statement st = null;
		Connection cnn = null;
		try {
			//连接数据库
			cnn = getCnn();
			//设置不自动提交
			cnn.setAutoCommit(false);
			//创建语句查询对象
			st = cnn.createStatement();
			//创建表
			st.executeUpdate(sql.toString());
			//创建索引
			st.executeUpdate(new StringBuilder("create index ").append(getTableName()).append("_UuidIndex on ").append(getTableName())
					.append(" (RECORDSET_UUID)").toString());
		} catch (ModelException e) {
			// A ModelException from getCnn passes through unwrapped, and SQL errors are wrapped
			// once.
			throw e;
		} catch (SQLException e) {
			throw new ModelException(e);
		} finally {
			try {
				if (st != null) {
					st.close();
				}
			} catch (Exception e) {
			}
			try {
				if (cnn != null) {
					// Switching autocommit back on is what commits the create table and create
					// index statements, because JDBC commits a pending transaction when the mode
					// changes; this runs even after a failed statement.
					cnn.setAutoCommit(true);
				}
			} catch (Exception e) {
			}
			try {
				if (cnn != null) {
					cnn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 获取数据
	 * @return 返回数据
	 */
	private List<RowVO> getData() {
		// Builds a new list from the whole table in position order; any error is logged and the
		// rows read so far are returned, so a failure can look like a shorter set.
		List<RowVO> data = new ArrayList<RowVO>();

		ResultSet rs = null;
		Statement st = null;
		Connection cnn = null;

		java.lang.reflect.Field uuidField = null;
		java.lang.reflect.Field setFlagField = null;
		try {
			cnn = getCnn();
			st = cnn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			rs = st.executeQuery(new StringBuilder("select * from ").append(getTableName()).append(" order by RECORDSET_ID").toString());

			// RowVO's private uuid and setFlag are written by reflection: the stored UUID is put
			// back so setData(RowVO, Field) can find the row by it later, and setFlag is set to
			// true as addData and setData do for rows they write.
			uuidField = RowVO.class.getDeclaredField("uuid");
			uuidField.setAccessible(true);
			setFlagField = RowVO.class.getDeclaredField("setFlag");
			setFlagField.setAccessible(true);

			while (rs.next()) {
				RowVO rvo = getRow(rs, this);
				uuidField.set(rvo, UUID.fromString(rs.getString("RECORDSET_UUID")));
				setFlagField.setBoolean(rvo, true);
				data.add(rvo);
			}
		} catch (Exception e) {
			log.error("getData", e);
		} finally {
			try {
				if (setFlagField != null) {
					// Accessibility is switched back off on every path, including after a failed
					// read.
					setFlagField.setAccessible(false);
				}
			} catch (Exception e) {
			}
			try {
				if (uuidField != null) {
					uuidField.setAccessible(false);
				}
			} catch (Exception e) {
			}
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if (st != null) {
					st.close();
				}
			} catch (Exception e) {
			}
			try {
				if (cnn != null) {
					cnn.close();
				}
			} catch (Exception e) {
			}
		}
		return data;
	}

	/**
	 * 获取从位置开始到结束的数据
	 * 
	 * @param start
	 *            开始位置
	 * @param end
	 *            结束位置
	 * @return 从位置开始到结束的数据
	 */
	private List<RowVO> getData(int start, int end) {
		List<RowVO> data = new ArrayList<RowVO>();

		ResultSet rs = null;
		Statement st = null;
		Connection cnn = null;

		java.lang.reflect.Field uuidField = null;
		java.lang.reflect.Field setFlagField = null;
		try {
			cnn = getCnn();
			st = cnn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			// Both bounds are inclusive, so start equal to end selects the single row at that
			// position, and a start after end selects none.
			rs = st.executeQuery(new StringBuilder("select * from ").append(getTableName()).append(" where RECORDSET_ID>=").append(start)
					.append(" and RECORDSET_ID<=").append(end).append(" order by RECORDSET_ID").toString());

			uuidField = RowVO.class.getDeclaredField("uuid");
			uuidField.setAccessible(true);
			setFlagField = RowVO.class.getDeclaredField("setFlag");
			setFlagField.setAccessible(true);

			while (rs.next()) {
				RowVO rvo = getRow(rs, this);
				uuidField.set(rvo, UUID.fromString(rs.getString("RECORDSET_UUID")));
				setFlagField.setBoolean(rvo, true);
				data.add(rvo);
			}
		} catch (Exception e) {
			log.error("getData(int start,int end)", e);
		} finally {
			try {
				if (setFlagField != null) {
					setFlagField.setAccessible(false);
				}
			} catch (Exception e) {
			}
			try {
				if (uuidField != null) {
					uuidField.setAccessible(false);
				}
			} catch (Exception e) {
			}
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if (st != null) {
					st.close();
				}
			} catch (Exception e) {
			}
			try {
				if (cnn != null) {
					cnn.close();
				}
			} catch (Exception e) {
			}
		}
		return data;
	}

	/**
	 * 根据条件值查找数据
	 * 
	 * @param conds
	 *            条件值列表
	 * @return 查找到的数据
	 * @throws ModelException 数据模型异常
	 */
	private RowVO getFindData(List<CompareValue> conds) throws ModelException {
		StringBuilder sql = new StringBuilder("select * from ").append(getTableName());
		//创建查询条件
		sql.append(" where ");
		// The where clause is one column=? test per condition joined by and; conditions on two
		// fields give DBFIELDx=? and DBFIELDy=?. An empty conds throws from get(0).
		sql.append(getDBField(conds.get(0).getFieldName())).append("=?");
		for (int i = 1; i < conds.size(); i++) {
			CompareValue cond = conds.get(i);
			sql.append(" and ").append(getDBField(cond.getFieldName())).append("=?");
		}

		// Ordering by position makes the first row fetched the earliest match.
		sql.append(" order by RECORDSET_ID");

		PreparedStatement st = null;
		ResultSet rs = null;
		Connection cnn = null;

		java.lang.reflect.Field uuidField = null;
		java.lang.reflect.Field setFlagField = null;
		try {
			//连接数据库
			cnn = getCnn();

			//创建语句查询对象
			st = cnn.prepareStatement(sql.toString(), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			//添加查询语句的条件值
			for (int i = 0; i < conds.size(); i++) {
				// Placeholders are numbered from 1, so condition i binds parameter i + 1. A null
				// value binds SQL NULL, and column = NULL is never true, so such a condition
				// matches no row.
				setStatement(st, conds.get(i), i + 1);
			}
			//执行查询语句
			rs = st.executeQuery();

			//将查询结果的第一行转换成RowVO数据
			if (rs.next()) {
				RowVO rvo = getRow(rs, this);
				uuidField = RowVO.class.getDeclaredField("uuid");
				uuidField.setAccessible(true);
				// Only the first row is read; it gets the stored UUID and setFlag as rows from
				// getData do, and its parent is this set.
				uuidField.set(rvo, UUID.fromString(rs.getString("RECORDSET_UUID")));
				setFlagField = RowVO.class.getDeclaredField("setFlag");
				setFlagField.setAccessible(true);
				setFlagField.setBoolean(rvo, true);
				return rvo;
			} else {
				return null;
			}
		} catch (ModelException e) {
			throw e;
		} catch (Exception e) {
			// Other failures, reflection errors included, are wrapped in ModelException.
			throw new ModelException("getSqlData", e);
		} finally {
			try {
				if (setFlagField != null) {
					setFlagField.setAccessible(false);
				}
			} catch (Exception e) {
			}
			try {
				if (uuidField != null) {
					uuidField.setAccessible(false);
				}
			} catch (Exception e) {
			}
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if (st != null) {
					st.close();
				}
			} catch (Exception e) {
			}
			try {
				if (cnn != null) {
					cnn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 根据sql查询语句获得查询后的数据对应的PersistenceRecordSetVO
	 * 
	 * @param sql
	 *            sql查询语句
	 * @param fields
	 *            字段列表
	 * @return 对应的PersistenceRecordSetVO
	 * @throws ModelException 数据模型异常
	 */
	private PersistenceRecordSetVO getSqlData(String sql, List<Field> fields) throws ModelException {
		ResultSet rs = null;
		Statement st = null;
		Connection cnn = null;
		try {
			//连接数据库
			cnn = getCnn();

			// The result gets its own new table with the given fields, this set's scale and
			// charLength, and no name.
			PersistenceRecordSetVO rsvo = new PersistenceRecordSetVO(null, fields, scale, charLength);
			//创建语句查询对象
			st = cnn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			//执行查询语句
			rs = st.executeQuery(sql);

			//将查询结果每10行批量写入新的记录集
			List<RowVO> data = new ArrayList<RowVO>();
			int count = 0;
			while (rs.next()) {
				// getRow runs on this set so columns are looked up through this set's dBFields,
				// which named the columns in the query; rsvo.addData then writes through rsvo's
				// own mapping. Swapping either would read from or write to the wrong column names.
				data.add(getRow(rs, rsvo));
				count++;
				// Rows are written ten at a time, each group in its own transaction: 23 rows make
				// groups of 10, 10 and 3. A failed group throws, and the earlier groups stay
				// stored.
				if (count % 10 == 0) {
					rsvo.addData(data);
					data.clear();
				}
			}
			// Stores the last partial group; with a multiple of ten rows, or none, nothing is left
			// over.
			if (count % 10 != 0) {
				rsvo.addData(data);
				data.clear();
			}
			return rsvo;
		} catch (Exception e) {
			throw new ModelException(new StringBuilder("getSqlData sql:").append(sql).toString(), e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if (st != null) {
					st.close();
				}
			} catch (Exception e) {
			}
			try {
				if (cnn != null) {
					cnn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 根据查询结果获得一行的数据
	 * 
	 * @param rs
	 *            查询结果对象
	 * @param rsvo
	 *            父模型
	 * @return 行的数据
	 * @throws SQLException Sql异常
	 */
	private RowVO getRow(ResultSet rs, PersistenceRecordSetVO rsvo) throws SQLException {
		// Builds a row for rsvo from rsvo's fields but finds column names through this set's
		// mapping, which matches the columns the query produced. A SQL NULL is skipped, so no
		// setValue call is made for that field.
		RowVO rvo = new RowVO(rsvo);
		for (Field f : rsvo.fields) {
			String name = f.getName();
			String dbName = getDBField(name);
			if (f.getType() == DataType.BIGDECIMAL) {
				// getObject is checked first because getInt, getDouble and similar getters return
				// 0 or false for SQL NULL; this keeps a NULL from coming back as zero.
				if (rs.getObject(dbName) != null) {
					rvo.setValue(name, rs.getBigDecimal(dbName));
				}
			} else if (f.getType() == DataType.BIGINTEGER) {
				if (rs.getObject(dbName) != null) {
					// The DECIMAL(31,0) value is read as BigDecimal and turned back into a
					// BigInteger.
					rvo.setValue(name, rs.getBigDecimal(dbName).toBigInteger());
				}
			} else if (f.getType() == DataType.BOOLEAN) {
				if (rs.getObject(dbName) != null) {
					rvo.setValue(name, rs.getBoolean(dbName));
				}
			} else if (f.getType() == DataType.DATE) {
				if (rs.getObject(dbName) != null) {
					rvo.setValue(name, rs.getDate(dbName));
				}
			} else if (f.getType() == DataType.DOUBLE) {
				if (rs.getObject(dbName) != null) {
					rvo.setValue(name, rs.getDouble(dbName));
				}
			} else if (f.getType() == DataType.FLOAT) {
				if (rs.getObject(dbName) != null) {
					rvo.setValue(name, rs.getFloat(dbName));
				}
			} else if (f.getType() == DataType.INTEGER) {
				if (rs.getObject(dbName) != null) {
					rvo.setValue(name, rs.getInt(dbName));
				}
			} else if (f.getType() == DataType.LONG) {
				if (rs.getObject(dbName) != null) {
					rvo.setValue(name, rs.getLong(dbName));
				}
			} else if (f.getType() == DataType.STRING) {
				if (rs.getObject(dbName) != null) {
					rvo.setValue(name, rs.getString(dbName));
				}
			} else if (f.getType() == DataType.TIME) {
				if (rs.getObject(dbName) != null) {
					rvo.setValue(name, rs.getTime(dbName));
				}
			} else if (f.getType() == DataType.TIMESTAMP) {
				if (rs.getObject(dbName) != null) {
					rvo.setValue(name, rs.getTimestamp(dbName));
				}
			} else if (f.getType() == DataType.OTHER) {
				//OTHER类型的值不读回
			}
		}
		return rvo;
	}

	/**
	 * 清空所有数据
	 */
	private void clearData() {
		PreparedStatement st = null;
		Connection cnn = null;
		try {
			cnn = getCnn();
			// Deletes every row without touching columns or indexes; an error is only logged, so
			// the caller never sees a failed clear.
			st = cnn.prepareStatement(new StringBuilder("delete from ").append(getTableName()).toString());
			st.executeUpdate();
		} catch (Exception e) {
			log.error("clearData", e);
		} finally {
			try {
				if (st != null) {
					st.close();
				}
			} catch (Exception e) {
			}
			try {
				if (cnn != null) {
					cnn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 删除数据表的字段
	 * 
	 * @param name
	 *            字段名称
	 * @throws ModelException 数据模型异常
	 */
	private void removeDataField(String name) throws ModelException {
		PreparedStatement st = null;
		Connection cnn = null;
		try {
			cnn = getCnn();
			// Drops the column named for this field; the dBFields entry stays, so the name maps to
			// the same column name if the field is added again.
			st = cnn.prepareStatement(
					new StringBuilder("alter table ").append(getTableName()).append(" drop column ").append(getDBField(name)).toString());
			st.executeUpdate();
		} catch (Exception e) {
			throw new ModelException("removeDataField", e);
		} finally {
			try {
				if (st != null) {
					st.close();
				}
			} catch (Exception e) {
			}
			try {
				if (cnn != null) {
					cnn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 将增加的字段加入数据表
	 * 
	 * @param f
	 *            字段对象
	 * @throws ModelException 数据模型异常
	 */
	private void addDataField(Field f) throws ModelException {
		// Uses the same type mapping as createTable, with the current scale and charLength.
		StringBuilder sql = new StringBuilder("alter table ").append(getTableName()).append(" add ").append(getDBField(f.getName()));
		if (f.getType() == DataType.BIGDECIMAL) {
			sql.append(new StringBuilder(" DECIMAL(31,").append(scale).append(")").toString());
		} else if (f.getType() == DataType.BIGINTEGER) {
			sql.append(" DECIMAL(31,0)");
		} else if (f.getType() == DataType.BOOLEAN) {
			sql.append(" SMALLINT");
		} else if (f.getType() == DataType.DATE) {
			sql.append(" DATE");
		} else if (f.getType() == DataType.DOUBLE) {
			sql.append(" DOUBLE");
		} else if (f.getType() == DataType.FLOAT) {
			sql.append(" REAL");
		} else if (f.getType() == DataType.INTEGER) {
			sql.append(" INTEGER");
		} else if (f.getType() == DataType.LONG) {
			sql.append(" BIGINT");
		} else if (f.getType() == DataType.STRING) {
			sql.append(new StringBuilder(" VARCHAR(").append(charLength).append(")").toString());
		} else if (f.getType() == DataType.TIME) {
			sql.append(" TIME");
		} else if (f.getType() == DataType.TIMESTAMP) {
			sql.append(" TIMESTAMP");
		} else if (f.getType() == DataType.OTHER) {
			sql.append(" VARCHAR(128)");
		}

		PreparedStatement st = null;
		Connection cnn = null;
		try {
			cnn = getCnn();
			st = cnn.prepareStatement(sql.toString());
			st.executeUpdate();
		} catch (Exception e) {
			throw new ModelException("addDataField", e);
		} finally {
			try {
				if (st != null) {
					st.close();
				}
			} catch (Exception e) {
			}
			try {
				if (cnn != null) {
					cnn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 获取当前的最大位置值
	 * @return 当前的最大位置
	 */
	private int getMaxId() {
		// Returns count(*) - 1, the highest position, which holds while positions run from 0
		// without gaps: with 3 rows it returns 2, so an append gets position 3. An empty table or
		// a failed query gives -1, so the next append gets 0.
		int id = -1;

		ResultSet rs = null;
		Statement st = null;
		Connection cnn = null;
		try {
			cnn = getCnn();
			st = cnn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			rs = st.executeQuery(new StringBuilder("select count(*) CNT  from ").append(getTableName()).toString());
			if (rs.next()) {
				id = rs.getInt(1) - 1;
			}
		} catch (Exception e) {
			log.error("getMaxId", e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}

			try {
				if (st != null) {
					st.close();
				}
			} catch (Exception e) {
			}
			try {
				if (cnn != null) {
					cnn.close();
				}
			} catch (Exception e) {
			}
		}
		return id;
	}

	/**
	 * 获取记录个数
	 * @return 返回记录个数
	 */
	private int count() {
		// Returns the row count, or 0 after logging when the query fails.
		int count = 0;

		ResultSet rs = null;
		Statement st = null;
		Connection cnn = null;
		try {
			cnn = getCnn();
			st = cnn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			rs = st.executeQuery(new StringBuilder("select count(*) CNT from ").append(getTableName()).toString());
			if (rs.next()) {
				count = rs.getInt(1);
			}
		} catch (Exception e) {
			log.error("count", e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}

			try {
				if (st != null) {
					st.close();
				}
			} catch (Exception e) {
			}
			try {
				if (cnn != null) {
					cnn.close();
				}
			} catch (Exception e) {
			}
		}
		return count;
	}

	/**
	 * 删除该位置的数据单元
	 * 
	 * @param index
	 *            位置
	 */
	private void deleteData(int index) {
		PreparedStatement st = null;
		Connection cnn = null;
		try {
			cnn = getCnn();

			// The delete and the renumbering run in one transaction, so on failure both are rolled
			// back: with positions 0 to 4, deleting 2 moves rows 3 and 4 to 2 and 3.
			StringBuilder sql = new StringBuilder("delete from ").append(getTableName()).append(new StringBuilder(" where RECORDSET_ID=").append(index).toString());
			cnn.setAutoCommit(false);

			//删除对应的行的数据
			st = cnn.prepareStatement(sql.toString());
			st.executeUpdate();
			st.close();
			st = null;

			//更新记录的位置值，大于删除位置值的更新要减一
			sql = new StringBuilder("update ").append(getTableName())
					.append(new StringBuilder(" set RECORDSET_ID=RECORDSET_ID-1 where RECORDSET_ID>").append(index).toString());
			st = cnn.prepareStatement(sql.toString());
			st.executeUpdate();

			//提交更新数据
			cnn.commit();
		} catch (Exception e) {
			try {
				if (cnn != null) {
					// On failure the transaction is rolled back and the error is only logged; the
					// caller sees no exception.
					cnn.rollback();
				}
			} catch (SQLException ex) {
				log.error("deleteData", ex);
			}
			log.error("deleteData", e);
		} finally {
			try {
				if (st != null) {
					st.close();
				}
			} catch (Exception e) {
			}
			try {
				if (cnn != null) {
					cnn.setAutoCommit(true);
				}
			} catch (SQLException e) {
			}
			try {
				if (cnn != null) {
					cnn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 重新设置该位置的记录数据一个字段的值
	 * 
	 * @param rvo
	 *            记录数据VO
	 * @param field
	 *            字段值
	 */
	private void setData(RowVO rvo, Field field) {
		PreparedStatement st = null;
		Connection cnn = null;
		try {
			cnn = getCnn();
			cnn.setAutoCommit(true);

			StringBuilder sql = new StringBuilder("update ").append(getTableName());
			// The row is found by its UUID, not its position, so it stays found after inserts and
			// deletes move it; rows read from the table carry their stored UUID for this.
			sql.append(" set ").append(getDBField(field.getName())).append("=? where RECORDSET_UUID=?");

			st = cnn.prepareStatement(sql.toString());
			setStatement(st, field, rvo, 1);
			// Parameter 1 holds the new value, bound by setStatement with the field's type, and
			// parameter 2 holds the UUID string.
			st.setString(2, rvo.getUUID());
			st.executeUpdate();
		} catch (Exception e) {
			log.error("setData", e);
			// A value that is not stored is not shown as set.
			throw new IllegalArgumentException(e);
		} finally {
			try {
				if (st != null) {
					st.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (cnn != null) {
					cnn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 重新设置该位置的记录数据
	 * 
	 * @param index
	 *            位置
	 * @param rvo
	 *            记录数据VO
	 */
	private void setData(int index, RowVO rvo) {
		PreparedStatement st = null;
		Connection cnn = null;
		java.lang.reflect.Field rowVOField = null;
		try {
			cnn = getCnn();
			cnn.setAutoCommit(true);

			// Rewrites the UUID and every field column of the row at position index. Placeholders
			// are the UUID at 1, the fields at 2 through size + 1 in list order, and the position
			// last, so with three fields the position binds parameter 5.
			StringBuilder sql = new StringBuilder("update ").append(getTableName()).append(" set RECORDSET_UUID=?");
			//添加数据字段插入的占位符
			for (int col = 0; col < fields.size(); col++) {
				Field f = fields.get(col);
				sql.append(",").append(getDBField(f.getName())).append("=?");
			}
			sql.append("where RECORDSET_ID=?");
			st = cnn.prepareStatement(sql.toString());
			//绑定更新数据设置为rvo的UUID
			st.setString(1, rvo.getUUID());
			//绑定数据字段值的设置
			for (int ph = 0; ph < fields.size(); ph++) {
				Field f = fields.get(ph);
				setStatement(st, f, rvo, ph + 2);
			}
			st.setInt(fields.size() + 2, index);
			//执行数据更新
			st.executeUpdate();
			//提交更新数据
			cnn.commit();

			// setFlag is set on rvo only after the update ran without error.
			rowVOField = RowVO.class.getDeclaredField("setFlag");
			rowVOField.setAccessible(true);
			rowVOField.setBoolean(rvo, true);
		} catch (Exception e) {
			log.error("addData", e);
			// A row that is not stored is not shown as set.
			throw new IllegalArgumentException(e);
		} finally {
			try {
				if (rowVOField != null) {
					rowVOField.setAccessible(false);
				}
			} catch (Exception e) {
			}
			try {
				if (st != null) {
					st.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (cnn != null) {
					cnn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 添加新的数据单元
	 * 
	 * @param index
	 *            位置
	 * @param rvo
	 *            记录数据VO
	 */
	private void addData(int index, RowVO rvo) {
		PreparedStatement st = null;
		Connection cnn = null;
		java.lang.reflect.Field rowVOField = null;

		try {
			cnn = getCnn();

			//更新索引为大于等于index的索引加1
			cnn.setAutoCommit(false);
			// A negative index means append: the position becomes getMaxId() + 1, which equals
			// size() when positions have no gaps.
			int maxId = index;
			if (index < 0) {
				maxId = getMaxId() + 1;
			} else {
				// For an insert at index, every row at index or later moves up one first: with
				// positions 0 to 2, inserting at 1 moves 1 and 2 to 2 and 3, and the new row takes
				// 1. The shift and the insert commit together, and positions stay without gaps for
				// an index from 0 to size().
				StringBuilder sql = new StringBuilder("update ").append(getTableName())
						.append(new StringBuilder(" set RECORDSET_ID=RECORDSET_ID+1 where RECORDSET_ID>=").append(maxId).toString());
				st = cnn.prepareStatement(sql.toString());
				st.executeUpdate();
				st.close();
				st = null;
			}
			//拼接sql插入语句
			StringBuilder sql = new StringBuilder("insert into ").append(getTableName()).append(" (RECORDSET_ID,RECORDSET_UUID");
			//添加数据字段
			for (int col = 0; col < fields.size(); col++) {
				Field f = fields.get(col);
				sql.append(",").append(getDBField(f.getName()));
			}
			sql.append(") values (?,?");
			//添加数据字段插入的占位符
			for (int ph = 0; ph < fields.size(); ph++) {
				sql.append(",?");
			}
			sql.append(")");
			//插入sql语句
			st = cnn.prepareStatement(sql.toString());
			//绑定更新数据设置为max
			st.setInt(1, maxId);
			// Parameter 1 is the position, 2 the row's UUID, and field values follow from 3 on in
			// the same order as the column list.
			st.setString(2, rvo.getUUID());
			//绑定数据字段值的设置
			for (int bind = 0; bind < fields.size(); bind++) {
				Field f = fields.get(bind);
				setStatement(st, f, rvo, bind + 3);
			}
			//执行数据插入
			st.executeUpdate();
			//提交更新数据
			cnn.commit();

			// setFlag becomes true only after the commit has succeeded.
			rowVOField = RowVO.class.getDeclaredField("setFlag");
			rowVOField.setAccessible(true);
			rowVOField.setBoolean(rvo, true);
		} catch (Exception e) {
			try {
				if (cnn != null) {
					// A failed shift or insert is rolled back as one unit before the error is
					// logged and rethrown.
					cnn.rollback();
				}
			} catch (SQLException ex) {
				log.error("addData", ex);
			}
			log.error("addData", e);
			// A row that is not stored is not shown as added.
			throw new IllegalArgumentException(e);
		} finally {
			try {
				if (rowVOField != null) {
					rowVOField.setAccessible(false);
				}
			} catch (Exception e) {
			}
			try {
				if (st != null) {
					st.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (cnn != null) {
					cnn.setAutoCommit(true);
				}
			} catch (SQLException e) {
			}
			try {
				if (cnn != null) {
					cnn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 批量添加数据
	 * 
	 * @param rvos
	 *            数据列表
	 */
	private void addData(List<RowVO> rvos) {
		// A null or empty list does nothing and opens no connection.
		if (rvos == null || rvos.isEmpty()) {
			return;
		}

		PreparedStatement st = null;
		Connection cnn = null;
		java.lang.reflect.Field rowVOField = null;
		try {
			cnn = getCnn();

			//拼接sql插入语句
			StringBuilder sql = new StringBuilder("insert into ").append(getTableName()).append(" (RECORDSET_UUID,RECORDSET_ID");
			//添加数据字段
			for (int col = 0; col < fields.size(); col++) {
				// Unlike the single-row insert, this column list puts RECORDSET_UUID first and
				// RECORDSET_ID second, and the bindings below follow that order.
				Field f = fields.get(col);
				sql.append(",").append(getDBField(f.getName()));
			}
			sql.append(") values (?,?");
			//添加数据字段插入的占位符
			for (int ph = 0; ph < fields.size(); ph++) {
				sql.append(",?");
			}
			sql.append(")");

			//获取当前的最大位置值，新数据依次追加在其后
			int maxId = getMaxId();
			// maxId is raised by one per row, so the new rows get consecutive positions after the
			// last stored one: with 5 stored rows and 3 new ones they take 5, 6 and 7.
			int count = 0;
			cnn.setAutoCommit(false);
			//插入sql语句
			st = cnn.prepareStatement(sql.toString());
			//更新数据
			for (RowVO rvo : rvos) {
				maxId++;
				//绑定UUID与位置值
				st.setString(1, rvo.getUUID());
				st.setInt(2, maxId);
				//绑定数据字段值的设置
				for (int bind = 0; bind < fields.size(); bind++) {
					Field f = fields.get(bind);
					setStatement(st, f, rvo, bind + 3);
				}

				//加入批处理
				st.addBatch();
				count++;
				// The batch is sent every ten rows and once more for a remainder, but everything
				// is committed at the end in one transaction, so a failure rolls back the whole
				// list.
				if (count % 10 == 0) {
					st.executeBatch();
				}

				rowVOField = RowVO.class.getDeclaredField("setFlag");
				rowVOField.setAccessible(true);
				rowVOField.setBoolean(rvo, true);
			}
			if (count % 10 != 0) {
				st.executeBatch();
			}
			//提交更新数据
			cnn.commit();
		} catch (Exception e) {
			try {
				if (cnn != null) {
					cnn.rollback();
				}
			} catch (SQLException ex) {
				log.error("addData", ex);
			}
			log.error("addData", e);
			// A row that is not stored is not shown as added.
			throw new IllegalArgumentException(e);
		} finally {
			try {
				if (rowVOField != null) {
					rowVOField.setAccessible(false);
				}
			} catch (Exception e) {
			}
			try {
				if (st != null) {
					st.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (cnn != null) {
					cnn.setAutoCommit(true);
				}
			} catch (SQLException e) {
			}
			try {
				if (cnn != null) {
					cnn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 设置更新或插入sql语句的字段值
	 * 
	 * @param st
	 *            更新或插入sql语句
	 * @param f
	 *            字段对象
	 * @param rvo
	 *            数据对象
	 * @param i
	 *            索引位置
	 * @throws SQLException Sql异常
	 */
	private void setStatement(PreparedStatement st, Field f, RowVO rvo, int i) throws SQLException {
		String name = f.getName();
		// Binds rvo's value for field f at placeholder i according to the field's type; a null
		// value binds SQL NULL of a matching JDBC type instead.
		if (f.getType() == DataType.BIGDECIMAL) {
			if (rvo.getValue(name) == null) {
				st.setNull(i, Types.DECIMAL);
			} else {
				st.setBigDecimal(i, rvo.getBigDecimal(name));
			}
		} else if (f.getType() == DataType.BIGINTEGER) {
			if (rvo.getValue(name) == null) {
				st.setNull(i, Types.DECIMAL);
			} else {
				// BIGINTEGER values are bound through getBigDecimal to fit the DECIMAL(31,0)
				// column.
				st.setBigDecimal(i, rvo.getBigDecimal(name));
			}
		} else if (f.getType() == DataType.BOOLEAN) {
			if (rvo.getValue(name) == null) {
				st.setNull(i, Types.BOOLEAN);
			} else {
				// A Boolean goes into the SMALLINT column through setBoolean.
				st.setBoolean(i, rvo.getBoolean(name));
			}
		} else if (f.getType() == DataType.DATE) {
			if (rvo.getValue(name) == null) {
				st.setNull(i, Types.DATE);
			} else {
				st.setDate(i, rvo.getDate(name));
			}
		} else if (f.getType() == DataType.DOUBLE) {
			if (rvo.getValue(name) == null) {
				st.setNull(i, Types.DOUBLE);
			} else {
				st.setDouble(i, rvo.getDouble(name));
			}
		} else if (f.getType() == DataType.FLOAT) {
			if (rvo.getValue(name) == null) {
				st.setNull(i, Types.FLOAT);
			} else {
				st.setFloat(i, rvo.getFloat(name));
			}
		} else if (f.getType() == DataType.INTEGER) {
			if (rvo.getValue(name) == null) {
				st.setNull(i, Types.INTEGER);
			} else {
				st.setInt(i, rvo.getInteger(name));
			}
		} else if (f.getType() == DataType.LONG) {
			if (rvo.getValue(name) == null) {
				st.setNull(i, Types.BIGINT);
			} else {
				st.setLong(i, rvo.getLong(name));
			}
		} else if (f.getType() == DataType.STRING) {
			if (rvo.getValue(name) == null) {
				st.setNull(i, Types.LONGVARCHAR);
			} else {
				st.setString(i, rvo.getString(name));
			}
		} else if (f.getType() == DataType.TIME) {
			if (rvo.getValue(name) == null) {
				st.setNull(i, Types.TIME);
			} else {
				st.setTime(i, rvo.getTime(name));
			}
		} else if (f.getType() == DataType.TIMESTAMP) {
			if (rvo.getValue(name) == null) {
				st.setNull(i, Types.TIMESTAMP);
			} else {
				st.setTimestamp(i, rvo.getTimestamp(name));
			}
		} else if (f.getType() == DataType.OTHER) {
			if (rvo.getValue(name) == null) {
				st.setNull(i, Types.VARCHAR);
			} else {
				// OTHER values are bound as the string that getString returns.
				st.setString(i, rvo.getString(name));
			}
		}
	}

	/**
	 * 根据位置数组获取位置对应的字段集
	 * 
	 * @param indexs
	 *            位置数组
	 * @return 字段集
	 */
	private String[] getFieldNames(int... indexs) {
		// Position i of the result holds the name of the field at indexs[i]: with fields a, b, c
		// and indexs {2, 0} it returns {c, a}. A bad position throws IndexOutOfBoundsException.
		String[] keys = new String[indexs.length];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = fields.get(indexs[i]).getName();
		}
		return keys;
	}

	/** 记录所有的索引字段信息 */
	private List<String[]> indexSorts = new ArrayList<String[]>();

	/**
	 * 清除索引
	 */
	public void clearIndex() {
		// Only indexes recorded by a successful createDataIndex are dropped; with none recorded,
		// no connection is opened.
		if (!indexSorts.isEmpty()) {
			Statement st = null;
			Connection cnn = null;
			try {
				cnn = getCnn();
				st = cnn.createStatement();
				// Drops from the last index back to the first and removes each entry right after
				// its drop, so if a drop fails, the entries left still match the _index numbers of
				// the indexes still present.
				for (int i = indexSorts.size() - 1; i >= 0; i--) {
					st.execute(new StringBuilder("drop index ").append(getTableName()).append("_index").append(i).toString());
					indexSorts.remove(i);
				}
			} catch (Exception e) {
				log.error("clearIndex", e);
			} finally {
				try {
					if (st != null) {
						st.close();
					}
				} catch (Exception e) {
				}
				try {
					if (cnn != null) {
						cnn.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 根据字段名创建索引
	 * @param fieldNames 字段名数组
	 */
	private void createDataIndex(String[] fieldNames) {
		// The index is named from the count of recorded indexes, so the first is the table name
		// plus _index0 and the next _index1; repeated names are listed once. At least one name is
		// needed, since fieldNames[0] is read.
		Map<String, String> map = new HashMap<String, String>();
		//建立sql创建索引的语句
		StringBuilder sql = new StringBuilder(new StringBuilder("create index ").append(getTableName()).append("_index").append(indexSorts.size())
				.append(" on ").toString()).append(getTableName()).append("(");
		sql.append(getDBField(fieldNames[0]));
		map.put(fieldNames[0], fieldNames[0]);
		for (int i = 1; i < fieldNames.length; i++) {
			if (!map.containsKey(fieldNames[i])) {
				sql.append(",").append(getDBField(fieldNames[i]));
				map.put(fieldNames[i], fieldNames[i]);
			}
		}
		sql.append(")");

		PreparedStatement st = null;
		Connection cnn = null;
		try {
			//创建连接
			cnn = getCnn();
			//执行创建索引
			st = cnn.prepareStatement(sql.toString());
			st.executeUpdate();

			//记录索引数组，索引的名称为位置值
			indexSorts.add(fieldNames);
		} catch (Exception e) {
			// On failure the name array is not recorded, so the next index reuses the same number
			// and toXml leaves this one out.
			log.error("createDataIndex", e);
		} finally {
			//关闭连接与执行对象
			try {
				if (st != null) {
					st.close();
				}
			} catch (Exception e) {
			}
			try {
				if (cnn != null) {
					cnn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 根据字段名获取去掉重复后的模型
	 * 
	 * @param fieldNames
	 *            字段名数组
	 * @return 去掉重复后的模型
	 * @throws ModelException 数据模型异常
	 */
	private PersistenceRecordSetVO getDistinctData(String[] fieldNames) throws ModelException {
		// Builds a select distinct over the listed columns, each once: with fields a, a, b it
		// selects two columns.
		Map<String, String> map = new HashMap<String, String>();
		//建立sql select的语句
		StringBuilder sql = new StringBuilder("select distinct ");
		sql.append(getDBField(fieldNames[0]));
		map.put(fieldNames[0], fieldNames[0]);
		for (int i = 1; i < fieldNames.length; i++) {
			if (!map.containsKey(fieldNames[i])) {
				sql.append(",").append(getDBField(fieldNames[i]));
				map.put(fieldNames[i], fieldNames[i]);
			}
		}
		sql.append(" from ").append(getTableName());

		List<Field> fields = new ArrayList<Field>();
		for (String key : fieldNames) {
			// Unknown names are rejected with ModelException before the query runs; duplicates in
			// the list are merged by name when the result set is constructed.
			if (getField(key) == null) {
				throw new ModelException(new StringBuilder("Do not find the ").append(key).append(" field").toString());
			}
			fields.add(getField(key));
		}

		return getSqlData(sql.toString(), fields);
	}

	/**
	 * 根据条件值查找数据
	 * 
	 * @param conds
	 *            条件值列表
	 * @return 查找到的数据
	 * @throws ModelException 数据模型异常
	 */
	private PersistenceRecordSetVO getFindDatas(List<CompareValue> conds) throws ModelException {
		// Builds the same where clause as getFindData, with conds again required to be non-empty,
		// but every match is kept.
		StringBuilder sql = new StringBuilder("select * from ").append(getTableName());
		//创建查询条件
		sql.append(" where ");
		sql.append(getDBField(conds.get(0).getFieldName())).append("=?");
		for (int i = 1; i < conds.size(); i++) {
			CompareValue cond = conds.get(i);
			sql.append(" and ").append(getDBField(cond.getFieldName())).append("=?");
		}

		sql.append(" order by RECORDSET_ID");

		PreparedStatement st = null;
		ResultSet rs = null;
		Connection cnn = null;
		try {
			//连接数据库
			cnn = getCnn();
			// The result has all of this set's fields, this set's scale and charLength, its own
			// table and no name.
			PersistenceRecordSetVO rsvo = new PersistenceRecordSetVO(null, fields, scale, charLength);
			//创建语句查询对象
			st = cnn.prepareStatement(sql.toString(), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			//添加查询语句的条件值
			for (int i = 0; i < conds.size(); i++) {
				setStatement(st, conds.get(i), i + 1);
			}
			//执行查询语句
			rs = st.executeQuery();

			//将查询结果每10行批量写入新的记录集
			List<RowVO> data = new ArrayList<RowVO>();
			int count = 0;
			while (rs.next()) {
				// Rows are read with this set as parent and through this set's column mapping,
				// then stored in rsvo's table ten at a time as in getSqlData.
				data.add(getRow(rs, this));
				count++;
				if (count % 10 == 0) {
					rsvo.addData(data);
					data.clear();
				}
			}
			if (count % 10 != 0) {
				rsvo.addData(data);
				data.clear();
			}
			return rsvo;
		} catch (ModelException e) {
			throw e;
		} catch (Exception e) {
			throw new ModelException("getSqlData", e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if (st != null) {
					st.close();
				}
			} catch (Exception e) {
			}
			try {
				if (cnn != null) {
					cnn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 设置查询语句的条件值
	 * 
	 * @param st
	 *            查询对象
	 * @param cond
	 *            条件值
	 * @param i
	 *            索引位置
	 * @throws ModelException 模型异常
	 * @throws SQLException Sql异常
	 */
	private void setStatement(PreparedStatement st, CompareValue cond, int i) throws ModelException, SQLException {
		// Finds the condition's field by name, then casts the result of Field.convert to the Java
		// type that matches the field's DataType before binding; an unknown field name throws
		// ModelException.
		Field f = this.getField(cond.getFieldName());
		if (f == null) {
			throw new ModelException(new StringBuilder("Do not find the ").append(cond.getFieldName()).append(" field").toString());
		}
		Object value = cond.getValue();
		if (f.getType() == DataType.BIGDECIMAL) {
			if (value == null) {
				st.setNull(i, Types.DECIMAL);
			} else {
				st.setBigDecimal(i, (BigDecimal) f.convert(value));
			}
		} else if (f.getType() == DataType.BIGINTEGER) {
			if (value == null) {
				st.setNull(i, Types.BIGINT);
			} else {
				// The converted BigInteger is wrapped in a BigDecimal to compare with the
				// DECIMAL(31,0) column.
				st.setBigDecimal(i, new BigDecimal((BigInteger) f.convert(value)));
			}
		} else if (f.getType() == DataType.BOOLEAN) {
			if (value == null) {
				st.setNull(i, Types.BOOLEAN);
			} else {
				st.setBoolean(i, (Boolean) f.convert(value));
			}
		} else if (f.getType() == DataType.DATE) {
			if (value == null) {
				st.setNull(i, Types.DATE);
			} else {
				st.setDate(i, (Date) f.convert(value));
			}
		} else if (f.getType() == DataType.DOUBLE) {
			if (value == null) {
				st.setNull(i, Types.DOUBLE);
			} else {
				st.setDouble(i, (Double) f.convert(value));
			}
		} else if (f.getType() == DataType.FLOAT) {
			if (value == null) {
				st.setNull(i, Types.FLOAT);
			} else {
				st.setFloat(i, (Float) f.convert(value));
			}
		} else if (f.getType() == DataType.INTEGER) {
			if (value == null) {
				st.setNull(i, Types.INTEGER);
			} else {
				st.setInt(i, (Integer) f.convert(value));
			}
		} else if (f.getType() == DataType.LONG) {
			if (value == null) {
				st.setNull(i, Types.BIGINT);
			} else {
				st.setLong(i, (Long) f.convert(value));
			}
		} else if (f.getType() == DataType.STRING) {
			if (value == null) {
				st.setNull(i, Types.LONGVARCHAR);
			} else {
				st.setString(i, (String) f.convert(value));
			}
		} else if (f.getType() == DataType.TIME) {
			if (value == null) {
				st.setNull(i, Types.TIME);
			} else {
				st.setTime(i, (Time) f.convert(value));
			}
		} else if (f.getType() == DataType.TIMESTAMP) {
			if (value == null) {
				st.setNull(i, Types.TIMESTAMP);
			} else {
				st.setTimestamp(i, (Timestamp) f.convert(value));
			}
		} else if (f.getType() == DataType.OTHER) {
			if (value == null) {
				st.setNull(i, Types.VARCHAR);
			} else {
				// OTHER skips convert and binds the value's toString.
				st.setString(i, value.toString());
			}
		}
	}

	/**
	 * 根据字段名数组进行排序
	 * 
	 * @param type
	 *            排序类型
	 * @param fieldNames
	 *            字段名数组
	 * @return 排序后数据
	 * @throws ModelException 数据模型异常
	 */
	private PersistenceRecordSetVO getSortData(SORTTYPE type, String[] fieldNames) throws ModelException {
		// Builds one order by over the listed columns, each once, all ascending or all descending;
		// any type other than asc sorts descending.
		Map<String, String> map = new HashMap<String, String>();
		//建立sql排序查询的语句
		StringBuilder sql = new StringBuilder("select * from ").append(getTableName()).append(" order by ");
		if (type == SORTTYPE.asc) {
			sql.append(getDBField(fieldNames[0])).append(" asc");
			map.put(fieldNames[0], fieldNames[0]);
			for (int i = 1; i < fieldNames.length; i++) {
				String key = fieldNames[i];
				if (!map.containsKey(key)) {
					sql.append(",").append(getDBField(key)).append(" asc");
					map.put(key, key);
				}
			}
		} else {
			sql.append(getDBField(fieldNames[0])).append(" desc");
			map.put(fieldNames[0], fieldNames[0]);
			for (int i = 1; i < fieldNames.length; i++) {
				String key = fieldNames[i];
				if (!map.containsKey(key)) {
					sql.append(",").append(getDBField(key)).append(" desc");
					map.put(key, key);
				}
			}
		}

		// The query selects every column, so the result keeps all of this set's fields, and its
		// positions follow the sorted order because getSqlData appends rows as they are read.
		return getSqlData(sql.toString(), fields);
	}

	/**
	 * 根据字段名数组获取子模型
	 * 
	 * @param fieldNames
	 *            字段名数组
	 * @return 子模型
	 * @throws ModelException 模型异常
	 */
	private PersistenceRecordSetVO getSubData(String[] fieldNames) throws ModelException {
		// Selects each listed column once and groups by the same columns, so the result has one
		// row per distinct combination of values.
		StringBuilder sql = new StringBuilder("select ");
		Map<String, String> map = new HashMap<String, String>();
		if (fieldNames != null) {
			for (int i = 0; i < fieldNames.length; i++) {
				String key = fieldNames[i];
				if (!map.containsKey(key)) {
					// The length test tells whether a column has been appended yet, so commas go
					// only between names.
					if (sql.length() == "select ".length()) {
						sql.append(getDBField(key));
					} else {
						sql.append(",").append(getDBField(key));
					}
					map.put(key, key);
				}
			}
		}
		sql.append(" from ").append(getTableName());

		if (fieldNames != null) {
			map = new HashMap<String, String>();
			sql.append(" group by ").append(getDBField(fieldNames[0]));
			map.put(fieldNames[0], fieldNames[0]);
			for (int i = 1; i < fieldNames.length; i++) {
				String key = fieldNames[i];
				if (!map.containsKey(key)) {
					sql.append(",").append(getDBField(key));
					map.put(key, key);
				}
			}
		}

		// Each listed name must be a field of this set, or ModelException is thrown; the check
		// runs after the SQL is built but before it is executed.
		List<Field> fields = new ArrayList<Field>();
		if (fieldNames != null) {
			for (String key : fieldNames) {
				if (getField(key) == null) {
					throw new ModelException(new StringBuilder("Do not find the ").append(key).append(" field").toString());
				}
				fields.add(getField(key));
			}
		}

		return getSqlData(sql.toString(), fields);
	}

	/**
	 * 根据字段名数组获取计算汇总模型
	 * 
	 * @param valueFields
	 *            字段名数组
	 * @param fieldNames
	 *            字段名数组
	 * @return 计算汇总模型
	 * @throws ModelException 模型异常
	 */
	private PersistenceRecordSetVO getSumData(String[] valueFields, String[] fieldNames) throws ModelException {
		StringBuilder sql = new StringBuilder("select ");
		// count(*) is aliased to the column name that getDBField gives RecordSetVO_COUNT, so
		// getRow can read it as a LONG field of that name; this also uses up a DBFIELD number in
		// this set's map.
		sql.append(new StringBuilder("count(*) ").append(
				getDBField("RecordSetVO_COUNT")).toString());
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < valueFields.length; i++) {
			String valueField = valueFields[i];
			if (!map.containsKey(valueField)) {
				// Each sum is aliased to the summed column's own name, so getRow reads it through
				// the same mapping; a value field listed twice is summed once.
				sql.append(",sum(").append(getDBField(valueField)).append(") ").append(getDBField(valueField));
				map.put(valueField, valueField);
			}
		}
		// A grouping field that is also a value field is not selected again, because map already
		// holds it, so its column carries the sum.
		if (fieldNames != null) {
			for (int i = 0; i < fieldNames.length; i++) {
				String key = fieldNames[i];
				if (!map.containsKey(key)) {
					sql.append(",").append(getDBField(key));
					map.put(key, key);
				}
			}
		}
		sql.append(" from ").append(getTableName());
		if (fieldNames != null) {
			map = new HashMap<String, String>();
			// The group by lists each grouping field once, in the order given.
			sql.append(" group by ").append(getDBField(fieldNames[0]));
			map.put(fieldNames[0], fieldNames[0]);
			for (int i = 1; i < fieldNames.length; i++) {
				String key = fieldNames[i];
				if (!map.containsKey(key)) {
					sql.append(",").append(getDBField(key));
					map.put(key, key);
				}
			}
		}

		List<Field> fields = new ArrayList<Field>();
		// Result fields are RecordSetVO_COUNT as LONG, then the value fields, then the grouping
		// fields; a name in both lists is merged by the result's constructor.
		fields.add(new Field("RecordSetVO_COUNT", DataType.LONG));
		for (String valueField : valueFields) {
			if (getField(valueField) == null) {
				throw new ModelException(new StringBuilder("Do not find the ").append(valueField).append(" field").toString());
			}
			fields.add(getField(valueField));
		}
		if (fieldNames != null) {
			for (String key : fieldNames) {
				if (getField(key) == null) {
					throw new ModelException(new StringBuilder("Do not find the ").append(key).append(" field").toString());
				}
				fields.add(getField(key));
			}
		}

		return getSqlData(sql.toString(), fields);
	}

	/** 对应的表名 */
	private String tableName = null;

	/**
	 * 获取数据库对应的表名
	 * 
	 * @return 数据库对应的表名
	 */
	private String getTableName() {
		if (tableName == null) {
			// Made once per instance from a random UUID with its dashes removed, giving
			// PersistenceRecordSetVO_ followed by 32 hex digits; every statement of this instance
			// uses this name.
			String key = UUID.randomUUID().toString().replaceAll("-", "");
			tableName = new StringBuilder("PersistenceRecordSetVO_").append(key).toString();
		}
		return tableName;
	}

	@Override
	protected void finalize() throws Throwable {
		// Runs when the garbage collector finalizes the instance and is the only place the table
		// is dropped, so each derived set from sort, distinct, sub, sum and query keeps its table
		// until its own finalize runs. The JVM ignores an exception thrown from finalize.
		super.finalize();

		PreparedStatement st = null;
		Connection cnn = null;
		try {
			cnn = getCnn();
			st = cnn.prepareStatement(new StringBuilder("drop table ").append(getTableName()).toString());
			st.executeUpdate();
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (st != null) {
					st.close();
				}
			} catch (Exception e) {
			}
			try {
				if (cnn != null) {
					cnn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	// --------------------------------------------------------
	// Xml
	// --------------------------------------------------------
	/**
	 * 获得排序字段Xml描述
	 * @param indexSort 排序字段
	 * @return 字段Xml描述
	 */
	public static StringBuilder getSortXml(String[] indexSort) {
		// Writes one s element whose s attribute is the count of names and whose f0, f1 and later
		// attributes hold them: {a, b} gives <s s="2" f0="a" f1="b"/>. Null or empty gives <s
		// s="0"/>.
		if (indexSort != null && indexSort.length > 0) {
			StringBuilder sb = new StringBuilder("<s s=\"").append(indexSort.length).append("\"");

			int i = 0;
			for (String field : indexSort) {
				sb.append(" f").append(i).append("=\"").append(XmlWriter.format(field, Field.getUnicode())).append("\"");
				i++;
			}

			sb.append("/>");
			return sb;
		} else {
			return new StringBuilder("<s s=\"0\"/>");
		}
	}

	/**
	 * 获得排序字段Xml描述
	 * @param indexSort 排序字段
	 * @param spaceNum 空格个数
	 * @return 字段Xml描述
	 */
	public static StringBuilder getSortRichXml(int spaceNum, String[] indexSort) {
		StringBuilder sb = new StringBuilder();
		// Four spaces per level: spaceNum 2 prefixes eight spaces.
		while (spaceNum > 0) {
			sb.append("    ");
			spaceNum--;
		}
		sb.append(getSortXml(indexSort));
		return sb;
	}

	/**
	 * 转换成Xml描述
	 * @return Xml描述
	 */
	public StringBuilder toXml() {
		// Writes n only when the name is set, and s and cl on every call; fields go in fs, rows in
		// ds in position order and recorded indexes in ss, the layout toInstance reads.
		StringBuilder sb = new StringBuilder("<persistenceRecordSetVO");

		if (name != null) {
			sb.append(" n=\"").append(XmlWriter.format(name, Field.getUnicode())).append("\"");
		}

		sb.append(" s=\"").append(scale).append("\"");
		sb.append(" cl=\"").append(charLength).append("\"");
		sb.append("><fs>");
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			sb.append(f.toXml());
		}

		sb.append("</fs>");
		sb.append("<ds>");
		// count() is re-run on each pass and getRowVO runs its own query, so writing n rows costs
		// about 2n queries.
		for (int i = 0; i < count(); i++) {
			RowVO rowVO = getRowVO(i);
			sb.append(rowVO.toXml());
		}
		sb.append("</ds>");

		sb.append("<ss>");
		// Only indexes from successful createIndex calls are written, each as its original name
		// array, repeats included.
		for (String[] indexSort : indexSorts) {
			sb.append(getSortXml(indexSort));
		}
		sb.append("</ss>");

		sb.append("</persistenceRecordSetVO>");

		return sb;
	}

	/**
	 * 转换成Xml描述
	 * @param spaceNum 空格个数
	 * @return Xml描述
	 */
	public StringBuilder toRichXml(int spaceNum) {
		StringBuilder spaces = new StringBuilder();
		int num = spaceNum;
		while (num > 0) {
			spaces.append("    ");
			num--;
		}

		StringBuilder sb = new StringBuilder(spaces).append("<persistenceRecordSetVO");

		if (name != null) {
			sb.append(" n=\"").append(XmlWriter.format(name, Field.getUnicode())).append("\"");
		}

		sb.append(" s=\"").append(scale).append("\"");
		sb.append(" cl=\"").append(charLength).append("\"");
		// Section tags sit four spaces deeper than the root, and field, row and sort elements are
		// written at level spaceNum + 2.
		sb.append(">\n").append(spaces).append("    <fs>");
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			sb.append("\n").append(f.toRichXml(spaceNum + 2));
		}

		sb.append("\n").append(spaces).append("    </fs>");
		sb.append("\n").append(spaces).append("    <ds>");

		for (int i = 0; i < count(); i++) {
			RowVO rowVO = getRowVO(i);
			sb.append("\n").append(rowVO.toRichXml(spaceNum + 2));
		}
		sb.append("\n").append(spaces).append("    </ds>");

		sb.append("\n").append(spaces).append("    <ss>");
		for (String[] indexSort : indexSorts) {
			sb.append("\n").append(getSortRichXml(spaceNum + 2, indexSort));
		}
		sb.append("\n").append(spaces).append("    </ss>");

		sb.append("\n").append(spaces).append("</persistenceRecordSetVO>");

		return sb;
	}

	/**
	 * 转换成完整Xml描述
	 * @return 完整Xml描述
	 */
	public String toFullXml() {
		// XmlWriter.TITLE comes first, then the indented form at level 0.
		StringBuilder sb = new StringBuilder(XmlWriter.TITLE);
		sb.append("\n").append(toRichXml(0));
		return sb.toString();
	}

	/**
	 * 将Xml描述转换成对象
	 * @param xml Xml描述
	 * @return 数据对象
	 * @throws XmlException Xml异常
	 * @throws ModelException 数据模型异常
	 */
	public static PersistenceRecordSetVO toInstance(String xml) throws XmlException, ModelException {
		// A null xml returns null; otherwise the root element must be opened and closed, or
		// XmlException is thrown.
		PersistenceRecordSetVO persistenceRecordSetVO = null;
		if (xml != null) {
			int index = xml.indexOf("<persistenceRecordSetVO ");
			int end = xml.indexOf("</persistenceRecordSetVO>", index);
			// index below 0 means no opening tag, and end not after index means no closing tag
			// follows it.
			if (index < 0 || end <= index) {
				throw new XmlException("The data form is illegal.");
			}

			// The n, s and cl attributes are searched only before the '>' that ends the opening tag.
			// s and cl are required; n is optional.
			int voEnd = xml.indexOf(">", index);

			//名称定义
			String name = null;
			index = xml.indexOf(" n=\"");
			if (index >= 0 && index < voEnd) {
				end = xml.indexOf('\"', index + " n=\"".length());
				// The n value ends at the next double quote and is decoded by XmlReader.format.
				name = XmlReader.format(xml.substring(index + " n=\"".length(), end), Field.getUnicode());
			}
			//scale定义
			int scale = 0;
			index = xml.indexOf(" s=\"");
			if (index >= 0 && index < voEnd) {
				end = xml.indexOf('\"', index + " s=\"".length());
				// A non-numeric s value throws NumberFormatException from parseInt.
				scale = Integer.parseInt(xml.substring(index + " s=\"".length(), end));
			} else {
				throw new XmlException("PersistenceRecordSetVO's scale definition does not find.");
			}
			//charLength定义
			int charLength = 0;
			index = xml.indexOf(" cl=\"");
			if (index >= 0 && index < voEnd) {
				end = xml.indexOf('\"', index + " cl=\"".length());
				charLength = Integer.parseInt(xml.substring(index + " cl=\"".length(), end));
			} else {
				throw new XmlException("PersistenceRecordSetVO's charLength definition does not find.");
			}
			//Field定义
			List<Field> fields = new ArrayList<Field>();
			// The field section is searched from the end of the cl value; afterwards end moves to
			// the closing fs tag so later sections are searched after it.
			index = xml.indexOf("<fs>", end);
			if (index >= 0) {
				int fieldsEnd = xml.indexOf("</fs>", index);
				if (fieldsEnd > index) {
					// Each field element runs from <f to the next />; the search text has a space
					// after <f, so it does not match the fs tag itself.
					index = xml.indexOf("<f ", index + "<fs>".length());
					while (index > 0 && end < fieldsEnd) {
						end = xml.indexOf("/>", index + "<f ".length()) + "/>".length();
						fields.add(Field.toInstance(xml.substring(index, end)));

						index = xml.indexOf("<f ", end);
					}
				}
				//进入定位结束定义
				end = fieldsEnd;
			}

			// The set is built with the parsed scale and charLength before any row is added, so
			// its columns take them.
			persistenceRecordSetVO = new PersistenceRecordSetVO(name, fields, scale, charLength);
			//Data定义
			index = xml.indexOf("<ds>", end);
			if (index >= 0) {
				int dataEnd = xml.indexOf("</ds>", index);
				if (dataEnd > index) {
					index = xml.indexOf("<r ", index + "<ds>".length());
					while (index > 0 && end < dataEnd) {
						end = xml.indexOf("/>", index + "<r ".length()) + "/>".length();
						// Each row element runs from <r to the next /> and is parsed with the new
						// set as parent, so add stores it without copying, each row in its own
						// insert transaction.
						persistenceRecordSetVO.add(RowVO.toInstance(xml.substring(index, end), persistenceRecordSetVO));
						index = xml.indexOf("<r ", end);
					}
				}
				//进入定位结束定义
				end = dataEnd;
			}

			//Sort定义
			index = xml.indexOf("<ss>", end);
			if (index >= 0) {
				int sortEnd = xml.indexOf("</ss>", index);
				if (sortEnd > index) {
					// Each s element recreates one index, in the order they were written; the loop
					// runs until no further <s is found.
					index = xml.indexOf("<s ", index + "<ss>".length());
					while (index > 0) {
						end = xml.indexOf("/>", index + "<s ".length()) + "/>".length();
						persistenceRecordSetVO.createIndex(RecordSetVO.getSortFields(xml.substring(index, end)));

						index = xml.indexOf("<s ", end);
					}
				}
				//进入定位结束定义
				end = sortEnd;
			}
		}

		return persistenceRecordSetVO;
	}
}
