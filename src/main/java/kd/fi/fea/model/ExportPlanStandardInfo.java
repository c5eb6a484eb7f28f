/*
 * One data structure of a plan's standard: its number (e.g. "0203"), name (the root element),
 * source entity, row element tag, common filter and nodes in seq order.
 */
package kd.fi.fea.model;

import java.util.List;

public class ExportPlanStandardInfo {

    private final String number;
    private final String name;
    private final String entityName;
    private final String billName;
    private final String commonfilter;
    private final List<DataStructureEntryExportPlanModel> treeEntryEntity;

    public ExportPlanStandardInfo(String number, String name, String entityName, String billName, String commonfilter,
            List<DataStructureEntryExportPlanModel> treeEntryEntity) {
        this.number = number;
        this.name = name;
        this.entityName = entityName;
        this.billName = billName;
        this.commonfilter = commonfilter;
        this.treeEntryEntity = treeEntryEntity;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getBillName() {
        return billName;
    }

    public String getCommonfilter() {
        return commonfilter;
    }

    public List<DataStructureEntryExportPlanModel> getTreeEntryEntity() {
        return treeEntryEntity;
    }
}
