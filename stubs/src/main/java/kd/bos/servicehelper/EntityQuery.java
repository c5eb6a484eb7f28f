/*
 * Stand-in for the host platform: runs an entity query on the stand-in database. Property paths
 * walk references ("entries.account.number") and entry collections; an entry field gives one row
 * per entry, and a header without entries still gives one row, with nulls.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.SqlExpr;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Builds one SQL SELECT from a select list, filters and an order, then runs it with DB.query. Each
 * property path goes through column, which appends LEFT JOINs to the shared from clause and
 * records entry id columns. Select items and filters must therefore be resolved before the default
 * order reads entryIds and before the FROM text is used. With no order given, rows sort by header
 * id, then by each joined entry's id.
 */
final class EntityQuery {

    private final MainEntityType type;
    private final StringBuilder from;
    private final Map<String, String> joins = new HashMap<>();
    private final List<String> entryIds = new ArrayList<>();

    private EntityQuery(String entityName) {
        type = EntityMetadataCache.getDataEntityType(entityName);
        from = new StringBuilder(quote(type.getTable())).append(" t0");
    }

    static DataSet query(String entityName, String select, QFilter[] filters, String orderBy, int top) {
        EntityQuery query = new EntityQuery(entityName);
        Map<String, String> columns = new LinkedHashMap<>();
        for (String item : select.split(",")) {
            if (!item.isBlank()) {
                String[] pathAndName = SqlExpr.splitAlias(item);
                columns.put(pathAndName[1], query.column(pathAndName[0]));
            }
        }
        List<Object> params = new ArrayList<>();
        List<String> where = new ArrayList<>();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            where.add(filter.toSql(query::column, params));
        }
        List<String> order = new ArrayList<>();
        if (orderBy != null && !orderBy.isBlank()) {
            for (String item : orderBy.split(",")) {
                String[] parts = item.trim().split("\\s+");
                order.add(query.column(parts[0]) + (parts.length > 1 ? " " + parts[1] : ""));
            }
        } else if (query.type.getColumn("id") != null) {
            order.add("t0." + quote(query.type.getColumn("id")));
            order.addAll(query.entryIds);
        }
        String sql = "SELECT " + columns.entrySet().stream().map(e -> e.getValue() + " AS " + quote(e.getKey()))
                .collect(Collectors.joining(", ")) + " FROM " + query.from
                + (where.isEmpty() ? "" : " WHERE " + String.join(" AND ", where))
                + (order.isEmpty() ? "" : " ORDER BY " + String.join(", ", order))
                + (top > 0 ? " LIMIT " + top : "");
        return DB.query(sql, params);
    }

    /** The SQL column of a property path, joining the tables on the way. */
    private String column(String path) {
        String[] segments = path.trim().split("\\.");
        MainEntityType current = type;
        String alias = "t0";
        String key = "";
        int i = 0;
        MainEntityType entry = type.getEntry(segments[0]);
        if (entry != null && segments.length > 1) {
            key = segments[0];
            alias = join(key, entry.getTable(), entry.getColumn("parent"), "t0." + quote(type.getColumn("id")));
            if (!entryIds.contains(alias + "." + quote(entry.getColumn("id")))) {
                entryIds.add(alias + "." + quote(entry.getColumn("id")));
            }
            current = entry;
            i = 1;
        }
        for (; i < segments.length; i++) {
            String column = current.getColumn(segments[i]);
            if (column == null) {
                throw new IllegalArgumentException("no property " + path);
            }
            String qualified = alias + "." + quote(column);
            boolean last = i == segments.length - 1;
            if (last || (i == segments.length - 2 && "id".equalsIgnoreCase(segments[i + 1]))) {
                return qualified;
            }
            String reference = current.getReference(segments[i]);
            if (reference == null) {
                throw new IllegalArgumentException("no reference " + path);
            }
            MainEntityType target = EntityMetadataCache.getDataEntityType(reference);
            key += "." + segments[i];
            alias = join(key, target.getTable(), target.getColumn("id"), qualified);
            current = target;
        }
        throw new IllegalArgumentException("no property " + path);
    }

    private String join(String key, String table, String column, String on) {
        return joins.computeIfAbsent(key, k -> {
            String alias = "t" + (joins.size() + 1);
            from.append(" LEFT JOIN ").append(quote(table)).append(' ').append(alias).append(" ON ").append(alias).append('.')
                    .append(quote(column)).append(" = ").append(on);
            return alias;
        });
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }
}
