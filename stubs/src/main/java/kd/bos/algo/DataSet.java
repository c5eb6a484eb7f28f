/*
 * Stand-in for the host platform: a data set, an ordered list of rows under one row meta. Its
 * rows stay with it, so it can be read more than once and after its algo context is closed.
 * Expressions, grouping and joins are handed to the embedded database; every operation keeps the
 * row order unless it sorts.
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.dataset.AbstractRow;
import kd.bos.db.SqlExpr;

public class DataSet implements Iterable<Row>, AutoCloseable {

    private final RowMeta rowMeta;
    final List<Object[]> rows;

    public DataSet(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.stream().map(values -> (Row) new AbstractRow(rowMeta, values) {
        }).iterator();
    }

    public void close() {
        // the rows are plain memory
    }

    public DataSet copy() {
        return new DataSet(rowMeta, rows);
    }

    /**
     * The hint is ignored and the result shares this data set's rows, so it has no timeout,
     * whereas the platform keeps a cached data set only for the time its hint sets.
     */
    public CachedDataSet cache(CacheHint cacheHint) {
        return new CachedDataSet(this);
    }

    /** Items are field names or "expression alias"; a later item of the same name replaces an earlier one. */
    public DataSet select(String[] items) {
        Map<String, String> columns = new LinkedHashMap<>();
        for (String item : items) {
            String[] exprAndName = SqlExpr.splitAlias(item);
            columns.remove(exprAndName[1]);
            columns.put(exprAndName[1], Sql.expr(exprAndName[0], rowMeta, null));
        }
        return selectInOrder(columns, "");
    }

    public DataSet filter(String expr) {
        return selectInOrder(ownColumns(), " WHERE " + Sql.expr(expr, rowMeta, null));
    }

    public DataSet addFields(String[] exprs, String[] names) {
        Map<String, String> columns = ownColumns();
        for (int i = 0; i < exprs.length; i++) {
            columns.put(names[i], Sql.expr(exprs[i], rowMeta, null));
        }
        return selectInOrder(columns, "");
    }

    public DataSet updateField(String name, String expr) {
        Map<String, String> columns = ownColumns();
        columns.put(name, Sql.expr(expr, rowMeta, null));
        return selectInOrder(columns, "");
    }

    public DataSet addNullField(String name) {
        Field[] fields = Arrays.copyOf(rowMeta.getFields(), rowMeta.getFields().length + 1);
        fields[fields.length - 1] = new Field(name, null);
        return new DataSet(new RowMeta(fields), rows.stream().map(r -> Arrays.copyOf(r, fields.length)).collect(Collectors.toList()));
    }

    public DataSet orderBy(String[] fields) {
        Comparator<Object[]> order = (a, b) -> 0;
        for (String field : fields) {
            int index = rowMeta.getFieldIndex(field);
            order = order.thenComparing(r -> r[index], Comparator.nullsFirst(DataSet::compare));
        }
        List<Object[]> sorted = new ArrayList<>(rows);
        sorted.sort(order);
        return new DataSet(rowMeta, sorted);
    }

    public DataSet union(DataSet other) {
        List<Object[]> all = new ArrayList<>(rows);
        all.addAll(other.rows);
        return new DataSet(rowMeta, all);
    }

    public DataSet distinct() {
        LinkedHashSet<List<Object>> seen = new LinkedHashSet<>();
        for (Object[] row : rows) {
            seen.add(Arrays.asList(row));
        }
        return new DataSet(rowMeta, seen.stream().map(List::toArray).collect(Collectors.toList()));
    }

    public DataSet map(MapFunction function) {
        List<Object[]> mapped = new ArrayList<>(rows.size());
        for (Row row : this) {
            mapped.add(function.map(row));
        }
        return new DataSet(function.getResultRowMeta(), mapped);
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    public JoinDataSet join(DataSet right) {
        return new JoinDataSet(this, right, "JOIN");
    }

    public JoinDataSet leftJoin(DataSet right) {
        return new JoinDataSet(this, right, "LEFT JOIN");
    }

    /** Selects the named SQL expressions over this data set's rows, in their order. */
    private DataSet selectInOrder(Map<String, String> columns, String where) {
        String table = Sql.load(this);
        return Sql.query(columns, "FROM " + table + where + " ORDER BY \"__rn\"", table);
    }

    private Map<String, String> ownColumns() {
        Map<String, String> columns = new LinkedHashMap<>();
        for (String name : rowMeta.getFieldNames()) {
            columns.put(name, Sql.quote(name));
        }
        return columns;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }
}
