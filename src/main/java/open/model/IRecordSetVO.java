package open.model;

import java.util.List;

import open.model.search.CompareValue;

/**
 * 记录集接口
 * 
 */
public interface IRecordSetVO {

    /**
     * 排序类型
     */
    static enum SORTTYPE {
        /**
         * The only sort directions. One direction applies to all fields given in a single sort
         * call.
         */
        asc, desc
    }

    /**
     * Identifier of this record set as text.
     */
    public String getUUID();

    /**
     * 获取结果集的名称
     * 
     * @return name
     */
    public String getName();

    /**
     * 设置结果集的名称
     * 
     * @param name
     */
    public void setName(String name);

    /**
     * 添加一条记录
     * 
     * @param rowVO
     */
    public void add(RowVO rowVO);

    /**
     * 添加一条记录
     * 
     * @param recordVO
     */
    public void add(RecordVO recordVO);

    /**
     * 添加一条记录
     * 
     * @param pojo
     * @throws ModelException
     */
    public void add(Object pojo) throws ModelException;

    /**
     * 添加多条记录
     * 
     * @param recordVOs
     */
    public void addRecordVOs(List<RecordVO> recordVOs);

    /**
     * 添加多条记录
     * 
     * @param pojos
     * @throws ModelException
     */
    public void addPojos(List<?> pojos) throws ModelException;

    /**
     * 添加一条记录
     * 
     * @param index
     * @param rowVO
     */
    public void add(int index, RowVO rowVO);

    /**
     * 添加一条记录
     * 
     * @param index
     * @param recordVO
     */
    public void add(int index, RecordVO recordVO);

    /**
     * 添加一条记录
     * 
     * @param index
     * @param pojo
     * @throws ModelException
     */
    public void add(int index, Object pojo) throws ModelException;

    /**
     * 添加另外一个RecordSetVO的数据
     * 
     * @param recordSetVO
     */
    public void add(IRecordSetVO recordSetVO);

    /**
     * 修改一条记录
     * 
     * @param index
     * @param rowVO
     */
    public void set(int index, RowVO rowVO);

    /**
     * 修改一条记录
     * 
     * @param index
     * @param recordVO
     */
    public void set(int index, RecordVO recordVO);

    /**
     * 修改一条记录
     * 
     * @param index
     * @param pojo
     * @throws ModelException
     */
    public void set(int index, Object pojo) throws ModelException;

    /**
     * 修改一条记录
     * 
     * @param rowVO
     * @param field
     */
    public void set(RowVO rowVO, Field field);

    /**
     * 将记录集合转换成{@link RecordVO} 的 {@link List}
     * 
     * @return recordVOs
     */
    public List<RecordVO> toRecordVOs();

    /**
     * 将记录集合转换成指定类型的{@link List}
     * 
     * @return java.util.List
     * @throws ModelException
     */
    public List<Object> toPojos(Class<?> voClass) throws ModelException;

    /**
     * 移除一行数据
     * 
     * @param index
     */
    public void remove(int index);

    /**
     * 清空记录集，但不会清空字段设置
     * 
     */
    public void clear();

    /**
     * 增加一个字段
     * 
     * @param field
     */
    public IRecordSetVO addField(Field field) throws ModelException;

    /**
     * 获取字段
     * 
     * @param name
     * @return field
     */
    public Field getField(String name);

    /**
     * 获取全部字段
     * 
     * @return recordField
     */
    public List<Field> getFields();

    /**
     * 获取字段
     * 
     * @param index
     * @return field
     */
    public Field getField(int index);

    /**
     * 增加一个字段
     * 
     * @param name
     * @param dataType
     * @return RecordSetVO 当前对象
     * @throws ModelException
     */
    public IRecordSetVO addField(String name, Field.DataType dataType)
            throws ModelException;

    /**
     * 增加一个字段
     * 
     * @param index
     * @param field
     * @return RecordSetVO 当前对象
     * @throws ModelException
     */
    public IRecordSetVO addField(int index, Field field) throws ModelException;

    /**
     * 增加一个字段
     * 
     * @param index
     * @param name
     * @param dataType
     * @return RecordSetVO 当前对象
     * @throws ModelException
     */
    public IRecordSetVO addField(int index, String name, Field.DataType dataType)
            throws ModelException;

    /**
     * 移除一个字段
     * 
     * @param index
     */
    public IRecordSetVO removeField(int index) throws ModelException;

    /**
     * 移除一个字段
     * 
     * @param name
     */
    public IRecordSetVO removeField(String name) throws ModelException;

    /**
     * 移除所有字段
     * 
     */
    public void clearFields();

