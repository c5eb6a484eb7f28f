/*
 * Stand-in for the host platform: gives an entity's metadata, read from the stand-in database's
 * tables and foreign keys.
 */
package kd.bos.entity;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityName) {
        try {
            DatabaseMetaData md = DB.connection().getMetaData();
            String schema = DB.connection().getSchema();
            List<String> tables = new ArrayList<>();
            try (ResultSet rs = md.getTables(null, schema, null, new String[] { "TABLE", "BASE TABLE" })) {
                while (rs.next()) {
                    tables.add(rs.getString("TABLE_NAME"));
                }
            }
            String header = tables.stream().filter(t -> t.equalsIgnoreCase(entityName)).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("no entity " + entityName));
            MainEntityType type = read(md, schema, header);
            for (String table : tables) {
                if (table.toLowerCase().startsWith(entityName.toLowerCase() + "__")) {
                    type.entries.put(table.substring(entityName.length() + 2).toLowerCase(), read(md, schema, table));
                }
            }
            return type;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static MainEntityType read(DatabaseMetaData md, String schema, String table) throws SQLException {
        MainEntityType type = new MainEntityType(table);
        try (ResultSet columns = md.getColumns(null, schema, table, null)) {
            while (columns.next()) {
                String column = columns.getString("COLUMN_NAME");
                type.columns.put(column.toLowerCase(), column);
            }
        }
        try (ResultSet keys = md.getImportedKeys(null, schema, table)) {
            while (keys.next()) {
                type.references.put(keys.getString("FKCOLUMN_NAME").toLowerCase(), keys.getString("PKTABLE_NAME").toLowerCase());
            }
        }
        return type;
    }
}
