/*
 * Stand-in for the host platform: a data set being grouped; the groups keep the order in which
 * they first occur.
 */
package kd.bos.algo;

import java.util.LinkedHashMap;
import java.util.Map;

public class GroupbyDataSet {

    private final DataSet dataSet;
    private final String[] groupBy;
    private final Map<String, String> aggregates = new LinkedHashMap<>();

    GroupbyDataSet(DataSet dataSet, String[] groupBy) {
        this.dataSet = dataSet;
        this.groupBy = groupBy;
    }

    public GroupbyDataSet sum(String field) {
        aggregates.put(field, "SUM(" + Sql.column(dataSet.getRowMeta(), field, null) + ")");
        return this;
    }

    public GroupbyDataSet maxP(String field, String alias) {
        aggregates.put(alias, "MAX(" + Sql.column(dataSet.getRowMeta(), field, null) + ")");
        return this;
    }

    public DataSet finish() {
        String table = Sql.load(dataSet);
        Map<String, String> columns = new LinkedHashMap<>();
        for (String field : groupBy) {
            columns.put(field, Sql.column(dataSet.getRowMeta(), field, null));
        }
        columns.putAll(aggregates);
        String group = groupBy.length == 0 ? "" : " GROUP BY " + String.join(", ", columns.values().stream().limit(groupBy.length).toList());
        return Sql.query(columns, "FROM " + table + group + " ORDER BY MIN(\"__rn\")", table);
    }
}
