/*
 * Stand-in for the host platform: a column's data type, kept as the SQL type the stand-in
 * database stores it as.
 */
package kd.bos.algo;

public class DataType {

    public static final DataType LongType = new DataType("BIGINT");

    private final String sqlType;

    public DataType(String sqlType) {
        this.sqlType = sqlType;
    }

    public String getSqlType() {
        return sqlType;
    }
}
