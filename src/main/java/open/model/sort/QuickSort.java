package open.model.sort;

import open.model.Field;
import open.model.RecordSetVO;
import open.model.RowVO;
import open.model.util.Compare;

/**
 * Sorts the rows of a RecordSetVO in place by the sort key fields, compared in key order.
 */
public class QuickSort implements ISort {
	
	private RecordSetVO rsvo = null;
	private Field[] sortKeys = null;
	
	public QuickSort(RecordSetVO rsvo,String... fieldNames) {
		this.rsvo = rsvo;
    	if (fieldNames!=null) {
    		sortKeys = new Field[fieldNames.length];
        	for (int i=0;i<fieldNames.length;i++) {
        		sortKeys[i] = rsvo.getField(fieldNames[i]);
        	}
    	}
	}
	
	public QuickSort(RecordSetVO rsvo,int... indexs) {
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
	
	private boolean option;	//true为倒序
	
	public void sort(boolean option) {
		this.option = option;
		if (this.sortKeys!=null) {
			quickSort(0,rsvo.size()-1);
		}
	}

	private void quickSort(int low,int high) {
		if (low<high) {
			int pivotpos = partition(low,high);
			quickSort(low,pivotpos-1);
			quickSort(pivotpos+1,high);
		}
	}
	
	/**
	 * Hole-filling partition that uses the middle row as pivot, so sorted input splits evenly.
	 * option negates each comparison, so true gives descending order. Rows equal to the pivot
	 * stop both scans, so many equal keys split evenly as well.
	 */
	private int partition(int i,int j) {
		RowVO pivot = rsvo.getRowVO((i+j)/2);
		rsvo.set((i+j)/2, rsvo.getRowVO(i));
		while (i<j) {
			while (i<j && (option ? -1 : 1) * Compare.compare(rsvo.getRowVO(j),pivot,this.sortKeys) > 0)
				j--;
			if (i<j) {
				rsvo.set(i, rsvo.getRowVO(j));
				i++;
			}
			while (i<j && (option ? -1 : 1) * Compare.compare(rsvo.getRowVO(i),pivot,this.sortKeys) < 0)
				i++;
			if (i<j) {
				rsvo.set(j, rsvo.getRowVO(i));
				j--;
			}
		}
		// The pivot fills the last hole. With ascending order, rows not greater than it lie to its
		// left.
		rsvo.set(i,pivot);
		return i;
	}
	
}
