/*
 * Stand-in for the ledger services: queries bd_accountview of the stand-in database. A version
 * is valid from its startdate up to, not including, its enddate; it is valid at a period when it
 * is valid on the period's end date.
 */
package kd.fi.bd.business.service.account;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.interfaces.service.IAccountQueryService;

public class AccountQueryServiceImpl implements IAccountQueryService {

    @Override
    public DataSet queryAccount(Set<Long> orgIds, Long periodId, Long accountTableId, List<QFilter> filters, String selectFields) {
        Object periodEnd = BusinessDataServiceHelper.loadSingle(periodId, "bd_period").get("enddate");
        return query(selectFields, orgIds, accountTableId, periodEnd, periodEnd, filters);
    }

    @Override
    public DataSet queryHistoryAccount(String selectFields, Set<Long> orgIds, Long accountTableId, Date beginDate, Date endDate,
            List<QFilter> filters) {
        return query(selectFields, orgIds, accountTableId, beginDate, endDate, filters);
    }

    private DataSet query(String selectFields, Set<Long> orgIds, Long accountTableId, Object begin, Object end, List<QFilter> filters) {
        List<QFilter> all = new ArrayList<>(filters);
        all.add(new QFilter("accounttable", "=", accountTableId));
        all.add(new QFilter("createorg", "in", orgIds));
        all.add(new QFilter("startdate", "<=", end));
        all.add(new QFilter("enddate", ">", begin));
        return QueryServiceHelper.queryDataSet(getClass().getName(), "bd_accountview", selectFields, all.toArray(new QFilter[0]), null);
    }
}
