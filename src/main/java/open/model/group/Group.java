/*
 * Reorders a record set so that rows sharing the same key values sit together, with the groups in
 * order of first appearance. Constructors resolve the keys by name or position and throw
 * ModelException when one is missing; group() then builds the result.
 */
package open.model.group;

import java.util.ArrayList;
import java.util.List;

import open.model.Field;
import open.model.ModelException;
import open.model.RecordSetVO;
import open.model.RowVO;
import open.model.search.CompareValue;

public class Group {
	private RecordSetVO rsvo = null;
	private Field[] groupKeys = null;

	public Group(RecordSetVO rsvo, String... fieldNames) throws ModelException {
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

	public Group(RecordSetVO rsvo, int... indexs) throws ModelException {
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
	 * True when the result has no row matching all conditions yet, meaning this key combination
	 * has not been grouped.
	 */
	private boolean isOnly(RecordSetVO onlyRowVOs, RowVO rvo, List<CompareValue> conds) {
		RowVO trv = onlyRowVOs.find(conds);
		if (trv != null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Example with keys [A] over (a1,x), (a2,y), (a1,z): the first row queries and appends both a1
	 * rows, the second appends (a2,y), the third is skipped, giving (a1,x), (a1,z), (a2,y). Null
	 * keys return null.
	 */
	public RecordSetVO group() throws ModelException {
		if (groupKeys != null) {
			RecordSetVO rsvo2 = new RecordSetVO(rsvo.getFields());//分组
			String[] fieldNames = new String[groupKeys.length];

			for (int j = 0; j < groupKeys.length; j++) {
				fieldNames[j] = groupKeys[j].getName();
			}

			rsvo2.createIndex(fieldNames);

			int len = rsvo.size();
			List<CompareValue> conds = new ArrayList<CompareValue>();
			for (int i = 0; i < len; i++) {
				RowVO rvo = rsvo.getRowVO(i);
				// A single condition list is reused, rebuilt from each row's key values.
				conds.clear();
				for (int j = 0; j < groupKeys.length; j++) {
					String name = groupKeys[j].getName();
					conds.add(new CompareValue(name, rvo.getValue(name)));
				}
				if (isOnly(rsvo2, rvo, conds)) {
					RecordSetVO rlt = rsvo.query(conds);
					if (rlt != null) {
						rsvo2.add(rlt);
					}
				}
			}

			return rsvo2;
		}
		return null;
	}

}
