/*
 * Keeps a sorted list of row positions for a RecordSetVO, ordered ascending by a list of key
 * fields, so rows can be looked up by binary search while the data itself is never reordered. The
 * constructors turn deduplicated field names or column positions into Field objects and then call
 * sort. sort fills indexSort with 0..size-1 and quicksorts it with Compare.compare on the rows
 * those positions point to. find and query match conditions against a leading run of sort keys,
 * binary-search for one matching slot, widen it to the whole run of equal rows, then filter that
 * run by any remaining conditions. add, set and remove only edit indexSort, so they rely on the
 * caller making the same row change in the shared RecordSetVO.
 */
package open.model.index;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import open.model.Field;
import open.model.ModelException;
import open.model.RecordSetVO;
import open.model.RowVO;
import open.model.search.CompareValue;
import open.model.util.Compare;
import open.xml.XmlWriter;

/**
 * 索引字段排序类<br>
 * 排序规则：由小到大，由前到后<br>
 * Object类型应当指定相同类型<br>
 * 不要在需要频繁修改或新增数据的RecordSetVO上创建<br>
 * 一般应当在查询结果集使用
 */
public class IndexSort implements Serializable {

    /**
     * Ordered key fields, deduplicated by name when built; contain and canUseIndex only ever match
     * against a leading prefix of this array.
     */
    private Field[] sortKeys = null;// 索引字段
    /**
     * The indexed record set; indexSort holds positions into it, and this class only reads its
     * rows.
     */
    private RecordSetVO rsvo = null;// 数据
    /**
     * Row positions of rsvo ordered so that their rows ascend by sortKeys; entry k is the position
     * of the k-th smallest row.
     */
    private List<Integer> indexSort = null;// 索引ID

    /**
     * 判断当前索引是否满足输入索引的有效范围,只判断头部索引
     * 
     * @param is
     * @return true 当前索引满足输入的索引 false 当前索引不满足输入索引
     */
    public boolean contain(IndexSort is) {
	// 如果是另外一个表格的索引则直接错误
	if (is.rsvo != this.rsvo) {
	    // An index over a different record set, compared by reference, cannot answer lookups on
	    // this one.
	    return false;
	}
	// 当前索引路线必须大于等于输入的索引路线
	if (this.sortKeys.length >= is.sortKeys.length) {
	    // Prefix match by name: keys [a,b,c] contain [a,b] but not [b] or [a,c].
	    for (int i = 0; i < is.sortKeys.length; i++) {
		if (!this.sortKeys[i].getName().equals(is.sortKeys[i].getName())) {
		    return false;
		}
	    }
	    return true;
	}
	return false;
    }

    /**
     * 剔除重复字段
     * 
     * @param fieldNames
     *            字段名的数组
     * @return 剔除重复字段后的字段名数组
     */
    private String[] getKeys(String... fieldNames) {
	// Keeps the first occurrence of each name in input order, so [a,b,a,c] becomes [a,b,c].
	List<String> keys = new ArrayList<String>();
	for (int i = 0; i < fieldNames.length; i++) {
	    boolean flag = true;
	    for (String k : keys) {
		if (k.equals(fieldNames[i])) {
		    flag = false;
		    break;
		}
	    }
	    if (flag) {
		keys.add(fieldNames[i]);
	    }
	}
	String[] fields = new String[keys.size()];
	for (int i = 0; i < keys.size(); i++) {
	    String k = keys.get(i);
	    fields[i] = k;
	}
	return fields;
    }

    /**
     * 判断当前索引是否满足输入字段的有效范围,只判断头部索引
     * 
     * @param fieldNames
     * @return true 当前索引满足输入的字段 false 当前索引不满足输入字段
     */
    public boolean contain(String... fieldNames) {
	// Duplicates are removed before the prefix check, so (a,a) is tested as (a).
	String[] fields = this.getKeys(fieldNames);
	// 当前索引路线必须大于等于输入的索引路线
	if (this.sortKeys.length >= fields.length) {
	    for (int i = 0; i < fields.length; i++) {
		if (!this.sortKeys[i].getName().equals(fields[i])) {
		    return false;
		}
	    }
	    return true;
	}
	return false;
    }

