/*
 * Builds the account data for an export structure. When the structure number is "0203", each
 * account is expanded into one row per auxiliary accounting item. These rows merge the items on
 * the account as of the year's last period with items recorded for the account during that year,
 * and the result is renumbered per account. A common auxiliary item row can be added at sequence
 * 1. Any other structure gets the plain account list sorted by number. isAccountAss is the one
 * switch shared by getSelectPropertis, getDataSource and parseExpression.
 */
package kd.fi.fea.opservice.export.builder.ext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.business.service.account.AccountQueryServiceImpl;
import kd.fi.bd.interfaces.service.IAccountQueryService;
import kd.fi.fea.accsys.AccountBookInfo;
import kd.fi.fea.model.DSField;
import kd.fi.fea.model.DataStructureEntryExportPlanModel;
import kd.fi.fea.model.ElementNodeInfo;
import kd.fi.fea.model.ExprotPlanInfo;
import kd.fi.fea.opservice.export.builder.context.StructureSingleExportContext;
import kd.fi.fea.util.FeaUtil;

public class AccountAssExportExtHandle extends AbstractExportExtHandle {

    /**
     * Structure number compared against context.getStructure().getNumber() in isAccountAss; only
     * this structure gets the auxiliary-item expansion.
     */
    private static final String STRUCT_0203 = "0203";
    private static final String ELEMENT_020303 = "020303";
    
    @Override
    public Set<QFilter> getFilters(StructureSingleExportContext context, Set<QFilter> entryQFilters) {
        return super.getFilters(context, entryQFilters);
    }

    @Override
    public String getSelectPropertis(StructureSingleExportContext context, String selectPropertis) {
        if (isAccountAss(context)) {
            // parseExpression reads checkitementry.asstactitem.valuesource.number from each row
            // for element 020303, so the column must be selected whenever isAccountAss holds.
            return super.getSelectPropertis(context, selectPropertis) + ",checkitementry.asstactitem.valuesource.number";
        }
        return super.getSelectPropertis(context, selectPropertis);
    }

