/*
 * Helpers of the export: year bounds for history queries, a data set's columns, grouped sums.
 */
package kd.fi.fea.util;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;

public class FeaUtil {

    public static Date firstDayOfYear(int year) {
        return java.sql.Date.valueOf(LocalDate.of(year, 1, 1));
    }

    public static Date endDayOfYear(int year) {
        return java.sql.Date.valueOf(LocalDate.of(year, 12, 31));
    }

    /** The data set's column names, in a list the caller may change. */
    public static List<String> getDataSetCols(DataSet dataSet) {
        return new ArrayList<>(Arrays.asList(dataSet.getRowMeta().getFieldNames()));
    }

    /** Sums the sum columns grouped by the groupBy columns. */
    public static DataSet gainSumSet(DataSet dataSet, String[] groupBy, String[] sum) {
        GroupbyDataSet group = dataSet.groupBy(groupBy);
        for (String field : sum) {
            group.sum(field);
        }
        return group.finish();
    }
}
