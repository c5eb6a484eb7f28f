/*
 * A formula variable that names a field of the source entity, relative to where the field lives
 * ("account.number" on a voucher entry), with its full property path ("entries.account.number").
 */
package kd.fi.fea.opservice.export.formula;

public class SourceBillFieldMode implements IVariableMode {

    private final String var;
    private final String fullPropName;

    public SourceBillFieldMode(String var, String fullPropName) {
        this.var = var;
        this.fullPropName = fullPropName;
    }

    @Override
    public String getVar() {
        return var;
    }

    public String getFullPropName() {
        return fullPropName;
    }
}
