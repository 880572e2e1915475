/*
 * A true flag selects descending order in both InsertSort and QuickSort.
 */
package open.model.sort;

/**
 * 排序接口
 *
 */
public interface ISort {

    public void sort(boolean desc);
}
