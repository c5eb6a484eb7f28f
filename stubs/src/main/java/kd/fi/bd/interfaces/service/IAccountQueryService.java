/*
 * Stand-in for the ledger services: queries of an account table's accounts.
 */
package kd.fi.bd.interfaces.service;

import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

public interface IAccountQueryService {

    /** The table's accounts of the orgs, in the version valid at the period, with the extra filters. */
    DataSet queryAccount(Set<Long> orgIds, Long periodId, Long accountTableId, List<QFilter> filters, String selectFields);

    /** The table's account versions of the orgs whose validity overlaps the dates. */
    DataSet queryHistoryAccount(String selectFields, Set<Long> orgIds, Long accountTableId, Date beginDate, Date endDate, List<QFilter> filters);
}
