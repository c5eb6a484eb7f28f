/*
 * Builds the leaf-account balance rows for one organization and book type, replacing the normal
 * query result entirely. getFilters adds a filter that matches nothing, so the base data set the
 * processor passes in is empty and getDataSource ignores it. getDataSource first collects the
 * latest version of each leaf account, then picks a query period with getPeriodId and a period
 * number with getPeriodNumber. It then reads opening or closing local-currency balances, sums them
 * by account direction and number, and stamps each row with the export year and first period. The
 * context field is shared, so getDataSource must run before getPeriodNumber can report its error.
 */
package kd.fi.fea.opservice.export.builder.ext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.fea.accsys.AccountBookInfo;
import kd.fi.fea.model.DataStructureEntryExportPlanModel;
import kd.fi.fea.model.ElementNodeInfo;
import kd.fi.fea.opservice.export.builder.context.StructureSingleExportContext;

/**
 * 抽取科目余额的扩展插件
 */
public class CSVBalanceExportExtHandle extends AbstractExportExtHandle {
    private static final int INIT_CAPACITY = 1024;
    /**
     * Stored by getDataSource and read only by getPeriodNumber, for the organization name in its
     * error message.
     */
    private StructureSingleExportContext context;
    protected static final String BALANCESELECTOR = "account.dc account.dc, account.id, beginlocal";
    /**
     * Aliases endlocal as beginlocal, so the join, grouping and filter below always use the single
     * column name beginlocal, whichever balance is read.
     */
    protected static final String BALANCEENDSELECTOR = "account.dc account.dc, account.id, endlocal beginlocal";
    private static final Log log = LogFactory.getLog(CSVBalanceExportExtHandle.class);
    /**
     * Master ids of the leaf accounts; rebuilt from empty on every getDataSource call.
     */
    private Set<Long> leafAccts;

    /**
     * 过滤抽取数据
     *
     * @param context 流程上下文
     * @param entryQFilters 过滤条件
     * @return 过滤条件
     */
    @Override
    public Set<QFilter> getFilters(StructureSingleExportContext context, Set<QFilter> entryQFilters) {
        // A condition that is never true, so the processor's own query returns no rows and
        // getDataSource supplies all the data.
        entryQFilters.add(QFilter.of("1 != 1"));
        return entryQFilters;
    }

