/*
 * Runs SearchRowVO.searchs over one inclusive row range on its own thread and publishes the
 * matching indexes. The volatile complete flag tells the polling caller in threadSearchs when
 * result may be read.
 */
package open.model.search;

import java.util.ArrayList;
import java.util.List;

public class SearchRowVOThread implements Runnable {

    private int start = 0;
    private int end = 0;
    private volatile boolean complete = false;
    private List<Integer> result = new ArrayList<Integer>();
    private SearchRowVO findRowVO = null;

    public SearchRowVOThread(SearchRowVO findRowVO, SearchRowVO.Search search) {
        this.findRowVO = findRowVO;
        this.start = search.getStart();
        this.end = search.getEnd();
        complete = false;
    }

    public void run() {
        complete = false;
        if (this.end >= this.start) {
            this.result = this.findRowVO.searchs(this.start, this.end);
        }
        // An empty match list, and a range whose end is below start, are both reported as null
        // rather than as an empty list.
        if (this.result.isEmpty()) {
            this.result = null;
        }
        this.complete = true;
    }

    public boolean isComplete() {
        return this.complete;
    }

    public List<Integer> getResult() {
        return this.result;
    }
}
