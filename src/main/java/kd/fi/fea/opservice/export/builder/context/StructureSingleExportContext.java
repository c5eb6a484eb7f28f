/*
 * The export of one data structure for one org: the structure, the value mode of each of its
 * formulas, the data set column of each formula or variable (expPropNameMap) and the select list.
 */
package kd.fi.fea.opservice.export.builder.context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.fi.fea.model.DataStructureEntryExportPlanModel;
import kd.fi.fea.model.ExportPlanStandardInfo;
import kd.fi.fea.model.ExprotPlanInfo;
import kd.fi.fea.opservice.export.formula.FormulaValueMode;
import kd.fi.fea.opservice.export.formula.IGetValueMode;

/**
 * Holds per-structure state for one org. It reaches the plan and the org through the file context
 * instead of copying them.
 */
public class StructureSingleExportContext {

    private final FileSingleExportContext singleExportContext;
    private final ExportPlanStandardInfo structure;
    /**
     * Keyed by the formula text. Two nodes with the same formula share one entry, and the later
     * node's mode replaces the earlier one.
     */
    private final Map<String, IGetValueMode> formulaAndValueModeMap = new HashMap<>();
    /**
     * Empty until GetSelectPropertisHandle fills it. The writer then reads each formula's column
     * from here, falling back to the formula text when no entry exists.
     */
    private final Map<String, String> expPropNameMap = new HashMap<>();
    /**
     * Null until setSelectPropertis is called.
     */
    private String selectPropertis;

    /**
     * Parses every formula once, when the context is built. It loads the metadata of the
     * structure's entity and makes a FormulaValueMode for each node whose sourcetype is "2". Nodes
     * with no value map, or with fixed text ("1"), are skipped and get no value mode.
     */
    public StructureSingleExportContext(FileSingleExportContext singleExportContext, ExportPlanStandardInfo structure) {
        this.singleExportContext = singleExportContext;
        this.structure = structure;
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(structure.getEntityName());
        for (DataStructureEntryExportPlanModel node : structure.getTreeEntryEntity()) {
            Map<String, Object> valueMap = node.getValueMap();
            // Compares with "2".equals, so a null sourcetype in a non-null map is treated as fixed
            // text.
            if (valueMap != null && "2".equals(valueMap.get("sourcetype"))) {
                String formula = (String) valueMap.get("value");
                formulaAndValueModeMap.put(formula, new FormulaValueMode(formula, entityType));
            }
        }
    }

    public FileSingleExportContext getSingleExportContext() {
        return singleExportContext;
    }

    public ExportPlanStandardInfo getStructure() {
        return structure;
    }

    public String getEntityName() {
        return structure.getEntityName();
    }

    public String getBillName() {
        return structure.getBillName();
    }

    public String getCommonfilter() {
        return structure.getCommonfilter();
    }

    public List<DataStructureEntryExportPlanModel> getTreeEntryEntity() {
        return structure.getTreeEntryEntity();
    }

    public long getOrgId() {
        return singleExportContext.getOrgId();
    }

    public String getOrgName() {
        return singleExportContext.getOrgName();
    }

    /**
     * Follows the chain file context → run → plan on every call.
     */
    public ExprotPlanInfo getExprotPlanInfo() {
        return singleExportContext.getExportContext().getExprotPlanInfo();
    }

    public Map<String, IGetValueMode> getFormulaAndValueModeMap() {
        return formulaAndValueModeMap;
    }

    public Map<String, String> getExpPropNameMap() {
        return expPropNameMap;
    }

    public String getSelectPropertis() {
        return selectPropertis;
    }

    public void setSelectPropertis(String selectPropertis) {
        this.selectPropertis = selectPropertis;
    }
}
