/*
 * Stand-in for the host platform: a logger; messages use {} placeholders.
 */
package kd.bos.logging;

public interface Log {

    void info(String message, Object... args);

    void info(String message, Throwable throwable);

    void error(String message, Throwable throwable);
}
