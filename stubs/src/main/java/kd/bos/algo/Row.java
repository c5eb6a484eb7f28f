/*
 * Stand-in for the host platform: one row of a data set.
 */
package kd.bos.algo;

public interface Row {

    Object get(int index);

    Object get(String field);

    String getString(String field);

    Long getLong(String field);
}
