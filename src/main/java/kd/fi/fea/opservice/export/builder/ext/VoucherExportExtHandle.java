/*
 * Builds the external-audit voucher export: it picks the voucher fields to query, narrows entries
 * by the comprehensive assist value, reshapes the resulting DataSet, and turns each row's
 * collected node values into XML elements with a fixed block of assist-dimension nodes.
 * getSelectPropertis must run first because it calls compiler, which creates the per-context maps
 * and sets and loads each account's assist-type order into acctAssSeqMap. parseExpression then
 * runs per row and records assist group ids, comprehensive assist values and account numbers into
 * ElementNodeInfo and into curAssgrpIds and comAssistValSet. buildElement consumes and clears
 * those sets for each batch, resolving the ids to numbers before writing the elements.
 */
package kd.fi.fea.opservice.export.builder.ext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.AbstractRow;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.business.service.account.AccountQueryServiceImpl;
import kd.fi.bd.interfaces.service.IAccountQueryService;
import kd.fi.bd.util.AccountVersionUtil;
import kd.fi.fea.accsys.AccountBookInfo;
import kd.fi.fea.model.DSField;
import kd.fi.fea.model.DataStructureEntryExportPlanModel;
import kd.fi.fea.model.ElementNodeInfo;
import kd.fi.fea.model.ExprotPlanInfo;
import kd.fi.fea.opservice.export.builder.context.StructureSingleExportContext;
import kd.fi.fea.opservice.export.formula.IGetValueMode;
import kd.fi.fea.opservice.export.formula.IVariableMode;
import kd.fi.fea.opservice.export.formula.SourceBillFieldMode;
import kd.fi.fea.util.FeaUtil;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 外部审计导出凭证的扩展处理
 */
public class VoucherExportExtHandle extends AbstractExportExtHandle {
    private static final Log log = LogFactory.getLog(VoucherExportExtHandle.class);

    /**
     * Initial sizes for the maps and sets below, except ASSGRP_NODE_COUNT, which is both the
     * number of assist nodes padded into every element and the most assist types one account may
     * carry before export fails.
     */
    private static final int FLEXFIELD_CAPACITY = 32;
    private static final int ASSGRP_CAPACITY = 1024;
    private static final int ASSGRP_NODE_COUNT = 30;

    /** 当前上下文使用变量的核算项组Id */
    protected Set<Long> curAssgrpIds;
    /**
     * Maps a formula value to the select field used for it, as filled by initExtraPropAndFieldMap
     * (by default "seq" to "entries.seq"); formulas not found here are resolved through their
     * formula variables instead.
     */
    private Map<String, String> propAndFieldMap;
    /**
     * Optional formula-to-alias entries; when present, the alias rather than the select field is
     * recorded in the context's expPropNameMap.
     */
    private Map<String, String> propAndAliasMap;
    /**
     * Formula values to leave out of the select list, filled by the addRemoveFields hook.
     */
    private Set<String> removeFields;
    /**
     * Number of each base-data assist value, keyed by ElementNodeInfo.getTypeAndIdKey(flexfield,
     * id); created afresh in buildElement only when the batch has assist group ids.
     */
    private Map<String, String> typeIdAndNumMap;

    /**
     * Account number to a map of assist flexfield to its 1-based position, filled by
     * initAccountInfo and used to order the assist nodes of each element.
     */
    private Map<String, Map<String, Integer>> acctAssSeqMap = new HashMap<>(FLEXFIELD_CAPACITY);
    private StructureSingleExportContext context;
    /**
     * Constant switch that lets logInfo write its messages.
     */
    private static final boolean isLogInfo = true;

    /**
     * Full property path of the comprehensive assist field; stays null unless the book has such a
     * field and the export plan filters on it, and null turns off the extra filter and the
     * reserved first assist node.
     */
    protected String comAssistField = null;
    /**
     * Comprehensive assist ids gathered row by row in parseExpression and emptied by buildElement
     * once their numbers are loaded.
     */
    protected Set<Long> comAssistValSet = new HashSet<>(ASSGRP_CAPACITY);
    protected Map<Long, String> comAssistValMap = new HashMap<>(ASSGRP_CAPACITY);
    /**
     * Prefix joined to the comprehensive assist field key; subclasses can return another entry
     * path.
     */
    protected String getComAssistFieldPrefix() {
        return "entries.";
    }

