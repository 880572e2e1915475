/*
 * Insertion-sorts a RecordSetVO's rows in place by key fields resolved at construction, either
 * from field names or from column indexes.
 */
package open.model.sort;

import open.model.Field;
import open.model.RecordSetVO;
import open.model.RowVO;
import open.model.util.Compare;

public class InsertSort implements ISort {
	
	private RecordSetVO rsvo = null;
	private Field[] sortKeys = null;
	
	public InsertSort(RecordSetVO rsvo,String... fieldNames) {
		this.rsvo = rsvo;
    	if (fieldNames!=null) {
    		sortKeys = new Field[fieldNames.length];
        	for (int i=0;i<fieldNames.length;i++) {
        		sortKeys[i] = rsvo.getField(fieldNames[i]);
        	}
    	}
	}
	
	public InsertSort(RecordSetVO rsvo,int... indexs) {
		this.rsvo = rsvo;
    	if (indexs!=null) {
    		sortKeys = new Field[indexs.length];
        	for (int i=0;i<indexs.length;i++) {
        		sortKeys[i] = rsvo.getField(indexs[i]);
        	}
    	}
	}
	
	public Field[] getSortKeys() {
	  return this.sortKeys;
	}
	
	/**
	 * A compare result of zero counts as less, so in ascending order a row is placed ahead of
	 * earlier rows with equal keys.
	 */
	public boolean compareLess(RowVO rvo1,RowVO rvo2) {
		if (Compare.compare(rvo1,rvo2,this.sortKeys) <= 0) {
			return true;
		}else {
			return false;
		}
	}

	public void sort(boolean option) {
		if (this.sortKeys!=null) {
			RowVO rvo = null;
			int len = rsvo.size();
			for (int i=1;i<len;i++) {
				rvo = rsvo.getRowVO(i);
				int j = i-1;
				// XOR with option flips the test: false shifts while the row is less than or equal
				// to its predecessor, and true shifts while it is greater. For keys 3,1 ascending,
				// 3 moves to slot 1 and 1 lands in slot 0.
				if (compareLess(rvo,rsvo.getRowVO(j)) ^ option) {
					do {
						rsvo.set(j+1, rsvo.getRowVO(j));
						j--;
					}while(j>=0 && (compareLess(rvo, rsvo.getRowVO(j)) ^ option));
					rsvo.set(j+1, rvo);
				}
			}
		}
	}
	
}