    /**
     * 剔除重复字段
     * 
     * @param indexs
     *            字段序号的数组
     * @return 剔除重复字段后的字段序号数组
     */
    private int[] getIndexs(int... indexs) {
	// Same first-occurrence dedup as getKeys; the Integer is unboxed for the comparison, so values
	// rather than references are compared.
	List<Integer> keys = new ArrayList<Integer>();
	for (int i = 0; i < indexs.length; i++) {
	    boolean flag = true;
	    for (Integer k : keys) {
		if (k == indexs[i]) {
		    flag = false;
		    break;
		}
	    }
	    if (flag) {
		keys.add(indexs[i]);
	    }
	}
	int[] fields = new int[keys.size()];
	for (int i = 0; i < keys.size(); i++) {
	    Integer k = keys.get(i);
	    fields[i] = k;
	}
	return fields;
    }

    /**
     * 判断当前索引是否满足输入字段的有效范围,只判断头部索引
     * 
     * @param indexs
     * @return true 当前索引满足输入的字段 false 当前索引不满足输入字段
     */
    public boolean contain(int... indexs) {
	// 当前索引路线必须大于等于输入的索引路线
	if (this.sortKeys.length >= indexs.length) {
	    // Column positions are turned into names through rsvo, so the check is by field name, as
	    // in the other overloads.
	    int[] fields = this.getIndexs(indexs);
	    for (int i = 0; i < fields.length; i++) {
		if (!this.sortKeys[i].getName().equals(
			this.rsvo.getField(fields[i]).getName())) {
		    return false;
		}
	    }
	    return true;
	}
	return false;
    }

    /**
     * 创建索引排序字段
     * 
     * @param rsvo
     *            要排序的数据
     * @param fieldNames
     *            排序字段
     * @throws ModelException
     *             索引建立失败
     */
    public IndexSort(RecordSetVO rsvo, String... fieldNames)
	    throws ModelException {
	// A null fieldNames leaves sortKeys null, and sort then throws ModelException.
	this.rsvo = rsvo;
	if (fieldNames != null) {
	    // 剔除重复排序字段
	    String[] fields = this.getKeys(fieldNames);
	    this.sortKeys = new Field[fields.length];
	    for (int i = 0; i < fields.length; i++) {
		// Each key is resolved to rsvo's own Field object, which canUseIndex later matches by
		// identity.
		this.sortKeys[i] = rsvo.getField(fields[i]);
	    }
	}
	// 建立索引排序
	this.sort();
    }

    /**
     * @return the indexSort
     */
    public List<Integer> getIndexSort() {
	return indexSort;
    }
    
    /**
     * 创建索引排序字段
     * 
     * @param rsvo
     *            要排序的数据
     * @param indexs
     *            排序字段
     * @throws ModelException
     *             索引建立失败
     */
    public IndexSort(RecordSetVO rsvo, int... indexs) throws ModelException {
	// Same flow as the name constructor, except keys are resolved from column positions.
	this.rsvo = rsvo;
	if (indexs != null) {
	    // 剔除重复排序字段
	    int[] fields = this.getIndexs(indexs);
	    this.sortKeys = new Field[fields.length];
	    for (int i = 0; i < fields.length; i++) {
		this.sortKeys[i] = rsvo.getField(fields[i]);
	    }
	}
	// 建立索引排序
	this.sort();
    }

