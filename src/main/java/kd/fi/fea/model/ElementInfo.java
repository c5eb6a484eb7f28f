/*
 * The element a node writes: its tag and whether it is the assist item, whose block of assist
 * tags is named by the tag followed by the 1-based assist number.
 */
package kd.fi.fea.model;

public class ElementInfo {

    private final String name;
    private final boolean assistItem;

    public ElementInfo(String name, boolean assistItem) {
        this.name = name;
        this.assistItem = assistItem;
    }

    public String getName() {
        return name;
    }

    public boolean isAssistItem() {
        return assistItem;
    }

    public String getAssistNodeName(int index) {
        return name + index;
    }
}
