/*
 * Stand-in for the ledger services: options of a balance query.
 */
package kd.fi.bd.service.balance;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class QueryParam {

    private boolean specialAccount;
    private final List<QFilter> customFilter = new ArrayList<>();

    public void setSpecialAccount(boolean specialAccount) {
        this.specialAccount = specialAccount;
    }

    public List<QFilter> getCustomFilter() {
        return customFilter;
    }
}