    /**
     * 从数据中剔除某个字段<br>
     * 当所有的排序字段都删除时，不设置索引<br>
     * 警告：<br>
     * 数据中的行数据也要改变
     * 
     * @param name
     *            剔除的字段
     * @return true 该字段是唯一的排序字段
     * @throws ModelException
     */
    public boolean removeField(String name) throws ModelException {
	// 判断是否包含该索引
	boolean flag = false;
	// Returns true and changes nothing when name is the only key, leaving the caller to drop the
	// whole index. Otherwise the key is removed and the index resorted. It also returns false when
	// name is not a key.
	for (Field f : this.sortKeys) {
	    if (f.getName().equals(name)) {
		flag = true;
		break;
	    }
	}
	if (flag) {
	    // 只有一个索引则返回TRUE
	    if (sortKeys.length == 1) {
		return true;
	    }
	    // 剔除索引
	    Field[] sortKeys = new Field[this.sortKeys.length - 1];
	    int j = 0;
	    for (int i = 0; i < this.sortKeys.length; i++) {
		if (!this.sortKeys[i].getName().equals(name)) {
		    sortKeys[j] = this.sortKeys[i];
		    j++;
		}
	    }
	    // 重新赋值
	    this.sortKeys = sortKeys;
	    // 重新排序
	    this.sort();
	}
	// false also covers a name that is not a key, in which case nothing changes.
	return false;
    }

    /**
     * 剔除不需要用上索引的字段 <br>
     * 按排序字段顺序取出条件中包含的字段，遇到条件中没有的排序字段即停止
     * 
     * @param conds
     * @return 可以使用的索引字段，条件为空时返回null
     */
    public Field[] canUseIndex(List<CompareValue> conds) {
	// Walks the sort keys in order and collects each one that some condition names. It stops at
	// the first key no condition names, or once every condition is matched. For keys [a,b,c],
	// conditions on a and c give [a], and conditions on b alone give [].
	List<Field> indexs = new ArrayList<Field>();
	for (Field f : this.sortKeys) {
	    boolean flag = true;
	    for (CompareValue cv : conds) {
		// Identity match against the Field rsvo returns for the condition's name, which works
		// because sortKeys came from the same rsvo.
		if (f == this.rsvo.getField(cv.getFieldName())) {
		    // 排除不用的字段.
		    indexs.add(f);
		    flag = false;
		    break;
		}
	    }
	    if (indexs.size() == conds.size() || flag) {
		// 提前退出
		break;
	    }
	}
	// An empty condition list yields null rather than an empty array.
	if (conds.size() > 0) {
	    return indexs.toArray(new Field[] {});
	}
	return null;
    }

    /**
     * @return the sortKeys
     */
    public Field[] getSortKeys() {
	return sortKeys;
    }

    /**
     * 
     * 建立索引排序
     * 
     * @throws ModelException
     */
    private void sort() throws ModelException {
	if (sortKeys != null) {
	    // Starts as the identity order 0..n-1 and is sorted in place; row objects are only read.
	    indexSort = new ArrayList<Integer>(rsvo.size());
	    int len = this.rsvo.size();
	    for (int i = 0; i < len; i++) {
		indexSort.add(i);
	    }
	    // 快速排序
	    quickSortRowVO(0, rsvo.size() - 1);
	} else {
	    // A null sortKeys means no key was given to either constructor.
	    throw new ModelException("Establish index failure");
	}
    }

    /**
     * 快速排序数据
     * 
     * @param low
     *            开始数据
     * @param high
     *            结束数据
     */
    private void quickSortRowVO(int low, int high) {
	// Recursive quicksort over indexSort[low..high]; each partition puts one pivot in its final
	// slot and recurses on both sides.
	if (low < high) {
	    int pivotpos = partitionRowVO(low, high);
	    quickSortRowVO(low, pivotpos - 1);
	    quickSortRowVO(pivotpos + 1, high);
	}
    }

