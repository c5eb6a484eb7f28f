/*
 * Filters on account versions: the versions valid at a period, that is on its end date.
 */
package kd.fi.fea.opservice.export.builder.ext;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AccountAssQueryUtils {

    public static Set<QFilter> getAccountAssVersionFilter(Long endPeriodId) {
        Object periodEnd = BusinessDataServiceHelper.loadSingleFromCache(endPeriodId, "bd_period").get("enddate");
        Set<QFilter> filters = new LinkedHashSet<>();
        filters.add(new QFilter("startdate", "<=", periodEnd));
        filters.add(new QFilter("enddate", ">", periodEnd));
        return filters;
    }
}
