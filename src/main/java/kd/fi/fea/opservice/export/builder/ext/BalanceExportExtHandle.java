/*
 * Exports general-ledger balances. getDataSource calls the balance service once for each run of
 * id-ordered periods that share a period number, and tags every row with its account number,
 * period year and period number. It then unions the runs, sums the amount columns grouped by all
 * other columns, and signs the begin and end amounts by account direction. The entry query is
 * forced empty by getFilters, so all rows come from getDataSource. compiler must run first because
 * it fills amountTypes, which getDataSource reads. parseExpression copies the assgrp id and the
 * common-item value of each row onto the node info.
 */
package kd.fi.fea.opservice.export.builder.ext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.service.balance.BalanceQueryExecutor;
import kd.fi.bd.service.balance.QueryParam;
import kd.fi.fea.accsys.AccountBookInfo;
import kd.fi.fea.model.DSField;
import kd.fi.fea.model.DataStructureEntryExportPlanModel;
import kd.fi.fea.model.ElementNodeInfo;
import kd.fi.fea.model.ExprotPlanInfo;
import kd.fi.fea.opservice.export.builder.context.StructureSingleExportContext;
import kd.fi.fea.util.FeaUtil;

/**
 * 总账业务资料扩展导出处理类
 *
 */
public class BalanceExportExtHandle extends VoucherExportExtHandle {

	private static final Log log = LogFactory.getLog(BalanceExportExtHandle.class);

	/**
	 * 初始化map大小
	 */
	private static final int INIT_CAPACITY = 1024;

	/**
	 * Amount suffixes joined to the STARTWITHS prefixes. For example, "begin" + LOCAL gives the
	 * column beginlocal, and "yeardebit" + QTY gives yeardebitqty.
	 */
	private static final String LOCAL = "local";
	private static final String FOR = "for";
	private static final String QTY = "qty";

	/** 期初、期末方向字段名 **/
	private static final String ENDDC = "enddc";
	private static final String BEGINDC = "begindc";

	private static final String PERIODYEAR = "periodyear";
	private static final String PERIODNUMBER = "periodnumber";

	/** 金额字段类型，如期初为beginlocal，beginfor，beginqty等 **/
	private List<String> amountTypes;

	/**
	 * Set on every getDataSource call and read by queryBalance for the select list and org id.
	 */
	private StructureSingleExportContext context;

	/** 金额字段前缀 **/
	private static final String[] STARTWITHS = {"begin", "debit", "credit", "yeardebit", "yearcredit", "end"};

	@Override
	protected String getComAssistFieldPrefix() {
		// 总账表中的辅助核算字段无前缀
		return "";
	}

	@Override
	protected void compiler(StructureSingleExportContext context) {
		super.compiler(context);
		// 注册期间和方向的属性名映射
		Map<String, String> map = context.getExpPropNameMap();
		map.put("period.periodyear", PERIODYEAR);
		map.put("period.periodnumber", PERIODNUMBER);
		map.put(BEGINDC, BEGINDC);
		map.put(ENDDC, ENDDC);
		// amountTypes is created here, so getDataSource and addAmountBalFields depend on compiler
		// having run first.
		amountTypes = new ArrayList<>();
		amountTypes.add(LOCAL);
		amountTypes.add(FOR);
		amountTypes.add(QTY);

	}

	@Override
	protected void initExtraPropAndFieldMap(Map<String, String> map) {
		// account.number keeps its own name; assgrp.id maps to the assgrp column returned by the
		// balance service.
		map.put("account.number", "account.number");
		map.put("assgrp.id", "assgrp");
	}

	@Override
	protected void initExtraPropAndAliasMap(Map<String, String> map) {
		map.put("account.number", "number");
	}

	@Override
	protected void addRemoveFields(Set<String> removeFields) {
		// The period fields are not read through the period reference; queryBalance adds
		// periodyear and periodnumber as columns itself.
		removeFields.add("period.periodyear");
		removeFields.add("period.periodnumber");
	}

	@Override
	protected void addBillSpecialField(Set<String> sp) {
		// 附加科目相关字段
		sp.add("account");
        // Aliases the account fields used later. dc drives the direction and sign in
        // addAmountBalFields, and isleaf and isassist decide in queryBalance whether assgrp is
        // kept.
        sp.add("account.dc dc");
        sp.add("account.isleaf isleaf");
        sp.add("account.isassist isassist");
        sp.add("account.parent parentact");
        sp.add("account.level actlevel");
	}