    /**
     * 快速排序数据
     * 
     * @param i
     *            开始数据
     * @param j
     *            结束数据
     * @return
     */
    private int partitionRowVO(int i, int j) {
	// 第一个值作为中枢
	int pivotIndex = indexSort.get(i);
	// Hole-filling partition: the pivot's slot is the first hole. A smaller row found from the
	// right fills it, then a row no smaller than the pivot found from the left fills the
	// right-hand hole. When i meets j, the pivot goes there. Rows equal to the pivot end up on its
	// right.
	RowVO pivot = rsvo.getRowVO(pivotIndex);
	while (i < j) {
	    // 从后向前比较
	    while (i < j
		    && Compare.compare(rsvo.getRowVO(indexSort.get(j)), pivot,
			    sortKeys) >= 0) {
		j--;
	    }
	    if (i < j) {
		indexSort.set(i, indexSort.get(j));
		i++;
	    }
	    // 从前往后比较
	    while (i < j
		    && Compare.compare(rsvo.getRowVO(indexSort.get(i)), pivot,
			    sortKeys) < 0) {
		i++;
	    }
	    if (i < j) {
		indexSort.set(j, indexSort.get(i));
		j--;
	    }
	}
	// 中枢数据到位
	indexSort.set(i, pivotIndex);
	return i;
    }

    /**
     * 查找数据<br>
     * 包含所有的输入的条件，其他的去除
     * 
     * @param conds
     *            比较条件
     * @return RowVO数据<br>
     *         如果没有得到则返回空
     */
    public RowVO find(List<CompareValue> conds) {
	// Returns null for no data or no conditions; an empty condition list also ends here, because
	// canUseIndex returns null for it.
	if (rsvo == null || rsvo.isEmpty() || conds == null) {
	    return null;
	}
	RowVO rvo = null;
	// 取得索引范围
	Field[] keys = this.canUseIndex(conds);
	// Every condition maps onto a key prefix, so one binary search answers it; for example keys
	// [a,b] with conditions b=2, a=1.
	if (keys.length == conds.size()) {
	    // Values are rearranged into key order, since the condition list may be in any order.
	    Object[] objects = new Object[conds.size()];
	    for (int i = 0; i < keys.length; i++) {
		// 得到数据类型
		Field field = keys[i];
		// 对应相应的列数据
		for (CompareValue cv : conds) {
		    if (field.getName().equals(cv.getFieldName())) {
			objects[i] = cv.getValue();
			break;
		    }
		}
	    }
	    // 查找数据
	    int index = find(keys, objects, 0, rsvo.size() - 1);
	    if (index == -1) {
		return null;
	    } else {
		rvo = rsvo.getRowVO(indexSort.get(index));
	    }
	} else {
	    // 取得索引范围
	    String range = queryRange(keys, conds);
	    if (range != null) {
		// 变成数字
		String[] r = range.split(",");
		// queryRange encodes the range as "min,max", for example "3,7".
		int min = Integer.parseInt(r[0]);
		int max = Integer.parseInt(r[1]);
		List<CompareValue> notKeyConds = new ArrayList<CompareValue>();
		notKeyConds.addAll(conds);
		// 去除条件中使用过索引的字段,找到不使用索引的字段和对应值
		for (Field f : keys) {
		    for (CompareValue cv : notKeyConds) {
			if (f.getName().equals(cv.getFieldName())) {
			    // Breaking right after remove means the for-each iterator is never advanced over
			    // the list it just changed.
			    notKeyConds.remove(cv);
			    // 进入下一个循环
			    break;
			}
		    }
		}
		Field[] notkeys = new Field[notKeyConds.size()];
		Object[] objects = new Object[notKeyConds.size()];
		for (int i = 0; i < notKeyConds.size(); i++) {
		    notkeys[i] = this.rsvo.getField(notKeyConds.get(i)
			    .getFieldName());
		    objects[i] = notKeyConds.get(i).getValue();
		}
		for (int i = min; i <= max; i++) {
		    if (Compare.compare(rsvo.getRowVO(indexSort.get(i)),
			    notkeys, objects) == 0) {
			rvo = rsvo.getRowVO(indexSort.get(i));
			break;
		    }
		}
	    }
	}
	return rvo;
    }

