/*
 * Stand-in for the host platform: the database access point. One embedded H2 database holds all
 * data; its JDBC URL comes from the system property fea.db.url (in memory by default).
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.db.splittingread.RWContext;

public class DB {

    private static Connection connection;

    public static RW rw() {
        return new RW();
    }

    public static class RW {
        public RWContext create(String name) {
            return new RWContext();
        }
    }

    public static synchronized Connection connection() {
        try {
            if (connection == null || connection.isClosed()) {
                // Every call shares this one H2 connection, reopened once closed; the platform's
                // DB instead has each call name a DBRoute, and no method here takes one.
                connection = DriverManager.getConnection(System.getProperty("fea.db.url", "jdbc:h2:mem:fea;DB_CLOSE_DELAY=-1"));
            }
            return connection;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a SQL script: a classpath resource ("classpath:/...") or a file path. */
    public static void runScript(String script) {
        update("RUNSCRIPT FROM ? CHARSET 'UTF-8'", List.of(script));
    }

    public static void update(String sql, List<Object> params) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            bind(ps, params);
            ps.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    public static void execute(String sql) {
        try (Statement st = connection().createStatement()) {
            st.execute(sql);
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    /** Runs a query; the data set's fields are the result's column labels. */
    public static DataSet query(String sql, List<Object> params) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                Field[] fields = new Field[md.getColumnCount()];
                for (int i = 0; i < fields.length; i++) {
                    fields[i] = new Field(md.getColumnLabel(i + 1), new DataType(sqlType(md, i + 1)));
                }
                List<Object[]> rows = new ArrayList<>();
                while (rs.next()) {
                    Object[] row = new Object[fields.length];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
                return new DataSet(new RowMeta(fields), rows);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    private static String sqlType(ResultSetMetaData md, int i) throws SQLException {
        String type = md.getColumnTypeName(i);
        if ("NUMERIC".equals(type) || "DECIMAL".equals(type)) {
            return "NUMERIC(" + (md.getScale(i) + 19) + "," + md.getScale(i) + ")";
        }
        if (type.startsWith("CHARACTER") || "NULL".equals(type)) {
            return "VARCHAR";
        }
        return type;
    }

    private static void bind(PreparedStatement ps, List<Object> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, params.get(i));
        }
    }
}
