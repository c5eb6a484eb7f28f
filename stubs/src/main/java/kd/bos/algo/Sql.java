/*
 * Stand-in for the host platform: hands data set expressions, grouping and joins to the embedded
 * H2 database. A data set is copied into a temporary table with its row number in "__rn", queried,
 * and the table dropped.
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.db.DB;
import kd.bos.db.SqlExpr;

final class Sql {

    private static int tableNo;

    private Sql() {
    }

    static String load(DataSet dataSet) {
        String table = quote("ds_" + (++tableNo));
        Field[] fields = dataSet.getRowMeta().getFields();
        StringBuilder ddl = new StringBuilder("CREATE LOCAL TEMPORARY TABLE ").append(table).append("(\"__rn\" BIGINT");
        StringBuilder insert = new StringBuilder("INSERT INTO ").append(table).append(" VALUES(?");
        for (int i = 0; i < fields.length; i++) {
            ddl.append(", ").append(quote(fields[i].getName())).append(' ').append(type(dataSet, i));
            insert.append(", ?");
        }
        DB.execute(ddl.append(')').toString());
        try (PreparedStatement ps = DB.connection().prepareStatement(insert.append(')').toString())) {
            long rn = 0;
            for (Object[] row : dataSet.rows) {
                ps.setLong(1, rn++);
                for (int i = 0; i < fields.length; i++) {
                    ps.setObject(i + 2, row[i]);
                }
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return table;
    }

    /** Selects the named SQL expressions (name to expression) and drops the given tables. */
    static DataSet query(Map<String, String> columns, String tail, String... tables) {
        String select = columns.entrySet().stream().map(e -> e.getValue() + " AS " + quote(e.getKey()))
                .collect(Collectors.joining(", "));
        try {
            return DB.query("SELECT " + select + " " + tail, List.of());
        } finally {
            for (String table : tables) {
                DB.execute("DROP TABLE " + table);
            }
        }
    }

    static String expr(String expr, RowMeta rowMeta, String qualifier) {
        return SqlExpr.translate(expr, name -> column(rowMeta, name, qualifier));
    }

    static String column(RowMeta rowMeta, String name, String qualifier) {
        String prefix = qualifier == null ? "" : qualifier + ".";
        for (String field : rowMeta.getFieldNames()) {
            if (field.equals(name)) {
                return prefix + quote(field);
            }
        }
        for (String field : rowMeta.getFieldNames()) {
            if (field.equalsIgnoreCase(name)) {
                return prefix + quote(field);
            }
        }
        throw new IllegalArgumentException("no field " + name);
    }

    static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** The column's SQL type, from its values, else from its field, else VARCHAR. */
    private static String type(DataSet dataSet, int index) {
        int numeric = 0;
        int scale = 0;
        String other = null;
        for (Object[] row : dataSet.rows) {
            Object value = row[index];
            if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                numeric = Math.max(numeric, 1);
            } else if (value instanceof Long) {
                numeric = Math.max(numeric, 2);
            } else if (value instanceof BigDecimal) {
                numeric = 3;
                scale = Math.max(scale, ((BigDecimal) value).scale());
            } else if (value != null) {
                String type = value instanceof Boolean ? "BOOLEAN" : value instanceof java.sql.Date ? "DATE"
                        : value instanceof java.util.Date ? "TIMESTAMP" : "VARCHAR";
                other = other == null || other.equals(type) ? type : "VARCHAR";
            }
        }
        if (other != null) {
            return numeric == 0 ? other : "VARCHAR";
        }
        if (numeric > 0) {
            return numeric == 1 ? "INTEGER" : numeric == 2 ? "BIGINT" : "NUMERIC(" + (scale + 19) + "," + scale + ")";
        }
        DataType dataType = dataSet.getRowMeta().getFields()[index].getDataType();
        return dataType == null ? "VARCHAR" : dataType.getSqlType();
    }
}
