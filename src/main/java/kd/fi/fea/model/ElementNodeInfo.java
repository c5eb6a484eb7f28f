/*
 * One written row: its node texts by tag in node order, and what the handles record about it.
 */
package kd.fi.fea.model;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds one row's state while it is written: the writer fills allNodes node by node, and handles
 * can record the flex item values, the assist group and its index, the comprehensive assist value
 * and the account number they read from the same row.
 */
public class ElementNodeInfo {

    /**
     * A LinkedHashMap keeps tags in the order the nodes were put, which becomes the order of the
     * child elements; putting a tag again replaces its text but keeps its first position.
     */
    private final Map<String, String> allNodes = new LinkedHashMap<>();
    private final Map<String, Object> flexItemTypeValMap = new HashMap<>();
    private Long assgrpId;
    /**
     * Stays 0 until a handle sets it.
     */
    private int assgrpIndex;
    private Long comAssistVal;
    private String accountNumber;

    /**
     * Joins the flex field and the id with an underscore, e.g. ("f", 7L) gives "f_7"; a null id
     * gives "f_null".
     */
    public static String getTypeAndIdKey(String flexfield, Long id) {
        return flexfield + "_" + id;
    }

    public Map<String, String> getAllNodes() {
        return allNodes;
    }

    public Map<String, Object> getFlexItemTypeValMap() {
        return flexItemTypeValMap;
    }

    /**
     * A second value for the same flex field replaces the first.
     */
    public void addFlexItemTypeAndVal(String flexfield, Object value) {
        flexItemTypeValMap.put(flexfield, value);
    }

    public Long getAssgrpId() {
        return assgrpId;
    }

    public void setAssgrpId(Long assgrpId) {
        this.assgrpId = assgrpId;
    }

    public int getAssgrpIndex() {
        return assgrpIndex;
    }

    public void setAssgrpIndex(int assgrpIndex) {
        this.assgrpIndex = assgrpIndex;
    }

    public Long getComAssistVal() {
        return comAssistVal;
    }

    public void setComAssistVal(Long comAssistVal) {
        this.comAssistVal = comAssistVal;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }
}
