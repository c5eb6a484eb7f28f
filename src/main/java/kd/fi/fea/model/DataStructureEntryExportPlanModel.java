/*
 * One node of a data structure: its 1-based seq, element number, value description, value map
 * ("sourcetype" "1" fixed text or "2" formula, and "value"; null when no value is configured) and
 * element.
 */
package kd.fi.fea.model;

import java.util.Map;

public class DataStructureEntryExportPlanModel {

    private final int seq;
    private final String structName;
    private final String valuedesc;
    private final Map<String, Object> valueMap;
    private final ElementInfo element;

    public DataStructureEntryExportPlanModel(int seq, String structName, String valuedesc, Map<String, Object> valueMap, ElementInfo element) {
        this.seq = seq;
        this.structName = structName;
        this.valuedesc = valuedesc;
        this.valueMap = valueMap;
        this.element = element;
    }

    public int getSeq() {
        return seq;
    }

    public String getStructName() {
        return structName;
    }

    public String getValuedesc() {
        return valuedesc;
    }

    public Map<String, Object> getValueMap() {
        return valueMap;
    }

    public ElementInfo getElement() {
        return element;
    }
}
