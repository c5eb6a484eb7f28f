/*
 * Stand-in for the host platform: the scope of data set work. The stand-in's data sets hold their
 * rows themselves, so closing it releases nothing.
 */
package kd.bos.algo;

public class AlgoContext implements AutoCloseable {

    @Override
    public void close() {
        // data sets keep their rows; nothing to release
    }
}
