/*
 * Stand-in for the host platform: how long a cached data set is kept.
 */
package kd.bos.algo;

public class CacheHint {

    private long timeout;

    public static CacheHint getDefault() {
        return new CacheHint();
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
