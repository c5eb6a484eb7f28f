/*
 * Stand-in for the host platform: a query condition on an entity's property paths, with the
 * conditions joined to it by and(...). of(...) takes a condition written as an expression.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.db.SqlExpr;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final String expr;
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this(property, cp, value, null);
    }

    private QFilter(String property, String cp, Object value, String expr) {
        this.property = property;
        this.cp = cp;
        this.value = value;
        this.expr = expr;
    }

    public static QFilter of(String expr) {
        return new QFilter(null, null, null, expr);
    }

    public QFilter and(String property, String cp, Object value) {
        nests.add(new QFilter(property, cp, value));
        return this;
    }

    /** The condition as SQL; column maps a property path to its column, params receives the values. */
    public String toSql(Function<String, String> column, List<Object> params) {
        StringBuilder sql = new StringBuilder("(").append(own(column, params));
        for (QFilter nest : nests) {
            sql.append(" AND ").append(nest.toSql(column, params));
        }
        return sql.append(')').toString();
    }

    private String own(Function<String, String> column, List<Object> params) {
        if (expr != null) {
            return SqlExpr.translate(expr, column);
        }
        String col = column.apply(property);
        if ("in".equalsIgnoreCase(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            if (values.isEmpty()) {
                return "1 = 0";
            }
            params.addAll(values);
            return col + " IN (" + values.stream().map(v -> "?").collect(Collectors.joining(", ")) + ")";
        }
        if (value == null) {
            return col + ("=".equals(cp) ? " IS NULL" : " IS NOT NULL");
        }
        params.add(value);
        return col + " " + cp + " ?";
    }
}
