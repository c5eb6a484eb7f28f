/*
 * Stand-in for the host platform: a read-write splitting context. Queries made while it is open
 * are routed to the read replica; with one embedded database that is the same database.
 */
package kd.bos.db.splittingread;

public class RWContext implements AutoCloseable {

    @Override
    public void close() {
        // nothing to release on one embedded database
    }
}
