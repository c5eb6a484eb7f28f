/*
 * Stand-in for the host platform: the entry point of data set work.
 */
package kd.bos.algo;

public class Algo {

    public static Algo create(String key) {
        return new Algo();
    }

    public static AlgoContext newContext() {
        return new AlgoContext();
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        return new DataSetBuilder(rowMeta);
    }
}
