/*
 * Produces the distinct key combinations of a record set, nested level by level: sub() builds a
 * result holding only the key fields, indexes the source on them and calls setData, which recurses
 * once per key.
 */
package open.model.group;

import java.util.ArrayList;
import java.util.List;

import open.model.Field;
import open.model.ModelException;
import open.model.RecordSetVO;
import open.model.RowVO;
import open.model.search.CompareValue;

public class Sub {
	private RecordSetVO rsvo = null;
	private Field[] groupKeys = null;

	public Sub(RecordSetVO rsvo, String... fieldNames) throws ModelException {
		this.rsvo = rsvo;
		if (fieldNames != null) {
			groupKeys = new Field[fieldNames.length];
			for (int i = 0; i < fieldNames.length; i++) {
				groupKeys[i] = rsvo.getField(fieldNames[i]);
				if (groupKeys[i] == null) {
					throw new ModelException("Without the field finding '" + fieldNames[i] + "'");
				}
			}
		}
	}

	public Sub(RecordSetVO rsvo, int... indexs) throws ModelException {
		this.rsvo = rsvo;
		if (indexs != null) {
			groupKeys = new Field[indexs.length];
			for (int i = 0; i < indexs.length; i++) {
				groupKeys[i] = rsvo.getField(indexs[i]);
				if (groupKeys[i] == null) {
					throw new ModelException("Without the field finding " + indexs[i]);
				}
			}
		}
	}

	/**
	 * index counts the leading keys already fixed. With group null it takes the distinct values of
	 * the first key. Otherwise, for each group row it queries source rows matching its first index
	 * keys and recurses on their distinct values over index+1 keys. Once every key is fixed, the
	 * rows go into target.
	 */
	private void setData(RecordSetVO target, RecordSetVO source, RecordSetVO group, String[] fieldNames, int index)
			throws ModelException {
		if (group == null) {
			// 【1】最顶级
			group = source.distinct(fieldNames[0]);//(0 field)
			setData(target, source, group, fieldNames, index + 1);//(1 field)
		} else if (index != fieldNames.length) {
			// 【2】【中间节点】2级一层往下压
			List<CompareValue> conds = new ArrayList<CompareValue>();
			for (int k = 0; k < group.size(); k++) {
				RowVO tvo = group.getRowVO(k);
				conds.clear();
				for (int i = 0; i < index; i++) {
					conds.add(new CompareValue(fieldNames[i], tvo.getValue(fieldNames[i])));
				}

				String[] fs = new String[index + 1];
				for (int i = 0; i < fs.length; i++) {
					fs[i] = fieldNames[i];
				}

				// Keys A, B over (a1,b1), (a2,b1), (a1,b2): distinct A gives a1 and a2; for a1 the
				// query yields two rows whose pairs (a1,b1) and (a1,b2) are added, then (a2,b1).
				RecordSetVO rvos = source.query(conds);

				setData(target, source, rvos.distinct(fs), fieldNames, index + 1);
			}
		} else {
			// 【3】【最底层】:放入所有数据的值
			target.add(group);
		}
	}

	public RecordSetVO sub() throws ModelException {
		if (groupKeys != null) {
			String[] fieldNames = new String[groupKeys.length];
			RecordSetVO rsvo2 = new RecordSetVO();
			for (int i = 0; i < groupKeys.length; i++) {
				Field f = groupKeys[i];
				fieldNames[i] = f.getName();
				rsvo2.addField(f);
			}
			rsvo.createIndex(fieldNames);
			setData(rsvo2, rsvo, null, fieldNames, 0);
			return rsvo2;
		}
		return null;
	}
}
