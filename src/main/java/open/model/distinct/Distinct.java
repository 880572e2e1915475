/*
 * Builds a record set holding the first row seen for each distinct combination of key field
 * values. Both overloads create an empty result with only the key fields, index it on those keys,
 * then scan the source in order and add a row only when isOnly finds no kept row with the same key
 * values.
 */
package open.model.distinct;

import java.util.ArrayList;
import java.util.List;

import open.model.Field;
import open.model.ModelException;
import open.model.RecordSetVO;
import open.model.RowVO;
import open.model.search.CompareValue;

public class Distinct {
	private RecordSetVO rsvo = null;

	public Distinct(RecordSetVO rsvo) {
		this.rsvo = rsvo;
	}

	/**
	 * True when no kept row has equal values on every key field, so later duplicates are skipped:
	 * keys [A] over rows a1, a2, a1 keep a1 and a2.
	 */
	private boolean isOnly(RecordSetVO onlyRowVOs, RowVO rvo, Field[] groupFields) {
		List<CompareValue> conds = new ArrayList<CompareValue>();
		for (Field f : groupFields) {
			conds.add(new CompareValue(f.getName(), rvo.getValue(f.getName())));
		}
		RowVO trv = onlyRowVOs.find(conds);
		if (trv != null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * A null name array returns null rather than an empty set.
	 */
	public RecordSetVO distinct(String... fieldNames) throws ModelException {
		Field[] groupKeys = null;
		if (fieldNames != null) {
			groupKeys = new Field[fieldNames.length];

			RecordSetVO onlyRowVOs = new RecordSetVO();//存放不重复
			for (int i = 0; i < fieldNames.length; i++) {
				groupKeys[i] = rsvo.getField(fieldNames[i]);
				onlyRowVOs.addField(groupKeys[i]);
			}
			onlyRowVOs.createIndex(fieldNames);

			int len = rsvo.size();
			for (int i = 0; i < len; i++) {
				RowVO rvo = rsvo.getRowVO(i);
				if (isOnly(onlyRowVOs, rvo, groupKeys)) {
					onlyRowVOs.add(rvo);
				}
			}
			return onlyRowVOs;
		}
		return null;
	}

	/**
	 * Same scan, but keys come by column position and their names are looked up for the index.
	 */
	public RecordSetVO distinct(int... indexs) throws ModelException {
		Field[] groupKeys = null;
		if (indexs != null) {
			groupKeys = new Field[indexs.length];

			String[] fieldNames = new String[indexs.length];
			RecordSetVO onlyRowVOs = new RecordSetVO();//存放不重复
			for (int i = 0; i < indexs.length; i++) {
				groupKeys[i] = rsvo.getField(indexs[i]);
				fieldNames[i] = groupKeys[i].getName();
				onlyRowVOs.addField(groupKeys[i]);

			}
			onlyRowVOs.createIndex(fieldNames);

			int len = rsvo.size();
			for (int i = 0; i < len; i++) {
				RowVO rvo = rsvo.getRowVO(i);
				if (isOnly(onlyRowVOs, rvo, groupKeys)) {
					onlyRowVOs.add(rvo);
				}
			}
			return onlyRowVOs;
		}
		return null;
	}

}