    /**
     * 获取记录集
     * 
     * @param fromIndex
     * @param toIndex
     * @return recordVOs
     */
    public List<RowVO> getSubData(int fromIndex, int toIndex);

    /**
     * 获取全部数据
     * 
     * @return recordVOs
     */
    public List<RowVO> getAllData();

    /**
     * 获取记录集
     * 
     * @param index
     * @return rowVo
     */
    public RowVO getRowVO(int index);

    /**
     * 记录的大小
     * 
     * @return The number of this code bits of data
     */
    public int size();

    /**
     * 是否为空
     * 
     * @return 如果为空返回true
     */
    public boolean isEmpty();

    /**
     * 创建索引字段
     * 
     * @param fieldNames
     *            不可变参数{@link String}
     *            keys的任意个数。可作为wath的参数,当keys为空时,所有的字段都要从新创建
     * @throws ModelException
     */
    public void createIndex(String... fieldNames) throws ModelException;

    /**
     * 创建索引字段
     * 
     * @param fieldIndexes
     *            不可变参数的索引。keys的任意个数。可作为wath的参数,当keys为空时,所有的字段都要从新创建
     * @throws ModelException
     */
    public void createIndex(int... fieldIndexes) throws ModelException;

    /**
     * 清除所有记录的方便查询的索引索引条目。
     */
    public void clearIndex();

    /**
     * 排序，升序或者降序(带字段名称)
     * @param type
     * @param fieldNames
     * @return IRecordSetVO
     * @throws ModelException
     */
    public IRecordSetVO sort(SORTTYPE type, String... fieldNames)
            throws ModelException;

    /**
     * 排序，升序或者降序(带下标)
     * @param type
     * @param fieldIndexes
     * @return IRecordSetVO
     * @throws ModelException
     */
    public IRecordSetVO sort(SORTTYPE type, int... fieldIndexes)
            throws ModelException;

    /**
     * @param fieldIndexes
     * @return IRecordSetVO
     * @throws ModelException
     */
    public IRecordSetVO distinct(int... fieldIndexes) throws ModelException;

    /**
     * @param fieldNames
     * @return IRecordSetVO
     * @throws ModelException
     */
    public IRecordSetVO distinct(String... fieldNames) throws ModelException;

    /**
     * 查询
     * 
     * @param compareValues
     *            查询的回条件列表
     * @return RecordSetVO 查询的成员列表
     * @throws ModelException
     */
    public IRecordSetVO query(List<CompareValue> compareValues)
            throws ModelException;

    /**
     * 找出第一个符合条件的记录
     * 
     * @param compareValues
     *            查询的条件
     * @return RowVO 查询结果
     * @throws ModelException
     */
    public RowVO find(List<CompareValue> compareValues) throws ModelException;

    /**
     * 查询
     * 
     * @param name
     *            字段名称
     * @param value
     *            字段匹配值
     * @return RecordSetVO 查询的成员列表
     * @throws ModelException
     */
    public IRecordSetVO query(String name, Object value) throws ModelException;

    /**
     * 找出第一个符合条件的记录
     * 
     * @param name
     *            字段名称
     * @param value
     *            字段匹配值
     *
     * @return RowVO 查询结果
     * @throws ModelException
     */
    public RowVO find(String name, Object value) throws ModelException;

    /**
     * 进行汇总
     * 
     * @param groupFields
     *            group字段组
     * @param sumFields
     *            被汇总字段组，对这些字段进行汇总
     * @return RecordSetVO
     * @throws ModelException
     */
    public IRecordSetVO sum(String[] groupFields, String... sumFields)
            throws ModelException;

    /**
     * 抛出子集
     * 
     * @param indexes
     *            索引字段
     * @return RecordSetVO
     * @throws ModelException
     */
    public IRecordSetVO sub(int... indexes) throws ModelException;

    /**
     * 抛出子集
     * 
     * @param names
     *            索引字段的名称
     * @return RecordSetVO
     * @throws ModelException
     */
    public IRecordSetVO sub(String... names) throws ModelException;

    /**
     * 汇总
     * 
     * @param fieldNames
     *            被汇总字段组，对这些字段进行汇总
     * @return IRecordSetVO
     * @throws ModelException
     */
    public IRecordSetVO sum(String... fieldNames) throws ModelException;

    /**
     * getFieldsSize
     * 
     * @return 字段数量
     */
    public int getFieldsSize();

    /**
     * 输出为xml文档
     * @return xml字符串
     */
    public StringBuilder toXml();

    /**
     * 输出为xml文档
     * @param spaceNum 每行的空格数
     * @return xml字符串
     */
    public StringBuilder toRichXml(int spaceNum);

    /**
     * 输出为xml文档
     * @return xml文档
     */
    public String toFullXml();
}
