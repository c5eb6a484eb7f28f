/*
 * Stand-in for the host platform: a data set kept past its algo context.
 */
package kd.bos.algo;

public class CachedDataSet extends DataSet {

    CachedDataSet(DataSet dataSet) {
        super(dataSet.getRowMeta(), dataSet.rows);
    }
}
