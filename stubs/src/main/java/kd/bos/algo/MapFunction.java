/*
 * Stand-in for the host platform: turns each row of a data set into a new row.
 */
package kd.bos.algo;

public interface MapFunction {

    Object[] map(Row row);

    RowMeta getResultRowMeta();
}