	/**
	 * Adds "1 != 1" so the entry-table query returns no rows and the balance data comes only from
	 * getDataSource.
	 */
	@Override
	public Set<QFilter> getFilters(StructureSingleExportContext context, Set<QFilter> entryQFilters) {
		// 分录表条件恒为假
		entryQFilters.add(QFilter.of("1 != 1"));
		return entryQFilters;
	}

	@Override
    public DataSet getDataSource(StructureSingleExportContext singleExportContext, DataSet dataSet, Set<QFilter> originFilters) {
		context = singleExportContext;
		// The plan's period range is taken as all periods whose id lies between the begin and end
		// period ids, ordered by id.
		ExprotPlanInfo exportPlanInfo = context.getExprotPlanInfo();
        AccountBookInfo accountBook = context.getSingleExportContext().getAcctBookInfo();

		// 查询导出方案期间范围内的期间
		DynamicObjectCollection periodInfos = QueryServiceHelper.query("bd_period", "id, periodyear, periodnumber, isadjustperiod",
				new QFilter[] { new QFilter("id", ">=", exportPlanInfo.getBeginperiodId()), new QFilter("id", "<=", exportPlanInfo.getEndperiodId()) }, "id asc");

		BalanceQueryExecutor balanceQueryService = BalanceQueryExecutor.getInstance();

		QueryParam balanceQueryParam = new QueryParam();
		balanceQueryParam.setSpecialAccount(false);

		if (comAssistField != null && CollectionUtils.isNotEmpty(exportPlanInfo.getComAssistFilter())) {
			DSField comAssist = accountBook.getComAssist();
			// For data type "1", the chosen ids are loaded from the common item's entity and their
			// masterid values become the filter. Otherwise the plan's ids are used as they are.
			if ("1".equals(comAssist.getDataType())) {
				DynamicObject[] masterIdDyns = BusinessDataServiceHelper.load(comAssist.getEntityId(), "masterid",
						new QFilter[] { new QFilter("id", "in", exportPlanInfo.getComAssistFilter())});
				Set<Long> masterIdSet = Arrays.stream(masterIdDyns).map(obj -> obj.getLong("masterid")).collect(Collectors.toSet());
				balanceQueryParam.getCustomFilter().add(new QFilter(comAssistField, "in", masterIdSet));
			} else {
				balanceQueryParam.getCustomFilter().add(new QFilter(comAssistField, "in", exportPlanInfo.getComAssistFilter()));
			}
			
		}

		DataSet resDataSet = null;

		// 逐期间取数并union，期间号相同的连续期间合并查询
		for (int i = 0; i < periodInfos.size(); i++) {
			DynamicObject period = periodInfos.get(i);
			DynamicObject nextPeriod = period;
			// Extends the run while the following periods have the same periodnumber, advancing i
			// past them. For example, periodnumbers 1, 1, 2 give one query over the first two
			// periods and one over the third. Each run's rows carry the year and number of its
			// first period.
			for (int k = i + 1; k < periodInfos.size(); k++) {
				DynamicObject tmpPeriod = periodInfos.get(k);
				if (tmpPeriod.getInt(PERIODNUMBER) != period.getInt(PERIODNUMBER)) {
					break;
				}
				nextPeriod = tmpPeriod;
				i++;
			}

			DataSet balanceDataSet = queryBalance(period, nextPeriod, balanceQueryService, exportPlanInfo, accountBook, balanceQueryParam);
			resDataSet = unionDataSet(resDataSet, balanceDataSet);
		}

		// An empty period range produces no query and returns null.
		if (resDataSet == null){
		    return null;
		}

		// 按非金额字段分组汇总金额
		List<String> fields = FeaUtil.getDataSetCols(resDataSet);
		// Collects the existing amount columns in prefix-then-suffix order, for example
		// beginlocal, beginfor, debitlocal. Every other column, including periodyear,
		// periodnumber, number and assgrp, becomes a grouping key for the sum.
		List<String> sumBy = new ArrayList<>(12);
		for (String startWith : STARTWITHS) {
			for (String amountType : amountTypes) {
				String field = startWith + amountType;
				if (fields.contains(field)) {
					sumBy.add(field);
				}
			}
		}
		fields.removeAll(sumBy);
		resDataSet = FeaUtil.gainSumSet(resDataSet, fields.toArray(new String[0]), sumBy.toArray(new String[0]));

        // 金额取正负：期初金额为0时方向置0；期初、期末金额根据方向取正负
        List<String> selectFields = FeaUtil.getDataSetCols(resDataSet);
        // Replaces each begin and end amount with a signed expression and adds begindc and enddc.
        addAmountBalFields("begin", selectFields);
        addAmountBalFields("end", selectFields);

		// 取需要的字段，并按期间、科目排序
		resDataSet = resDataSet.select(selectFields.toArray(new String[] {})).orderBy(new String[] { "periodyear", "periodnumber", "number" });
		return resDataSet;
    }