    /** 子类可重写并调用super，获取额外字段 */
    protected void compiler(StructureSingleExportContext context) {
        // Every collection is created anew here, so state from an earlier context does not carry
        // into this one, except acctAssSeqMap, which is created once per handler.
        this.context = context;
        curAssgrpIds = new HashSet<>(ASSGRP_CAPACITY);
        propAndFieldMap = new HashMap<>(FLEXFIELD_CAPACITY);
        initExtraPropAndFieldMap(propAndFieldMap);

        propAndAliasMap = new HashMap<>(FLEXFIELD_CAPACITY);
        initExtraPropAndAliasMap(propAndAliasMap);

        removeFields = new HashSet<>(FLEXFIELD_CAPACITY);
        // 子类可以重写此行代码，添加某些要排除的字段
        addRemoveFields(removeFields);

        AccountBookInfo bookInfo = this.context.getSingleExportContext().getAcctBookInfo();
        initAccountInfo(bookInfo);// 根据会计核算体系读取会计科目信息

        DSField comAssist = bookInfo.getComAssist();// 如果导出过滤条件存在综合辅助值，记录综合辅助字段
        // The field is recorded only when the plan actually filters on comprehensive assist
        // values, so the filter, the per-row capture and the reserved node all depend on both
        // conditions holding.
        if (comAssist != null && CollectionUtils.isNotEmpty(context.getExprotPlanInfo().getComAssistFilter())) {
            this.comAssistField = getComAssistFieldPrefix() + comAssist.getFieldKey();
        }
    }

    /**
     * Builds acctAssSeqMap from the assist accounts valid at the last period of the export year
     * together with every historical version of them within that year, so accounts changed during
     * the year still get an order.
     */
    private void initAccountInfo(AccountBookInfo bookInfo) {
        ExprotPlanInfo exprotPlanInfo = context.getExprotPlanInfo();
        DynamicObject period = BusinessDataServiceHelper.loadSingleFromCache(exprotPlanInfo.getEndperiodId(), "bd_period");
        int periodyear = period.getInt("periodyear");

        // All periods of the end period's year and period type, newest first; the list holds at
        // least the end period itself, so get(0) has a row. For example, if the end period is
        // period 3 of a year with twelve periods, the id of period 12 is used.
        DynamicObjectCollection periodIds = QueryServiceHelper.query("bd_period", "id", new QFilter[] {
                new QFilter("periodyear", "=", periodyear),
                new QFilter("periodtype", "=", period.getLong("periodtype.id")) }, "periodnumber desc");
        Long yearMaxPeriodId = periodIds.get(0).getLong("id");
        IAccountQueryService acctQueryService = new AccountQueryServiceImpl();

        //根据导出年份最大期间和会计核算体系id读取辅助类型科目
        DataSet acctDataSet = acctQueryService.queryAccount(Collections.singleton(context.getOrgId()), yearMaxPeriodId, bookInfo.getAccountTableId(),
                Collections.singletonList(new QFilter("isassist", "=", Boolean.TRUE)), "number,checkitementry.asstactitem.name,checkitementry.asstactitem.flexfield");

        //根据导出年份读取辅助类型科目
        DataSet acctAssDataSet = acctQueryService.queryHistoryAccount("number,checkitementry.asstactitem.name,checkitementry.asstactitem.flexfield",
                Collections.singleton(context.getOrgId()), bookInfo.getAccountTableId(),
                FeaUtil.firstDayOfYear(periodyear), FeaUtil.endDayOfYear(periodyear),
                Collections.singletonList(new QFilter("isassist", "=", Boolean.TRUE)));

        // 合并去重
        acctAssDataSet = acctDataSet.union(acctAssDataSet).distinct();
        // Sorting by account number, then assist item name, makes the position numbers below
        // follow name order within each account.
        acctAssDataSet = acctAssDataSet.orderBy(new String[] { "number", "checkitementry.asstactitem.name" });

        // Each new flexfield of an account gets the next position; for an account whose sorted
        // rows carry flexfields f1 then f2, seqMap becomes {f1=1, f2=2}.
        for (Row row : acctAssDataSet) { // 处理科目和辅助类型的顺序对应Map信息
            String acctNumber = row.getString("number");
            Map<String, Integer> seqMap = acctAssSeqMap.computeIfAbsent(acctNumber, m -> new HashMap<>());

            String flexfield = row.getString("checkitementry.asstactitem.flexfield");
            if (seqMap.isEmpty()) {
                seqMap.put(flexfield, 1);
            } else {
                seqMap.put(flexfield, seqMap.size() + 1);
            }
        }
        acctAssDataSet.close();

    }