    @Override
    public DataSet getDataSource(StructureSingleExportContext context, DataSet dataSet, Set<QFilter> originFilters) {
        this.context = context;
        long orgId = context.getSingleExportContext().getOrgId();
        long bookTypeId = context.getSingleExportContext().getExportContext().getExprotPlanInfo().getBookTypeId();
        leafAccts = new HashSet<>(INIT_CAPACITY);
        // 导出账簿的基础信息AccountBookInfo
        AccountBookInfo bookInfo = context.getSingleExportContext().getAcctBookInfo();

        List<QFilter> acctFilter = new ArrayList<>(5);
        QFilter atF = new QFilter("accounttable", "=", bookInfo.getAccountTableId());
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("bd_accountview", orgId);
        QFilter leafFilter = new QFilter("isleaf", "=", true);

        acctFilter.add(atF);
        acctFilter.add(baseDataFilter);
        acctFilter.add(leafFilter);

        Long endPeriodId = context.getSingleExportContext().getExportContext().getExprotPlanInfo().getEndperiodId();
        Set<QFilter> accountAssVersionFilter = AccountAssQueryUtils.getAccountAssVersionFilter(endPeriodId);
        acctFilter.addAll(accountAssVersionFilter);

        DataSet accountDS = QueryServiceHelper.queryDataSet("BalanceExportPlanSingleWrite.getAccountInfos", "bd_accountview",
            "id, masterid, number, dc", acctFilter.toArray(new QFilter[0]), null);
        // For each masterid keeps the largest id. Joining back on id leaves one row per account
        // master, so the balance join later cannot duplicate rows.
        GroupbyDataSet accountGroup = accountDS.copy().groupBy(new String[] {"masterid"}).maxP("id", "id");
        DataSet acctMidSet = accountGroup.finish();
        accountDS = accountDS.join(acctMidSet).on("id", "id").select(new String[] {"masterid", "number", "dc"}, new String[0]).finish();

        for (Row row : accountDS.copy()) {
            Long masterId = row.getLong("masterid");
            leafAccts.add(masterId);
        }

        long acctTableId = bookInfo.getAccountTableId();
        long bookStartPeriod = bookInfo.getStartPeriodId();
        // 获取导出开始期间
        long beginExpPeriodId = context.getSingleExportContext().getExportContext().getExprotPlanInfo().getBeginperiodId();
        // 大于等于账簿开始期初 则查期初，当计算结果为小于账簿开始年时，取账簿开始年
        long periodId = getPeriodId(bookStartPeriod, beginExpPeriodId);
        String periodNumber = getPeriodNumber(periodId, beginExpPeriodId);

        bookInfo.getBaseCurrencyId();
        // 创建过滤条件
        QFilter accountFilter = new QFilter("account", "in", leafAccts);
        QFilter orgFilter = new QFilter("org", "=", orgId);
        QFilter bookTypeFilter = new QFilter("booktype", "=", bookTypeId);
        QFilter accountTableFilter = new QFilter("accounttable", "=", acctTableId);
        // Together with the endperiod filter this keeps only balance rows where period <= periodId
        // < endperiod, the rows whose range covers the query period.
        QFilter periodFilter = new QFilter("period", "<=", periodId);
        DynamicObjectCollection periods = QueryServiceHelper.query("bd_period", "id,periodyear",
            new QFilter[] {new QFilter("id", "in", Arrays.asList(beginExpPeriodId, bookStartPeriod, periodId))});

        // Each id appears once in the query result, so toMap gets no duplicate keys. All three
        // periods must exist, because the years below are unboxed for comparison and Math.max.
        Map<Long, Integer> periodYearMap = periods.stream()
            .collect(Collectors.toMap((obj) -> obj.getLong("id"), (obj) -> obj.getInt("periodyear")));
        Integer exportBeginYear = periodYearMap.get(beginExpPeriodId);
        Integer queryPeriodYear = periodYearMap.get(periodId);
        Integer bookStartPeriodYear = periodYearMap.get(bookStartPeriod);

        // The later of the export start year and the book start year, added to every row as
        // exportyear.
        String year = String.valueOf(Math.max(exportBeginYear, bookStartPeriodYear));

        // 查询期间为账簿开始期间且与导出开始期间同年时取期初余额，否则取期末余额
        QFilter localAmountFilter = null;
        String selecters = BALANCESELECTOR;
        // Example: the book starts at period 100 and export begins at 90, so periodId is 100. If
        // 90 falls in the same year as 100, the opening balance is read. Otherwise, or whenever
        // periodId is after the book start, the closing balance of periodId is read.
        if (periodId == bookInfo.getStartPeriodId()) {
            if (exportBeginYear.compareTo(queryPeriodYear) == 0) {
                localAmountFilter = new QFilter("beginlocal", "!=", 0);
            } else {
                selecters = BALANCEENDSELECTOR;
                localAmountFilter = new QFilter("endlocal", "!=", 0);
            }
        } else {// 如果大于账簿开始期初
            selecters = BALANCEENDSELECTOR;
            localAmountFilter = new QFilter("endlocal", "!=", 0);
        }

        QFilter endPeriodFilter = new QFilter("endperiod", ">", periodId);
        QFilter[] filters = new QFilter[] {accountFilter, orgFilter, bookTypeFilter, accountTableFilter, periodFilter, endPeriodFilter,
            localAmountFilter};

        DataSet ds =
            QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_balance", selecters, filters, null);
        // Left join from balances to accounts, taking direction and number from the account rows
        // and the amount from the balance rows.
        ds = ds.leftJoin(accountDS).on("account.id", "masterid").select(new String[] {"beginlocal"}, new String[] {"dc account.dc", "number account.number"})
            .finish();

        DataSet sumDs = ds.groupBy(new String[] {"account.dc", "account.number"}).sum("beginlocal").finish();
        // Drops accounts whose summed balance is zero, for example a debit of 50 and a credit of
        // -50 on the same account, then adds the two constant fields.
        return sumDs.filter("beginlocal != 0").addFields(new String[] {year, periodNumber}, new String[] {"exportyear", "firstperiod"});
    }