    /**
     * 查询数据 调用请按照从左到右录入条件<br>
     * 输入的所有条件必须满足,其他的去除
     * 
     * @param objects
     *            比较条件
     * @return RowVO数据<br>
     *         如果没有得到则返回空
     */
    public RowVO find(Object... objects) {
	if (rsvo == null || rsvo.isEmpty() || objects == null) {
	    return null;
	}
	// Pairs the first min(key count, value count) values with keys in order, so keys [a,b] and
	// values (1,2,3) give a=1, b=2.
	int max = (this.sortKeys.length > objects.length) ? objects.length
		: this.sortKeys.length;
	List<CompareValue> conds = new ArrayList<CompareValue>();
	// 按照输入顺序读取排序字段
	for (int i = 0; i < max; i++) {
	    conds.add(new CompareValue(sortKeys[i].getName(), objects[i]));
	}
	// 调用LIST代码进行查询
	return find(conds);
    }

    /**
     * 折半查找数据，完全等待数据和末期模糊数据<br>
     * 当数据中存在多个结果时，只返回一个结果<br>
     * 输入值顺序与数据字段中的排序字段顺序有关
     * 
     * @param keys
     *            比较字段
     * @param conds
     *            比较条件
     * @param start
     *            开始位置
     * @param end
     *            结束位置
     * @return
     */
    private int find(Field[] keys, Object[] conds, int start, int end) {
	// 缩小至一个数据
	if (start == end) {
	    // The one- and two-element base cases matter because the midpoint stays in both halves:
	    // start=4, end=5 gives index=4 and would call find(4,5) again forever.
	    if (Compare.compare(rsvo.getRowVO(indexSort.get(start)), keys,
		    conds) == 0) {
		return start;
	    } else {
		return -1;
	    }
	    // 缩小到2个数据
	} else if (start + 1 == end) {
	    if (Compare.compare(rsvo.getRowVO(indexSort.get(start)), keys,
		    conds) == 0) {
		return start;
	    } else if (Compare.compare(rsvo.getRowVO(indexSort.get(end)), keys,
		    conds) == 0) {
		return end;
	    } else {
		return -1;
	    }
	    // 没有缩小至1个直接返回
	} else if (start > end) {
	    return -1;
	} else {
	    // The midpoint is kept in the next range, so a range shrinks to at most about half each
	    // step and ends in a base case.
	    int index = (end + start) / 2;
	    int flag = Compare.compare(rsvo.getRowVO(indexSort.get(index)),
		    keys, conds);
	    // 找到数据
	    if (flag == 0) {
		return index;
		// 没有找到继续找
	    } else if (flag == 1) {
		return find(keys, conds, start, index);
	    } else {
		return find(keys, conds, index, end);
	    }
	}
    }

    /**
     * 查询数据<br>
     * 输入的所有条件必须满足,其他的去除
     * 
     * @param conds
     *            查询条件
     * @return RecordSetVO 查询结果<br>
     *         如果查询不到则返回空
     */
    public RecordSetVO query(List<CompareValue> conds) {
	if (rsvo == null || rsvo.isEmpty() || conds == null) {
	    return null;
	}
	// canUseIndex chooses the leading keys for the binary search, and query(Field[], List) filters
	// by the rest.
	return query(this.canUseIndex(conds), conds);
    }

