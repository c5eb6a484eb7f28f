/*
 * Stand-in for the host platform: a data set being grouped; the groups keep the order in which
 * they first occur.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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
        List<String> keys = new ArrayList<>();
        for (String field : groupBy) {
            keys.add(Sql.column(dataSet.getRowMeta(), field, null));
            columns.put(field, keys.get(keys.size() - 1));
        }
        columns.putAll(aggregates);
        String group = keys.isEmpty() ? "" : " GROUP BY " + String.join(", ", keys);
        return Sql.query(columns, "FROM " + table + group + " ORDER BY MIN(\"__rn\")", table);
    }
}
