/*
 * Stand-in for the ledger services: account balances over a run of periods, computed from the
 * gl_balance rows of the stand-in database. A row holds for the periods from "period" up to, not
 * including, "endperiod": its begin amounts are those of its own first period (later periods begin
 * with its end amounts), and its debit and credit belong to its first period only. The result has
 * one row per account and assist group: the selected columns, the account's number, assgrp, and
 * the begin amounts of the run's first period, the debit and credit of all its periods, and the
 * end and year amounts of its last period.
 */
package kd.fi.bd.service.balance;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.AbstractRow;
import kd.bos.db.SqlExpr;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BalanceQueryExecutor {

    private static final List<String> AMOUNTS = new ArrayList<>();

    static {
        for (String prefix : new String[] { "begin", "debit", "credit", "yeardebit", "yearcredit", "end" }) {
            for (String type : new String[] { "local", "for", "qty" }) {
                AMOUNTS.add(prefix + type);
            }
        }
    }

    public static BalanceQueryExecutor getInstance() {
        return new BalanceQueryExecutor();
    }

    public DataSet getBalance(String selectFields, Long[] orgIds, Long bookTypeId, Long accountTableId, long beginPeriodId, long endPeriodId,
            QueryParam param) {
        Map<String, String> keys = new LinkedHashMap<>();
        for (String item : selectFields.split(",")) {
            String[] pathAndName = item.isBlank() ? null : SqlExpr.splitAlias(item);
            if (pathAndName != null && !AMOUNTS.contains(pathAndName[0])) {
                keys.put(pathAndName[1], item);
            }
        }
        keys.put("number", "account.number number");
        keys.put("assgrp", "assgrp");
        List<QFilter> filters = new ArrayList<>(param.getCustomFilter());
        filters.add(new QFilter("org", "in", Arrays.asList(orgIds)));
        filters.add(new QFilter("booktype", "=", bookTypeId));
        filters.add(new QFilter("accounttable", "=", accountTableId));
        filters.add(new QFilter("period", "<=", endPeriodId));
        filters.add(new QFilter("endperiod", ">", beginPeriodId));
        DataSet rows = QueryServiceHelper.queryDataSet(getClass().getName(), "gl_balance",
                String.join(",", keys.values()) + ",period,endperiod," + String.join(",", AMOUNTS), filters.toArray(new QFilter[0]), null);

        int keyCount = keys.size();
        Map<List<Object>, Object[]> balances = new LinkedHashMap<>();
        for (Row row : rows) {
            Object[] values = ((AbstractRow) row).values();
            Object[] balance = balances.computeIfAbsent(Arrays.asList(Arrays.copyOf(values, keyCount)), key -> {
                Object[] init = Arrays.copyOf(values, keyCount + AMOUNTS.size());
                Arrays.fill(init, keyCount, init.length, BigDecimal.ZERO);
                return init;
            });
            long period = row.getLong("period");
            long endPeriod = row.getLong("endperiod");
            for (int i = 0; i < AMOUNTS.size(); i++) {
                String amount = AMOUNTS.get(i);
                Object value = null;
                if (amount.startsWith("begin")) {
                    value = period <= beginPeriodId && endPeriod > beginPeriodId
                            ? row.get(period == beginPeriodId ? amount : amount.replace("begin", "end")) : null;
                } else if (amount.startsWith("debit") || amount.startsWith("credit")) {
                    value = period >= beginPeriodId ? row.get(amount) : null;
                } else if (endPeriod > endPeriodId) {
                    value = row.get(amount);
                }
                if (value != null) {
                    balance[keyCount + i] = ((BigDecimal) balance[keyCount + i]).add((BigDecimal) value);
                }
            }
        }
        Field[] fields = rows.getRowMeta().getFields();
        List<Field> resultFields = new ArrayList<>(Arrays.asList(fields).subList(0, keyCount));
        resultFields.addAll(Arrays.asList(fields).subList(fields.length - AMOUNTS.size(), fields.length));
        return new DataSet(new RowMeta(resultFields.toArray(new Field[0])), new ArrayList<>(balances.values()));
    }
}