    /**
     * Returns the later of the two periods when that is the book start period. Otherwise it
     * returns the period just before export start. Example: the book starts at 100 and export
     * begins at 105, so the result is the greatest id below 105 with the same period type, such as
     * 104.
     */
    private Long getPeriodId(Long bookPeriod, Long exportPeriod) {
        // 取账簿期初和导出开始期间的大值
        Long periodId = (exportPeriod - bookPeriod) > 0 ? exportPeriod : bookPeriod;
        if (periodId == null) {
            periodId = 0L;
        }
        if (bookPeriod == null) {
            bookPeriod = 0L;
        }
        if (BigDecimal.valueOf(periodId).compareTo(BigDecimal.valueOf(bookPeriod)) == 0) {
            return periodId;
        }

        // 取同一期间类型下的上一期间
        String entityName = "bd_period";
        String selector = "id,name,periodtype.id periodtype_id,periodyear,periodnumber,begindate,enddate";
        DynamicObject currPeriod = BusinessDataServiceHelper.loadSingle(periodId, entityName);
        Object periodtypeid = currPeriod.get("periodtype_id");
        QFilter filterDate = new QFilter("id", "<", periodId);
        QFilter filterType = new QFilter("periodtype.id", "=", periodtypeid);
        // Sorting by id descending with a limit of one gives the nearest lower id. If none exists,
        // the export start period itself is kept.
        DynamicObjectCollection coll = QueryServiceHelper.query(entityName, selector, new QFilter[] {filterDate, filterType}, "id desc", 1);
        DynamicObject periodObj = (coll == null || coll.isEmpty()) ? null : coll.get(0);
        if (periodObj != null) {
            periodId = periodObj.getLong("id");
        }
        return periodId;
    }

    /**
     * Looks up the period number of whichever id is larger. getDataSource passes the computed
     * query period and the export start, so this is usually the export start period.
     */
    private String getPeriodNumber(Long bookPeriod, Long exportPeriod) {
        // 取账簿期初和导出开始期间的大值
        Long periodId = exportPeriod > bookPeriod ? exportPeriod : bookPeriod;

        String entityName = "bd_period";
        QFilter filter = new QFilter("id", "=", periodId);
        DynamicObject currPeriod = QueryServiceHelper.queryOne(entityName, "periodnumber", new QFilter[] {filter});
        // 期间不存在时抛出异常
        if (currPeriod == null) {
            // Stops the export with a localized message naming the organization when the period
            // record cannot be found.
            throw new KDBizException(String.format(ResManager.loadKDString("组织“%s”会计期间数据不正确。", "CSVBalanceExportExtHandle_1", "fi-fea-business", new Object[0]), context.getOrgName()));
        } else {
            return currPeriod.getString("periodnumber");
        }
    }

    /**
     * 解析Value值
     *
     * @param context 流程上下文
     * @param row 结果集
     * @param structureEntry 当前实体
     * @param nodeInfo 行信息
     * @param elementValue 键的值
     * @return 解析过后的值
     */
    @Override
    public Object parseExpression(StructureSingleExportContext context, Row row, DataStructureEntryExportPlanModel structureEntry,
        ElementNodeInfo nodeInfo, Object elementValue) {
        // Both branches return elementValue unchanged, so this handle passes element values
        // through as they are.
        if (null == structureEntry.getValueMap()) {
            return elementValue;
        }
        return elementValue;

    }
}
