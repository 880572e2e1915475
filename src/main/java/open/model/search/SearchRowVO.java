/*
 * Finds rows of a RecordSetVO that pass a set of field/value conditions, checked through
 * Compare.compareValue. The constructors resolve the condition field names against the record set
 * and pre-convert each value to its field's type. find scans for the first hit. query gathers
 * every hit through threadSearchs, which may split a large scan into row ranges run by
 * SearchRowVOThread workers that call back into searchs.
 */
package open.model.search;

import java.util.ArrayList;
import java.util.List;

import open.model.Field;
import open.model.RecordSetVO;
import open.model.RowVO;
import open.model.util.Compare;

public class SearchRowVO implements ISearch {
	
	private RecordSetVO rsvo = null;
	private Object[] conds = null;
	private Field[] fields = null;
	
	private static final long power = 100000;	//耗时大于此值调用新的线程处理
	
	public SearchRowVO(RecordSetVO rsvo,List<CompareValue> conds) {
		this.rsvo = rsvo;
		checkConds(conds);
	}
	
	public SearchRowVO(RecordSetVO rsvo) {
		this.rsvo = rsvo;
	}
	
	public SearchRowVO(RecordSetVO rsvo,String fieldName,Object value) {
		this.rsvo = rsvo;
		List<CompareValue> conds = new ArrayList<CompareValue>();
		conds.add(new CompareValue(fieldName,value));
		checkConds(conds);
	}
	
	/**
	 * Drops conditions whose field name the record set does not resolve, then fills fields and
	 * conds in the same order, so fields[i] pairs with conds[i]; with no surviving condition both
	 * arrays are empty and query returns null.
	 */
	private void checkConds(List<CompareValue> conds) {
		List<CompareValue> tmp = new ArrayList<CompareValue>();
		for (int i=0;i<conds.size();i++){
			CompareValue value = conds.get(i);
			Field f = rsvo.getField(value.getFieldName());
			if (f!=null) {
				tmp.add(value);
			}
		}
		this.conds = new Object[tmp.size()];
		this.fields = new Field[tmp.size()];
		for (int i=0;i<tmp.size();i++){
			CompareValue value = tmp.get(i);
			Field f = rsvo.getField(value.getFieldName());
			this.fields[i] = f;
			this.conds[i] = f.convert(value.getValue());
		}
	}
	
	public RowVO find() {
		if (rsvo==null || rsvo.isEmpty()) return null;
		int len = rsvo.size();
		for (int i=0;i<len;i++) {
			RowVO rvo = rsvo.getRowVO(i);	
			if (Compare.compareValue(rvo, this.fields, this.conds)) {
				return rvo;
			}
		}
		return null;
	}

	
    /**
     * Returns the indexes of matching rows in the inclusive range start..end, with end clamped to
     * the last row. The work estimate is rows times conditions; at power or more the range is cut
     * into p slices, where p is the estimate divided by power, raised by one for a remainder and
     * capped at 5. For 30000 rows and 4 conditions the estimate is 120000, so p is 2 and the
     * slices are 0..14999 and 15000..29999.
     */
    public List<Integer> threadSearchs(int start, int end) {
        List<Integer> list = new ArrayList<Integer>();
        if (rsvo == null || rsvo.isEmpty()) return list;
        if (fields==null || fields.length<=0) return list;
        if (end >= rsvo.size()) {
            end = rsvo.size() - 1;
        }
        int size = (end - start + 1);
        if (size<=0) return list;		//无数据
        long count = size*fields.length;
        if (count >= power) {
            int p = (int)(count / power);
            if (count % power > 1){
                p++;
            }
            if (p > 5){	//最多不会执行超过5个线程;
                p = 5;
            }
            int len = size / p;
            Search[] searchs = new Search[p];
            for (int i = 0; i < p - 1; i++) {
                searchs[i] = new Search(start + i * len, start + (i + 1) * len - 1);
            }
            // The last slice runs to end, so rows left over by the integer division of size by p
            // fall here.
            searchs[p - 1] = new Search(start + (p - 1) * len, end);
            List<SearchRowVOThread> thrds = new ArrayList<SearchRowVOThread> ();
            for (int i = 0; i < p; i++) {
                SearchRowVOThread t = new SearchRowVOThread(this, searchs[i]);
                thrds.add(t);
                new Thread(t).start();
            }
            // Polls every worker's complete flag every 5 ms until all are done; an interrupt is
            // swallowed and polling goes on.
            boolean flag = true;
            while (flag) {
                flag = false;
                for (SearchRowVOThread t : thrds) {
                    if (!t.isComplete()) {
                        flag = true;
                    }
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {}
            }
            // Appending in slice order keeps the indexes ascending; a worker that matched nothing
            // reports null, hence the check.
            for (SearchRowVOThread t : thrds) {
                if (t.getResult() != null) {
                    list.addAll(t.getResult());
                }
            }
        }else {
            list = this.searchs(start, end);
        }
        return list;
    }
    
    /**
     * Builds a new record set over the source's fields that holds the matching rows in source
     * order, and returns null rather than an empty set when nothing matches.
     */
    public RecordSetVO query(){
    	if (rsvo==null || rsvo.isEmpty()) return null;
    	 if (fields==null || fields.length<=0) return null;
         int start = 0;
         int end = rsvo.size()-1;
         RecordSetVO rtn = new RecordSetVO(rsvo.getFields());
         List<Integer> list = threadSearchs(start, end);
         for (int index:list) {
        	 rtn.add(rsvo.getRowVO(index));
         }
         if (rtn.isEmpty()) {
        	 return null;
         }
         return rtn;
    }
    
    public List<Integer> searchs(int start, int end) {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = start;i<= end; i ++) {
        	RowVO rvo = rsvo.getRowVO(i);	
			if (Compare.compareValue(rvo, this.fields, this.conds)) {
				list.add(i);
			}
        }
        return list;
    }
    
    /**
     * Inclusive row range handed to one SearchRowVOThread.
     */
    public class Search {

        int start = 0;
        int end = 0;

        public Search(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }
    }
	
}