    /**
     * 查询对应数据范围,排除不必要的字段<br>
     * 这个屏蔽字段得包括所有的排除字段
     * 
     * @param fields
     * @param conds
     * @return
     */
    private RecordSetVO query(Field[] fields, List<CompareValue> conds) {
	// 取得索引范围
	String range = queryRange(fields, conds);
	if (range != null) {
	    // 变成数字
	    String[] r = range.split(",");
	    int min = Integer.parseInt(r[0]);
	    int max = Integer.parseInt(r[1]);
	    // 取得数据
	    RecordSetVO rtn = new RecordSetVO(rsvo.getFields());
	    // 全部使用索引字段
	    if (fields.length == conds.size()) {
		for (int i = min; i <= max; i++) {
		    rtn.add(rsvo.getRowVO(indexSort.get(i)));
		}
	    } else {
		List<CompareValue> notKeyConds = new ArrayList<CompareValue>();
		notKeyConds.addAll(conds);
		// 去除条件中使用过索引的字段,找到不使用索引的字段和对应值
		for (Field f : fields) {
		    for (CompareValue cv : notKeyConds) {
			if (f.getName().equals(cv.getFieldName())) {
			    notKeyConds.remove(cv);
			    // 进入下一个循环
			    break;
			}
		    }
		}
		Field[] notkeys = new Field[notKeyConds.size()];
		Object[] objects = new Object[notKeyConds.size()];
		for (int i = 0; i < notKeyConds.size(); i++) {
		    notkeys[i] = this.rsvo.getField(notKeyConds.get(i)
			    .getFieldName());
		    objects[i] = notKeyConds.get(i).getValue();
		}
		// Rows in the key range are kept only if they also equal the non-key condition values.
		for (int i = min; i <= max; i++) {
		    if (Compare.compare(rsvo.getRowVO(indexSort.get(i)),
			    notkeys, objects) == 0) {
			rtn.add(rsvo.getRowVO(indexSort.get(i)));
		    }
		}
	    }
	    // An empty result is reported as null, the same as no match.
	    if (rtn.isEmpty()) {
		return null;
	    } else {
		return rtn;
	    }
	}
	return null;
    }

    /**
     * 查询数据<br>
     * 调用请按照从左到右录入条件<br>
     * 输入的所有条件必须满足,其他的去除<br>
     * 警告：不能通过有效字段得到数据
     * 
     * @param objects
     *            比较条件
     * @return RecordSetVO 查询结果<br>
     *         如果查询不到则返回空
     */
    public RecordSetVO query(Object... objects) {
	if (rsvo == null || rsvo.isEmpty() || objects == null) {
	    return null;
	}
	// Same key pairing as find(Object...): extra values beyond the key count are ignored.
	int max = (this.sortKeys.length > objects.length) ? objects.length
		: this.sortKeys.length;
	List<CompareValue> conds = new ArrayList<CompareValue>();
	// 按照输入顺序读取排序字段
	for (int i = 0; i < max; i++) {
	    conds.add(new CompareValue(sortKeys[i].getName(), objects[i]));
	}
	return query(conds);
    }

    /**
     * 取得查询结果的排序对应的范围<br>
     * 
     * @param keys
     * @param conds
     * @return String 以","分隔的min,max
     */
    private String queryRange(Field[] keys, List<CompareValue> conds) {
	if (rsvo == null || rsvo.isEmpty() || conds == null) {
	    return null;
	}
	// 对应比较条件
	Object[] objects = new Object[keys.length];
	// 得到数据类型
	for (int i = 0; i < keys.length; i++) {
	    // 对应相应的列数据
	    for (int j = 0; j < conds.size(); j++) {
		if (keys[i].getName().equals(conds.get(j).getFieldName())) {
		    objects[i] = conds.get(j).getValue();
		    // 进入下一个循环
		    break;
		}
	    }
	}
	// 查找数据
	int index = find(keys, objects, 0, rsvo.size() - 1);
	// 模糊查找的数据
	if (index == -1) {
	    return null;
	} else {
	    int min = index;
	    int max = index;
	    // 往前找数据
	    for (int i = index - 1; i >= 0; i--) {
		if (Compare.compare(rsvo.getRowVO(indexSort.get(i)), keys,
			objects) == 0) {
		    // 还跟原来的数据一样
		    min = i;
		} else {
		    break;
		}
	    }
	    // 往后找数据
	    for (int i = index + 1; i < rsvo.size(); i++) {
		if (Compare.compare(rsvo.getRowVO(indexSort.get(i)), keys,
			objects) == 0) {
		    // 还跟原来的数据一样
		    max = i;
		} else {
		    break;
		}
	    }
	    // Encoded as "min,max" and split again by find and query.
	    return new StringBuilder(String.valueOf(min)).append(",").append(
		    max).toString();
	}
    }