    /**
     * Must be the first call for a context because it runs compiler; returns the comma-joined
     * field list, whose order follows the HashSet and so is not fixed.
     */
    @Override
    public String getSelectPropertis(StructureSingleExportContext context, String selectPropertis) {
        this.compiler(context);
        String entityName = context.getEntityName();
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityName);
        Set<String> sp = new HashSet<>(mainEntityType.getProperties().size());
        // 添加基础字段
        addBillSpecialField(sp);
        if (comAssistField != null) {
            sp.add(comAssistField);// 添加综合辅助值字段
        }

        for (DataStructureEntryExportPlanModel structureEntry : context.getTreeEntryEntity()) {
            // 子模式：凭证上没有数量金额、创建者等字段，这里直接偷懒，判断值为null时，不特殊处理
            Map<String, Object> valueMap = structureEntry.getValueMap();
            if (valueMap == null) {
                continue;
            }
            String sourcetpye = (String) valueMap.get("sourcetype");
            // Only entries whose sourcetype is "2" add fields; all other entries are ignored here.
            if ("2".equals(sourcetpye)) {
                String formula = (String) valueMap.get("value");
                if (removeFields.contains(formula)) {
                    continue;
                }

                // Formulas with no direct mapping contribute every SourceBillFieldMode variable of
                // their parsed formula, and each variable is mapped to its full property name so
                // the value can be read back from the row.
                String selectField = propAndFieldMap.get(formula);
                if (StringUtils.isEmpty(selectField)) {
                    // 添加公式中的字段
                    IGetValueMode valueMode = context.getFormulaAndValueModeMap().get(formula);
                    if (valueMode != null) {
                        List<IVariableMode> vars = valueMode.getVars();

                        for (IVariableMode var : vars) {
                            if (var instanceof SourceBillFieldMode) {
                                SourceBillFieldMode srcBillFieldMode = (SourceBillFieldMode) var;
                                sp.add(srcBillFieldMode.getFullPropName());
                                // 存在公式字段时，在表结构的字段名称，与原字段做map映射
                                context.getExpPropNameMap().put(var.getVar(), srcBillFieldMode.getFullPropName());
                            }
                        }
                    }
                } else {
                    // Mapped formulas add their select field, and expPropNameMap records the alias
                    // when one exists, else the select field itself.
                    sp.add(selectField);

                    String fullPropName = propAndAliasMap.get(formula);
                    if (!StringUtils.isEmpty(fullPropName)) {
                        context.getExpPropNameMap().put(formula, fullPropName);
                    } else {
                        context.getExpPropNameMap().put(formula, selectField);
                    }
                }
            }
        }
        return String.join(",", sp);
    }

    @Override
    public Set<QFilter> getFilters(StructureSingleExportContext context, Set<QFilter> entryQFilters) {
        ExprotPlanInfo exportPlanInfo = context.getExprotPlanInfo();
        Set<Long> comAssistFilter = exportPlanInfo.getComAssistFilter();
        if (comAssistField != null && comAssistFilter != null && !comAssistFilter.isEmpty()) {
            entryQFilters.add(new QFilter(this.comAssistField, "in", comAssistFilter));
        }
        return entryQFilters;
    }

    // 导出dataset后，可以在此重写处理，获取当前上下文的数据集
    @Override
    public DataSet getDataSource(StructureSingleExportContext context, DataSet dataSet, Set<QFilter> originFilters) {
        // For CSV exports the entry account number is replaced by the number of the account
        // version valid at the end period.
        String filetype = context.getExprotPlanInfo().getFiletype();
        DataSet ds = dataSet;
        if ("csv".equalsIgnoreCase(filetype)) {
            long orgId = context.getSingleExportContext().getOrgId();
            ExprotPlanInfo exportPlanInfo = context.getSingleExportContext().getExportContext().getExprotPlanInfo();
            AccountBookInfo bookInfo = context.getSingleExportContext().getAcctBookInfo();
            Long endPeriodId = exportPlanInfo.getEndperiodId();
            // Each key of the map is written as oldid and its value as newid in a temporary
            // DataSet, joined to bd_accountview on newid to get number, then left-joined to the
            // vouchers on entries.account = oldid.
            Map<Long, Long> versionIdMap = AccountVersionUtil.getAccountVersionIdMap(orgId, bookInfo.getAccountTableId(), endPeriodId);
            if (!versionIdMap.isEmpty()) {
                Algo algo = Algo.create(VoucherExportExtHandle.class.getName());
                Field[] fields = { new Field("oldid", DataType.LongType), new Field("newid", DataType.LongType) };
                DataSetBuilder builder = algo.createDataSetBuilder(new RowMeta(fields));
                versionIdMap.forEach((k, v) -> {
                    Object[] row = new Object[fields.length];
                    row[0] = k;
                    row[1] = v;
                    builder.append(row);
                });
                DataSet oldDataSet = builder.build();

                DataSet currDataSet = QueryServiceHelper.queryDataSet(VoucherExportExtHandle.class.getName(), "bd_accountview", "id, number",
                        new QFilter[] { new QFilter("id", "in", versionIdMap.values()) }, null);
                DataSet idAndNumDataSet = oldDataSet.join(currDataSet).on("newid", "id").select(new String[] { "oldid", "number" }).finish();
                String[] leftFields = dataSet.getRowMeta().getFieldNames();
                ds = dataSet.leftJoin(idAndNumDataSet).on("entries.account", "oldid").select(leftFields, new String[] { "number rpt_acctnumber" })
                        .finish();

                // Rows with no match keep their own number. Example: an entry with account id 100,
                // a map entry 100 to 200 and account 200 numbered "A.01" ends up with
                // entries.account.number "A.01".
                ds = ds.updateField("entries.account.number",
                        "case when rpt_acctnumber is null then entries.account.number else rpt_acctnumber end");
            }
        }
        // Sorting by voucher id and then entry seq keeps each voucher's entries together and in
        // order, which the renumbering below relies on.
        ds = ds.orderBy(new String[] { "period.id", "vouchertype.id", "billno", "id", "entries.seq" });
        AccountBookInfo accountBook = context.getSingleExportContext().getAcctBookInfo();
        DSField comAssist = accountBook.getComAssist();
        // Entries are renumbered from 1 within each voucher; for example, one voucher whose
        // entries arrive with seq 1, 3, 4 leaves with 1, 2, 3. This happens whenever the book has
        // a comprehensive assist field, whether or not a filter is set.
        if (comAssist != null) {// 需要重新处理每个凭证内分录序号从1小计
            final RowMeta rowMeta = ds.getRowMeta();
            final int seqFieldIndex = rowMeta.getFieldIndex("entries.seq");
            ds = ds.map(new MapFunction() {
                // Zero marks that no voucher has been seen yet; seqIndex holds the number the next
                // entry of the current voucher receives.
                long preVchId = 0L;
                int seqIndex = 1;

                @Override
                public Object[] map(Row row) {
                    Long curVchId = row.getLong("id");
                    if (preVchId == 0L) { // 一条数据的进行的初始化
                        preVchId = curVchId;
                    } else {
                        if (curVchId.compareTo(preVchId) != 0) {// 当前值与上一条凭证ID非同一，就需要更新之前的凭证ID，并重置行号
                            preVchId = curVchId;
                            seqIndex = 1;
                        }
                    }
                    // Copies every column unchanged except entries.seq, so the row layout, and the
                    // RowMeta returned below, stay the same as the input.
                    Object[] values = ((AbstractRow)row).values();
                    Object[] result = new Object[values.length];
                    for (int i = 0; i < result.length; i++) {
                        if (i == seqFieldIndex) {
                            result[i] = seqIndex++;
                        } else {
                            result[i] = values[i];
                        }
                    }
                    return result;
                }

                @Override
                public RowMeta getResultRowMeta() {
                    return rowMeta;
                }
            });
        }
        return ds;
    }

    // 公式模式的取值处理
    @Override
    public Object parseExpression(StructureSingleExportContext context, Row row, DataStructureEntryExportPlanModel structureEntry, ElementNodeInfo nodeInfo,
                                  Object elementValue) {
        // Returns elementValue unchanged in every case; the method only records side information
        // used later by buildElement.
        if (null == structureEntry.getValueMap()) {
            return elementValue;
        }
        if (structureEntry.getElement().isAssistItem()) {
            // elementValue must be non-null and hold an assist group id in text form; the entry's
            // seq is stored as the 1-based position where buildElement writes the assist block.
            Long assgrpId = Long.valueOf(elementValue.toString());
            nodeInfo.setAssgrpId(assgrpId);
            nodeInfo.setAssgrpIndex(structureEntry.getSeq());
            this.addCurAssgrpId(assgrpId);
            if (comAssistField != null && CollectionUtils.isNotEmpty(context.getExprotPlanInfo().getComAssistFilter())) {
                // The row's comprehensive assist id is kept on the node and in comAssistValSet so
                // buildElement can look up all numbers in one query.
                Long comAssistVal = row.getLong(comAssistField);
                comAssistValSet.add(comAssistVal);
                nodeInfo.setComAssistVal(comAssistVal);
            }
        } else {
            Map<String, Object> valueMap = structureEntry.getValueMap();
            String propName = (String) valueMap.get("value");
            switch (propName) {
                // The account number is stored so addAssgrpElement can find the account's assist
                // order in acctAssSeqMap; other property names record nothing.
                case "account.number":
                    String acctNumber = row.getString("entries.account.number");
                    nodeInfo.setAccountNumber(acctNumber);
                    break;
                default:
                    break;
            }
        }
        return elementValue;
    }

    /**
     * Null and zero ids are ignored, so the batch set only holds real assist groups.
     */
    protected void addCurAssgrpId(Long assgrpId) {
        if (assgrpId == null || assgrpId == 0L) {
            return;
        }

        if (this.curAssgrpIds.contains(assgrpId)) {
            return;
        }
        this.curAssgrpIds.add(assgrpId);
    }

    // 按行构造的节点信息，在此拼接导出XML
    @Override
    public List<Element> buildElement(StructureSingleExportContext context, List<Element> elements, List<ElementNodeInfo> nodeInfos) {
        // When the batch has no assist group ids, typeIdAndNumMap is not recreated and keeps
        // whatever the previous batch left.
        if (!this.curAssgrpIds.isEmpty()) {
            this.typeIdAndNumMap = new HashMap<>(ASSGRP_CAPACITY);
        }
        // Must run before curAssgrpIds is cleared below, since it queries the assist values of
        // exactly these ids.
        this.buildAssgrpMapInfo(this.curAssgrpIds, nodeInfos);

        if (this.comAssistField != null) {
            // Loads id and number for every comprehensive assist id of this batch from the field's
            // entity, then empties the id set so the next batch starts fresh.
            comAssistValMap.clear();
            AccountBookInfo acctBookInfo = context.getSingleExportContext().getAcctBookInfo();
            DSField comAssist = acctBookInfo.getComAssist();
            comAssist.getDataType();
            Map<Object, DynamicObject> comAssists = BusinessDataServiceHelper.loadFromCache(comAssist.getEntityId(), "id,number",
                    new QFilter[] { new QFilter("id", "in", comAssistValSet) });
            for (Map.Entry<Object, DynamicObject> assistRow : comAssists.entrySet()) {
                DynamicObject rowDyn = assistRow.getValue();
                comAssistValMap.put(rowDyn.getLong("id"), rowDyn.getString("number"));
            }
            comAssistValSet.clear();
        }

        this.curAssgrpIds.clear();// 拼接完成为全部核算维度ID，清除当前核算维度ID
        List<Element> elementList = new ArrayList<>(10);
        for (ElementNodeInfo nodeInfo : nodeInfos) {
            Element element = DocumentHelper.createElement(context.getBillName());

            // Node positions are 0-based here while the stored index is the entry seq; with a
            // stored index of 4, the fourth node in getAllNodes order is replaced by the whole
            // assist block and every other node is written as its own tag and text.
            int assgrpIndex = nodeInfo.getAssgrpIndex() - 1;
            int index = 0;
            for (Map.Entry<String, String> entry : nodeInfo.getAllNodes().entrySet()) {
                if (index == assgrpIndex) {
                    this.addAssgrpElement(nodeInfo, element, index);
                } else {
                    element.addElement(entry.getKey()).setText(entry.getValue());
                }
                index++;
            }
            elementList.add(element);
        }
        return elementList;
    }

    /**
     * Three steps: gather flexfield values per node and the base-data ids per flexfield, find the
     * entity behind each flexfield, then load the numbers of those ids into typeIdAndNumMap.
     */
    private void buildAssgrpMapInfo(Set<Long> assgrpIds, List<ElementNodeInfo> nodeInfos) {
        Map<String, List<Long>> flexNumAndDetailIdMap = this.getFlexNumAndDetailIdMap(assgrpIds, nodeInfos);
        Map<String, String> flexFieldAndEntityNameMap = this.getFlexFieldAndEntityNameMap(flexNumAndDetailIdMap.keySet());
        this.buildTypeIdAndNumMap(flexNumAndDetailIdMap, flexFieldAndEntityNameMap);
    }

    /**
     * Only flexfields whose bd_asstacttype record names a value source are queried; the others
     * keep no numbers, and addAssgrpElement then writes their raw value.
     */
    private void buildTypeIdAndNumMap(Map<String, List<Long>> flexNumAndDetailIdMap, Map<String, String> flexFieldAndEntityNameMap) {
        for (Map.Entry<String, List<Long>> entry : flexNumAndDetailIdMap.entrySet()) {
            String flexNum = entry.getKey();
            String entityName = flexFieldAndEntityNameMap.get(flexNum);
            if (!StringUtils.isEmpty(entityName)) {
                List<Long> detailIds = entry.getValue();
                try (DataSet flexItemSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "writeContent", entityName, "id, number",
                        new QFilter[] { new QFilter("id", "in", detailIds) }, null)) {
                    for (Row row : flexItemSet) {
                        Long id = row.getLong("id");
                        this.typeIdAndNumMap.put(ElementNodeInfo.getTypeAndIdKey(flexNum, id), row.getString("number"));
                    }
                }
            }
        }

    }

    /**
     * Reads the valuesource of each given flexfield from bd_asstacttype; a flexfield with no
     * record is simply missing from the result.
     */
    private Map<String, String> getFlexFieldAndEntityNameMap(Set<String> flexFields) {
        Map<String, String> flexNumAndEntityNameMap = new HashMap<>(FLEXFIELD_CAPACITY);
        try (DataSet itemSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "writeContent",
                "bd_asstacttype", "valuesource, flexfield, index", new QFilter[] { new QFilter("flexfield", "in", flexFields) }, null)) {
            for (Row row : itemSet) {
                String flexField = row.getString("flexfield");
                flexNumAndEntityNameMap.put(flexField, row.getString("valuesource"));
            }
        }

        return flexNumAndEntityNameMap;
    }

    private Map<String, List<Long>> getFlexNumAndDetailIdMap(Set<Long> assgrpIds, List<ElementNodeInfo> nodeInfos) {
        Map<String, List<Long>> flexNumAndDetailIdMap = new HashMap<>(FLEXFIELD_CAPACITY);

        // Groups the nodes by assist group id, skipping nodes without one, so one database row can
        // update every node sharing that group.
        Map<Long, List<ElementNodeInfo>> assgrpAndNodesMap = new HashMap<>(nodeInfos.size());
        for (ElementNodeInfo nodeInfo : nodeInfos) {
            if (nodeInfo.getAssgrpId() == null || 0L == nodeInfo.getAssgrpId()) {
                continue;
            }
            List<ElementNodeInfo> tmpNodes = assgrpAndNodesMap.computeIfAbsent(nodeInfo.getAssgrpId(), (p) -> new ArrayList<>());
            tmpNodes.add(nodeInfo);
        }
        //gl_assist_bd为基础资料/枚举类型
        this.updateTypeAndValMap("gl_assist_bd", assgrpIds, flexNumAndDetailIdMap, assgrpAndNodesMap);
        //gl_assist_txt为text类型
        this.updateTypeAndValMap("gl_assist_txt", assgrpIds, flexNumAndDetailIdMap, assgrpAndNodesMap);
        return flexNumAndDetailIdMap;
    }

    private void updateTypeAndValMap(String entityName, Set<Long> assgrpIds, Map<String, List<Long>> flexNumAndDetailIdMap,
                                     Map<Long, List<ElementNodeInfo>> assgrpAndNodesMap) {
        // Each row names an assist group (hg), one assist type and its value; a group with three
        // dimensions gives three rows.
        try (DataSet assgrpSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "writeContent", entityName, "hg, asstype, assval",
                new QFilter[] { new QFilter("hg", "in", assgrpIds) }, null)) {
            for (Row row : assgrpSet) {
                Long assgrpId = row.getLong("hg");
                String asstype = row.getString("asstype");
                Object assval = row.get("assval");

                List<ElementNodeInfo> tmpNodes = assgrpAndNodesMap.get(assgrpId);
                if (tmpNodes != null) {
                    for (ElementNodeInfo nodeInfo : tmpNodes) {
                        // Every node using this group receives the type and value, so a value read
                        // once serves all its rows.
                        nodeInfo.addFlexItemTypeAndVal(asstype, assval);
                    }
                }

                if ("gl_assist_bd".equals(entityName)) {
                    // Values from gl_assist_bd must parse as long ids; they are listed per
                    // asstype, and the same id may appear more than once, which the later "in"
                    // query tolerates.
                    List<Long> detailIds = flexNumAndDetailIdMap.computeIfAbsent(asstype, (p) -> new ArrayList<>());
                    detailIds.add(Long.valueOf(assval.toString()));
                }
            }
        }
    }

    /**
     * Empty hook for subclasses to add formula values that must not be selected.
     */
    protected void addRemoveFields(Set<String> removeFields) {

    }

    /**
     * Fields needed by later steps whatever the formulas select: voucher id, period, type and
     * billno for sorting and renumbering, entries.seq for the entry number, and entries.account
     * for the CSV account join.
     */
    protected void addBillSpecialField(Set<String> sp) {
        sp.add("id");
        sp.add("bookeddate");
        sp.add("billno");
        sp.add("entries.seq");
        sp.add("entries.account");
        sp.add("vouchertype.id");
        sp.add("period.id");
    }

    protected void initExtraPropAndFieldMap(Map<String, String> map) {
        map.put("seq", "entries.seq");
    }

    /**
     * Empty hook for subclasses to give formulas an alias in expPropNameMap.
     */
    protected void initExtraPropAndAliasMap(Map<String, String> map) {

    }

    /**
     * Writes the assist block at the structure node at nodeIndex: a first slot for the
     * comprehensive assist value when that field is active, then the account's assist values in
     * acctAssSeqMap order, then empty tags up to ASSGRP_NODE_COUNT; tag names come from
     * getAssistNodeName with a 1-based number.
     */
    private void addAssgrpElement(ElementNodeInfo nodeInfo, Element element, int nodeIndex) {
        List<DataStructureEntryExportPlanModel> treeEntries = context.getTreeEntryEntity();
        // If the structure has fewer nodes than the position, the block is skipped entirely and
        // only logged.
        if (nodeIndex >= treeEntries.size()) {// 逻辑不存在，数据结构节点数量小于实际填充进来的核算维度数量，取值会越界
            this.logInfo(
                    String.format(ResManager.loadKDString("核算维度%1$s特殊处理时，读取数据结构节点越界，索引值%2$s，实际大小%3$s",
                            "VoucherExportExtHandle_3", "fi-fea-business", new Object[0]), nodeInfo.getAssgrpId(), nodeIndex, treeEntries.size()));
            return;
        }
        DataStructureEntryExportPlanModel assistNode = treeEntries.get(nodeIndex);// 用于获取核算维度标签的节点，来源于数据结构

        String acctNumber = nodeInfo.getAccountNumber();
        // Without an account number no order is known, so every assist tag, including the first,
        // is written empty.
        if (StringUtils.isEmpty(acctNumber)) {// 找不到科目
            this.logInfo(String.format(ResManager.loadKDString("核算维度%s特殊处理时，读取科目信息失败。", "VoucherExportExtHandle_1",
                    "fi-fea-business", new Object[0]), nodeInfo.getAssgrpId(), nodeIndex, treeEntries.size()));
            this.addNullAssgrpNodes(element, 0, assistNode);
            return;
        }

        int assistIndex = 0;
        // The first slot is reserved for the comprehensive assist number, so account assist values
        // start from tag 2.
        if (comAssistField != null) {// 存在综合辅助值，占用一个核算维度节点
            Long comAssistVal = nodeInfo.getComAssistVal();
            String comAssistNumber = comAssistValMap.get(comAssistVal);
            if (comAssistNumber != null) {
                element.addElement(assistNode.getElement().getAssistNodeName(assistIndex + 1)).setText(comAssistNumber);
            }
            assistIndex++;
        }

        // Accounts missing from acctAssSeqMap, or nodes with no assist values, get empty tags from
        // the current position on.
        Map<String, Integer> flexTypeAndSeqMap = acctAssSeqMap.get(acctNumber);
        if (flexTypeAndSeqMap == null) {
            this.addNullAssgrpNodes(element, assistIndex, assistNode);
            return;
        }

        Map<String, Object> flexItemTypeIdMap = nodeInfo.getFlexItemTypeValMap();
        if (flexItemTypeIdMap.isEmpty()) {
            this.addNullAssgrpNodes(element, assistIndex, assistNode);
            return;
        }

        // Orders the account's flexfields by their stored position; {f2=2, f1=1} sorts to [f1,
        // f2].
        List<String> flexItemTypes = new ArrayList<>(flexTypeAndSeqMap.keySet());
        Collections.sort(flexItemTypes, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                Integer seq1 = flexTypeAndSeqMap.get(o1);
                Integer seq2 = flexTypeAndSeqMap.get(o2);
                if (seq1 == null || seq2 == null) {
                    return 0;
                } else {
                    return seq1.compareTo(seq2);
                }
            }
        });

        int actAssgrpCount = flexItemTypes.size();// 实际使用的核算维度大小
        // An account with more than ASSGRP_NODE_COUNT assist types stops the export with a
        // business exception.
        if (actAssgrpCount > ASSGRP_NODE_COUNT) {
            throw new KDBizException(String.format(ResManager.loadKDString("科目%1$s核算维度数量大于数据结构配置的限制大小%2$s",
                            "VoucherExportExtHandle_4", "fi-fea-business", new Object[0]),
                    acctNumber, ASSGRP_NODE_COUNT));
        }

        for (String flexItemType : flexItemTypes) {
            Integer flexSeq = flexTypeAndSeqMap.get(flexItemType);
            if (flexSeq == null) {
                continue;
            }
            Object val = flexItemTypeIdMap.get(flexItemType);
            // A missing value gives an empty tag; a long value is written as its number from
            // typeIdAndNumMap, or as the id when no number was found; other values such as text
            // are written as they are.
            if (val == null) {
                element.addElement(assistNode.getElement().getAssistNodeName(assistIndex + 1)).clearContent();
            } else if (val instanceof Long) {
                String key = ElementNodeInfo.getTypeAndIdKey(flexItemType, (Long) val);
                String number = this.typeIdAndNumMap.get(key);
                if (!StringUtils.isEmpty(number)) {
                    element.addElement(assistNode.getElement().getAssistNodeName(assistIndex + 1)).setText(number);
                } else {
                    element.addElement(assistNode.getElement().getAssistNodeName(assistIndex + 1)).setText(val.toString());
                }
            } else {
                element.addElement(assistNode.getElement().getAssistNodeName(assistIndex + 1)).setText(val.toString());
            }
            assistIndex++;
        }

        this.addNullAssgrpNodes(element, assistIndex, assistNode);
    }

    /**
     * Adds empty tags from the given 0-based position up to ASSGRP_NODE_COUNT, named with 1-based
     * numbers; from position 3, tags 4 to 30 are added. Returns the final position, which is never
     * less than ASSGRP_NODE_COUNT.
     */
    public int addNullAssgrpNodes(Element element, int index, DataStructureEntryExportPlanModel assistNode) {
        for (; index < ASSGRP_NODE_COUNT; ++index) { // 补全所有核算维度的标签
            element.addElement(assistNode.getElement().getAssistNodeName(index + 1)).clearContent();
        }
        return index;
    }

    /**
     * Writes the message with a fixed prefix at info level while isLogInfo is on.
     */
    protected void logInfo(String msg) {
        if (isLogInfo) {
            log.info("外部审计导出：" + msg);
        }
    }

}
