/*
 * Stand-in for the host platform: gives an entity's metadata, read from the stand-in database's
 * tables and foreign keys.
 */
package kd.bos.entity;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.db.DB;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityName) {
        try {
            DatabaseMetaData md = DB.connection().getMetaData();
            String schema = DB.connection().getSchema();
            MainEntityType type = null;
            try (ResultSet tables = md.getTables(null, schema, null, new String[] { "TABLE", "BASE TABLE" })) {
                while (tables.next()) {
                    String table = tables.getString("TABLE_NAME");
                    if (table.equalsIgnoreCase(entityName)) {
                        type = read(md, schema, table, type);
                    } else if (table.toLowerCase().startsWith(entityName.toLowerCase() + "__")) {
                        String entry = table.substring(entityName.length() + 2).toLowerCase();
                        type = type == null ? new MainEntityType(null) : type;
                        type.entries.put(entry, read(md, schema, table, null));
                    }
                }
            }
            if (type == null || type.getTable() == null) {
                throw new IllegalArgumentException("no entity " + entityName);
            }
            return type;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static MainEntityType read(DatabaseMetaData md, String schema, String table, MainEntityType entriesFrom) throws SQLException {
        MainEntityType type = new MainEntityType(table);
        if (entriesFrom != null) {
            type.entries.putAll(entriesFrom.entries);
        }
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