    /**
     * 清除所有的数据
     */
    public void clearData() {
	// Only the positions are cleared; sortKeys and rsvo stay.
	this.indexSort.clear();
    }

    /**
     * 从索引中移除某个起始点位<br>
     * 大于该点位的索引ID依次减一
     * 
     * @param index
     *            要删除的起始点
     */
    public void remove(int index) {
	// 删除指定项
	indexSort.remove(new Integer(index));
	// remove(Object) deletes the entry holding row position index, not the slot at index; later
	// positions then shift down to follow the rows. For example, [2,0,3,1] after remove(1) becomes
	// [2,0,3] and then [1,0,2].
	for (int i = 0; i < indexSort.size(); i++) {
	    int id = indexSort.get(i);
	    if (id > index) {
		indexSort.set(i, --id);
	    }
	}
    }

    /**
     * 增加一行数据<br>
     * 根据索引判断是否放在指定位置前面<br>
     * 当索引为-1时则存放在最后
     * 
     * @param index
     *            存放在指定位置前面
     * @param rvo
     *            比较数据
     */
    public void add(int index, RowVO rvo) {
	// Positions at or after index move up one to make room for a row inserted there. A negative
	// index means appended, and the new position becomes rsvo.size()-1, which counts the row as
	// already in rsvo.
	if (index >= 0) {
	    // 所有的索引重放<br>
	    for (int i = 0; i < indexSort.size(); i++) {
		int id = indexSort.get(i);
		if (id >= index) {
		    indexSort.set(i, id + 1);
		}
	    }
	} else {
	    // 存在最后
	    index = this.rsvo.size() - 1;
	}
	// 新的索引ID
	Integer id = new Integer(index);
	// 查找存放位置
	index = query(rvo);
	// query returns the first slot whose row is not smaller than rvo, or one past the end;
	// inserting there keeps the order. A result of -1 (empty index) appends.
	if (index >= 0) {
	    // 加载到索引的前面
	    indexSort.add(index, id);
	} else {
	    // 加载到索引的最后
	    indexSort.add(id);
	}
    }

    /**
     * 更改相应的数据，并重新排序
     * 
     * @param index
     *            更改的序列
     * @param rvo
     *            更改的值
     */
    public void set(int index, RowVO rvo) {
	// Removes the entry by value, not by slot, then reinserts it where rvo's key values now
	// belong; rvo must carry the new values.
	Integer id = new Integer(index);
	// 剔除原始索引
	indexSort.remove(id);
	// 查找存放位置
	index = query(rvo);
	if (index >= 0) {
	    // 加载到索引的前面
	    indexSort.add(index, id);
	} else {
	    // 加载到索引的最后
	    indexSort.add(id);
	}
    }

    /**
     * 查找应有索引的位置
     * 
     * @param rvo
     *            查找的对应行数据
     * @return 返回得到的位置
     */
    private int query(RowVO rvo) {
	// 查找条件
	Object[] conds = new Object[this.sortKeys.length];
	// 得到条件
	for (int i = 0; i < this.sortKeys.length; i++) {
	    // Collects rvo's values for every key in key order, to match sortKeys in the search.
	    conds[i] = rvo.getValue(sortKeys[i].getName());
	}
	// 折半查找
	return query(conds, 0, indexSort.size() - 1);
    }