    /**
     * The first call has no accumulated set and simply returns the new one; later calls union onto
     * it.
     */
    private DataSet unionDataSet(DataSet toDataSet, DataSet fromDataSet) {
		if (toDataSet == null) {
			return fromDataSet;
		}
		return toDataSet.union(fromDataSet);
    }

	private DataSet queryBalance(DynamicObject beginPeriod, DynamicObject endPeriod, BalanceQueryExecutor balanceQueryService, ExprotPlanInfo exportPlanInfo,
			AccountBookInfo accountBook, QueryParam balanceQueryParam) {
		log.info("调用总账余额表接口：select({})， param:{}", context.getSelectPropertis(), SerializationUtils.toJsonString(balanceQueryParam));
		// Fetches balances over the whole run from beginPeriod to endPeriod for the single org,
		// book type and account table.
		DataSet balanceDataSet = balanceQueryService.getBalance(context.getSelectPropertis(), new Long[] { context.getOrgId() }, exportPlanInfo.getBookTypeId(),
				accountBook.getAccountTableId(), beginPeriod.getLong("id"), endPeriod.getLong("id"), balanceQueryParam);

		List<String> selectFields = FeaUtil.getDataSetCols(balanceDataSet);
		// 加上科目编码和当前期间的年和期间，非明细且非辅助核算科目的维度置0
        selectFields.remove("assgrp");
        // The raw number column stays, and a copy named account.number is added for the
        // account.number property mapping.
        selectFields.add("number account.number");
		// Year and number are added as numbers, so the rows sort by period.
		selectFields.add(beginPeriod.get(PERIODYEAR) + " " + PERIODYEAR);
		selectFields.add(beginPeriod.get(PERIODNUMBER) + " " + PERIODNUMBER);
        // Rows for accounts that are neither leaf nor auxiliary-accounting get assgrp 0, so the
        // grouped sum merges them into one row per account and period.
        selectFields.add("case when isleaf or isassist then assgrp else 0 end assgrp");

		balanceDataSet = balanceDataSet.select(selectFields.toArray(new String[] {}));
		return balanceDataSet;
	}

	@Override
	public Object parseExpression(StructureSingleExportContext context, Row row, DataStructureEntryExportPlanModel structureEntry, ElementNodeInfo nodeInfo,
			Object elementValue) {
		// 无取值配置时直接返回
		if (null == structureEntry.getValueMap()) {
			return elementValue;
		}

		// For an auxiliary-item element, elementValue must be a numeric assgrp id, because it is
		// parsed with Long.valueOf. That id and the entry's seq are stored on nodeInfo.
		if (structureEntry.getElement().isAssistItem()) {
			// 辅助核算维度，记录维度ID
			Long assgrpId = Long.valueOf(elementValue.toString());
			nodeInfo.setAssgrpId(assgrpId);
			nodeInfo.setAssgrpIndex(structureEntry.getSeq());
			addCurAssgrpId(assgrpId);

			if (comAssistField != null && CollectionUtils.isNotEmpty(context.getExprotPlanInfo().getComAssistFilter())) {
				Long comAssistVal = row.getLong(comAssistField);
				comAssistValSet.add(comAssistVal);
				nodeInfo.setComAssistVal(comAssistVal);
			}
		}
		else {
			Map<String, Object> valueMap = structureEntry.getValueMap();
			// The value map must hold a "value" entry, since the switch is on this string. Only
			// account.number sets anything on nodeInfo.
			String propName = (String)valueMap.get("value");
			switch (propName) {
				// 科目编码
				case "account.number":
					nodeInfo.setAccountNumber(row.getString("account.number"));
					break;
				default:
					break;
			}
		}
		return elementValue;
    }

    /**
     * 添加期初或期末的金额和方向
     */
    private void addAmountBalFields(String amountFieldName, List<String> selectFields) {
        // The direction column is '0' when the local amount is 0, otherwise the account's dc. For
        // example, beginlocal 0 gives begindc '0'.
        selectFields.add(String.format("case when %slocal = 0 then '0' else dc end %sdc", amountFieldName, amountFieldName));
        for (String amountType : amountTypes) {
            String field = amountFieldName + amountType;
            // Each amount keeps its sign when dc is '1' and is negated otherwise. For example,
            // endlocal 500 with dc '-1' becomes -500. The plain column name is then removed so
            // only the signed column of that name is selected.
            selectFields.add(String.format("%s * (case dc when '1' then 1 else -1 end) %s", field, field));
            selectFields.remove(field);
        }
    }

}