    @Override
    public DataSet getDataSource(StructureSingleExportContext context, DataSet dataSet, Set<QFilter> originFilters) {
        ExprotPlanInfo exprotPlanInfo = context.getSingleExportContext().getExportContext().getExprotPlanInfo();
        AccountBookInfo accountBook = context.getSingleExportContext().getAcctBookInfo();
        Long endperiodId = exprotPlanInfo.getEndperiodId();
        // 取结束期间所在年度的最大期间
        DynamicObject period = BusinessDataServiceHelper.loadSingleFromCache(endperiodId, "bd_period");
        int periodyear = period.getInt("periodyear");

        // Queries the periods of the end period's year and period type, sorted by periodnumber
        // descending, so element 0 is the year's last period. The end period itself matches both
        // filters, so the result is never empty.
        DynamicObjectCollection periodIds = QueryServiceHelper.query("bd_period", "id", new QFilter[] {
            new QFilter("periodyear", "=", periodyear), new QFilter("periodtype", "=", period.getLong("periodtype.id")) },
            "periodnumber desc");
        Long yearMaxPeriodId = periodIds.get(0).getLong("id");
        

        IAccountQueryService acctQueryService = new AccountQueryServiceImpl();
        List<QFilter> acctFilters = new ArrayList<QFilter>(2);
        // The isassist filter restricts the query to auxiliary-accounting accounts for structure
        // 0203. originFilters are appended after it, and the same list is reused for the history
        // query and the common-item query.
        if (isAccountAss(context)) {
            acctFilters.add(new QFilter("isassist", "=", Boolean.TRUE));
        }
        acctFilters.addAll(originFilters);

        // Accounts are read as they stand at the year's last period, not at the end period.
        DataSet acctDataSet = acctQueryService.queryAccount(Collections.singleton(context.getOrgId()), yearMaxPeriodId, accountBook.getAccountTableId(), acctFilters,
                context.getSelectPropertis());
        if (!isAccountAss(context)) {
            // 不需要处理科目核目项目
            acctDataSet = acctDataSet.orderBy(new String[] {"number"});
            return acctDataSet;
        }
        // 只有需要处理科目核算维度时才加入最一年有使用过的数据
        String[] split = context.getSelectPropertis().split(",");
        List<String> mainAcctFields = new ArrayList<String>(10);// 科目主表表字段
        List<String> entryAcctFields = new ArrayList<String>(5);// 科目核算项目分录字段
        // Splits the select list by prefix. For example,
        // "id,number,name,checkitementry.seq,checkitementry.asstactitem.name" gives main [number,
        // name] and entry [checkitementry.seq, checkitementry.asstactitem.name].
        for (String f : split) {
            if (StringUtils.startsWithIgnoreCase(f, "checkitementry")) {
                entryAcctFields.add(f);
            } else if (!"id".equalsIgnoreCase(f)) {// 主表表字段不输出id
                mainAcctFields.add(f);
            }
        }
        // 去重
        DataSet acctMainInfoDataSet = acctDataSet.copy().select(mainAcctFields.toArray(new String[0])).distinct();
        
        entryAcctFields.add("number");// 分录和主表关联字段
        // seq is dropped here because it is recomputed after the join. Keeping it would let the
        // same item, carried with different seq values by the current and history sets, survive
        // the distinct as two rows.
        entryAcctFields.remove("checkitementry.seq");
        DataSet entryAcctDataSet = acctDataSet.select(entryAcctFields.toArray(new String[0]));
        
        // 获取本年度内使用过的历史核算项目
        DataSet  acctAssDataSet= acctQueryService.queryHistoryAccount(String.join(",", entryAcctFields), Collections.singleton(context.getOrgId()), 
        		accountBook.getAccountTableId(), FeaUtil.firstDayOfYear(periodyear), FeaUtil.endDayOfYear(periodyear), acctFilters);
       // 只保留分录字段
        acctAssDataSet = acctAssDataSet.select(entryAcctFields.toArray(new String[0]));
        // 和主科目去重
        entryAcctDataSet = entryAcctDataSet.union(acctAssDataSet).distinct();
        //去掉number，后面还需要进行主子表关联
        entryAcctFields.remove("number");

        // A left join keeps accounts that have no items; their entry columns come back null.
        // number is taken only from the main side.
        DataSet resultDataSet = acctMainInfoDataSet.leftJoin(entryAcctDataSet).on("number", "number")
                .select(mainAcctFields.toArray(new String[0]), entryAcctFields.toArray(new String[0])).finish();
        
        // 重新计算分录行的序号
        resultDataSet = resultDataSet.addNullField("checkitementry.seq");
        // Sorting by account number and item name makes the renumbering follow item-name order
        // within each account.
        resultDataSet = resultDataSet.orderBy(new String[] {"number", "checkitementry.asstactitem.name" });
        RowMeta rowMeta = resultDataSet.getRowMeta();
        // The index is read after addNullField, so the seq column is present in rowMeta and the
        // mapped rows keep the same layout.
        int seqFldIdx = rowMeta.getFieldIndex("checkitementry.seq");
        // Keeps a running counter per account number across rows. For example, account 1001 with
        // items B and A is sorted to A, B and gets seq 1 and 2, and the next account starts again
        // at 1. An account with no items still gets seq 1 on its single null-item row.
        resultDataSet = resultDataSet.map(new MapFunction() {
            Map<String, Integer> acctAssSeqMap = new HashMap<String, Integer>(32);
            @Override
            public Object[] map(Row row) {
                String acctNumber = row.getString("number");
                // The first row of an account gets 1; after assigning it, the incremented value is
                // stored back for the account's next row.
                Integer seq = acctAssSeqMap.computeIfAbsent(acctNumber, k -> 1);
                Object[] values = new Object[rowMeta.getFields().length];
                for (int i = 0; i < rowMeta.getFields().length; i++) {
                    values[i] = row.get(i);
                }
                values[seqFldIdx] = seq;
                seq += 1;
                acctAssSeqMap.put(acctNumber, seq);
                return values;
            }
            @Override
            public RowMeta getResultRowMeta() {
                return rowMeta;
            }
        });
        
        DSField comAssist = accountBook.getComAssist();
        // The common item is added only when the book defines one and the plan has a common-item
        // filter. Existing seq values are shifted up by one so that seq 1 is free for the common
        // item.
        if (comAssist != null && !CollectionUtils.isEmpty(context.getExprotPlanInfo().getComAssistFilter())) {
        	// 加入通用辅助核算项目, 修改结果集中的行号，给通用核算项目行号预留
        	resultDataSet = resultDataSet.updateField("checkitementry.seq", "checkitementry.seq + 1");

        	// 查询科目主表数据
		    DataSet balanceacctDataSet = acctQueryService.queryAccount(Collections.singleton(context.getOrgId()), 
        		yearMaxPeriodId, accountBook.getAccountTableId(), acctFilters, String.join(",", mainAcctFields));
		    // 增加通用核算项目的序号、名称、类型，类型来源编码，类型来源名称，核算项目类型名称
		    String displayName = comAssist.getFieldName().getLocaleValue();
		    // 通用辅助核算项目的行号为1
		    balanceacctDataSet = balanceacctDataSet.addFields(new String[]{"1", "'" + displayName + "'", 
		    		"'" + comAssist.getDataType() + "'", "'" + comAssist.getEntityId() + "'", 
		    		"'" + comAssist.getFieldValue().toString() + "'", "'" + comAssist.getFieldValue().toString() + "'"},
		    		new String[] {"checkitementry.seq", "checkitementry.asstactitem.name", 
		    				"checkitementry.asstactitem.valuetype", "checkitementry.asstactitem.valuesource.number", 
		    				"checkitementry.asstactitem.valuesource.name", "checkitementry.asstactitem.assistanttype.name"});
            // 确保两个数据集结构相同
		    String[] selectFields = resultDataSet.getRowMeta().getFieldNames();
		    // The select reorders the common-item rows to the result's exact column list, so the
		    // union lines up column for column.
		    balanceacctDataSet = balanceacctDataSet.select(selectFields);
		    resultDataSet = resultDataSet.union(balanceacctDataSet);
        	// 按科目编码、行号排序
        	resultDataSet = resultDataSet.orderBy(new String[] {"number", "checkitementry.seq" });
        }
        
        return resultDataSet;
    }
    
