/*
 * Implemented by SearchRowVO, where find yields the first matching row and query all of them.
 */
package open.model.search;

import open.model.IRecordSetVO;
import open.model.RowVO;

public interface ISearch {
	public RowVO find();
	public IRecordSetVO query();
}