    /**
     * 折半查找数据,只管数据大小<br>
     * 
     * @param conds
     *            比较项
     * @param start
     *            开始点
     * @param end
     *            结束点
     * @return 结果
     */
    private int query(Object[] conds, int start, int end) {
	// 缩小至一个数据
	if (start == end) {
	    // Lower-bound search: the base cases return the first slot whose row is at least conds, or
	    // end+1. With rows keyed 1,3,5 and conds 4: index 1 (3<4) leads to query(1,2), where 3<4
	    // and 5>=4, giving 2.
	    if (Compare
		    .compare(rsvo.getRowVO(indexSort.get(start)), sortKeys,
			    conds) >= 0) {
		return start;
	    } else {
		return end + 1;
	    }
	    // 缩小到2个数据
	} else if (start + 1 == end) {
	    if (Compare
		    .compare(rsvo.getRowVO(indexSort.get(start)), sortKeys,
			    conds) >= 0) {
		return start;
	    } else if (Compare.compare(rsvo.getRowVO(indexSort.get(end)),
		    sortKeys, conds) < 0) {
		return end + 1;
	    } else {
		return end;
	    }
	    // 没有缩小至1个直接返回
	} else if (start > end) {
	    // Only reached from an empty index (start 0, end -1), and callers treat -1 as append.
	    return -1;
	} else {
	    int index = (end + start) / 2;
	    int flag = Compare.compare(rsvo.getRowVO(indexSort.get(index)),
		    sortKeys, conds);
	    // 找到数据
	    if (flag == 0) {
		return index;
		// 没有找到继续找
	    } else if (flag == 1) {
		return query(conds, start, index);
	    } else {
		return query(conds, index, end);
	    }
	}
    }

    /***********************************************************************************************
     * 原数据更改时调用<br>
     * 如果对应的索引发生了变化，则重新设置索引
     * 
     * @param index
     *            重新排序的位置
     * @param rvo
     *            重新插入的数据
     * @param field
     *            值经过改变的字段
     */
    public void set(int index, RowVO rvo, Field field) {
	// Resorts only when the changed field is a sort key, matched by identity; a change to any
	// other field leaves the order valid.
	for (Field f : this.sortKeys) {
	    if (f == field) {
		this.set(index, rvo);
		break;
	    }
	}
    }

    /**
     * 以字符串形式呈现索引
     */
    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder("indexSort keys:{");
	// 取得所有的索引数据
	for (Field f : this.sortKeys) {
	    sb.append(f.toString()).append(",");
	}
	// Drops the comma after the last key before the closing brace and position list.
	sb.deleteCharAt(sb.length() - 1);
	sb.append("}").append(this.indexSort);
	return sb.toString();
    }

    /***********************************************************************************************
     * 以XML格式呈现数据
     * 
     * @return 得到XML格式数据
     */
    public StringBuilder toXml() {
	if (this.sortKeys != null) {
	    // Emits one s element: attribute s holds the key count and f0..fN-1 the XML-formatted
	    // names. Keys [id,name] give <s s="2" f0="id" f1="name"/>.
	    StringBuilder sb = new StringBuilder("<s s=\"").append(
		    this.sortKeys.length).append("\"");
	    int i = 0;
	    for (Field field : this.sortKeys) {
		try {
		    sb.append(" f").append(i).append("=\"").append(
			    XmlWriter.format(field.getName(), Field
				    .getUnicode())).append("\"");
		} catch (Exception e) {
		    // A name that fails to format is skipped, but i still advances, so attribute numbers
		    // stay tied to key positions.
		    e.printStackTrace();
		}
		i++;
	    }
	    sb.append("/>");
	    return sb;
	} else {
	    // An index without keys renders with count 0.
	    return new StringBuilder("<s s=\"0\"/>");
	}
    }

    /**
     * 以XML格式呈现数据
     * 
     * @param spaceNum
     *            缩进数量
     * @return
     */
    public StringBuilder toRichXml(int spaceNum) {
	StringBuilder sb = new StringBuilder();
	// Four spaces per indent level go in front of the toXml output.
	while (spaceNum > 0) {
	    sb.append("    ");
	    spaceNum--;
	}
	sb.append(this.toXml());
	return sb;
    }
}
