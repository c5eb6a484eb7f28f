/*
 * Stand-in for the ledger services: maps each account version of a table to the version of the
 * same account (same masterid) that is valid at a period.
 */
package kd.fi.bd.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.business.service.account.AccountQueryServiceImpl;

public class AccountVersionUtil {

    public static Map<Long, Long> getAccountVersionIdMap(long orgId, Long accountTableId, Long periodId) {
        Map<Long, Long> validByMaster = new HashMap<>();
        for (Row row : new AccountQueryServiceImpl().queryAccount(Collections.singleton(orgId), periodId, accountTableId,
                Collections.emptyList(), "id,masterid")) {
            validByMaster.put(row.getLong("masterid"), row.getLong("id"));
        }
        Map<Long, Long> versionIdMap = new HashMap<>();
        for (Row row : QueryServiceHelper.queryDataSet(AccountVersionUtil.class.getName(), "bd_accountview", "id,masterid",
                new QFilter[] { new QFilter("masterid", "in", validByMaster.keySet()) }, null)) {
            versionIdMap.put(row.getLong("id"), validByMaster.get(row.getLong("masterid")));
        }
        return versionIdMap;
    }
}
