/*
 * The account book of the exported org and book type: its account table, start period, base
 * currency and, when the book has one, its comprehensive assist field.
 */
package kd.fi.fea.accsys;

import kd.fi.fea.model.DSField;

public class AccountBookInfo {

    private final Long accountTableId;
    private final Long startPeriodId;
    private final Long baseCurrencyId;
    private final DSField comAssist;

    public AccountBookInfo(Long accountTableId, Long startPeriodId, Long baseCurrencyId, DSField comAssist) {
        this.accountTableId = accountTableId;
        this.startPeriodId = startPeriodId;
        this.baseCurrencyId = baseCurrencyId;
        this.comAssist = comAssist;
    }

    public Long getAccountTableId() {
        return accountTableId;
    }

    public Long getStartPeriodId() {
        return startPeriodId;
    }

    public Long getBaseCurrencyId() {
        return baseCurrencyId;
    }

    /** The comprehensive assist field, or null when the book has none. */
    public DSField getComAssist() {
        return comAssist;
    }
}