    @Override
    public Object parseExpression(StructureSingleExportContext context, Row row, DataStructureEntryExportPlanModel structureEntry, ElementNodeInfo nodeInfo,
            Object elementValue) {
    	// Only structure 0203 is handled here. For element 020303, the value-source entity numbers
    	// bd_supplier, bd_customer, bos_adminorg and bos_user map to localized labels. Any other
    	// structure, element or entity falls through to the superclass result.
    	if (isAccountAss(context)) {
            structureEntry.getValuedesc();
            String elementNumber = structureEntry.getStructName();
            if (ELEMENT_020303.equals(elementNumber)) {
                String baseEntityNumber = row.getString("checkitementry.asstactitem.valuesource.number");
                if ("bd_supplier".equals(baseEntityNumber)) {
                    return ResManager.loadKDString("供应商", "AccountAssExportExtHandle_2", "fi-fea-business", new Object[]{});
                } else if ("bd_customer".equals(baseEntityNumber)) {
                    return ResManager.loadKDString("客户", "AccountAssExportExtHandle_3", "fi-fea-business", new Object[]{});
                } else if ("bos_adminorg".equals(baseEntityNumber)) {
                    return ResManager.loadKDString("部门", "AccountAssExportExtHandle_4", "fi-fea-business", new Object[]{});
                } else if ("bos_user".equals(baseEntityNumber)) {
                    return ResManager.loadKDString("员工", "AccountAssExportExtHandle_5", "fi-fea-business", new Object[]{});
                }
            }
    	}
        
		return super.parseExpression(context, row, structureEntry, nodeInfo, elementValue);
    }
    
    /**
     * Returns true only when the structure number equals "0203".
     */
    private boolean isAccountAss(StructureSingleExportContext context) {
        String structNumber = context.getStructure().getNumber();
        if (STRUCT_0203.equals(structNumber)) {
            return true;
        }
        return false;
    }
}
