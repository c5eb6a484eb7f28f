/*
 * Stand-in for the host platform: a join of two data sets on one field each. The result follows
 * the left rows' order; a left join keeps left rows without a match, with nulls.
 */
package kd.bos.algo;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.db.SqlExpr;

public class JoinDataSet {

    private final DataSet left;
    private final DataSet right;
    private final String joinType;
    private String leftField;
    private String rightField;
    private final Map<String, String> columns = new LinkedHashMap<>();

    JoinDataSet(DataSet left, DataSet right, String joinType) {
        this.left = left;
        this.right = right;
        this.joinType = joinType;
    }

    public JoinDataSet on(String leftField, String rightField) {
        this.leftField = leftField;
        this.rightField = rightField;
        return this;
    }

    /** Fields of either side, each optionally followed by an alias. */
    public JoinDataSet select(String[] fields) {
        for (String item : fields) {
            String[] fieldAndName = SqlExpr.splitAlias(item);
            boolean fromLeft = left.getRowMeta().getFieldIndex(fieldAndName[0]) >= 0;
            columns.put(fieldAndName[1], fromLeft ? Sql.column(left.getRowMeta(), fieldAndName[0], "l")
                    : Sql.column(right.getRowMeta(), fieldAndName[0], "r"));
        }
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        for (String item : leftFields) {
            String[] fieldAndName = SqlExpr.splitAlias(item);
            columns.put(fieldAndName[1], Sql.column(left.getRowMeta(), fieldAndName[0], "l"));
        }
        for (String item : rightFields) {
            String[] fieldAndName = SqlExpr.splitAlias(item);
            columns.put(fieldAndName[1], Sql.column(right.getRowMeta(), fieldAndName[0], "r"));
        }
        return this;
    }

    public DataSet finish() {
        String leftTable = Sql.load(left);
        String rightTable = Sql.load(right);
        return Sql.query(columns, "FROM " + leftTable + " l " + joinType + " " + rightTable + " r ON "
                + Sql.column(left.getRowMeta(), leftField, "l") + " = " + Sql.column(right.getRowMeta(), rightField, "r")
                + " ORDER BY l.\"__rn\", r.\"__rn\"", leftTable, rightTable);
    }
}
