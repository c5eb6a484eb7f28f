/*
 * Builds a structure's select list: "id" and the full property path of every entity field that
 * its formulas name, recording each formula variable's column in expPropNameMap.
 */
package kd.fi.fea.opservice.export.builder.selectprop;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.fi.fea.opservice.export.builder.context.StructureSingleExportContext;
import kd.fi.fea.opservice.export.formula.IGetValueMode;
import kd.fi.fea.opservice.export.formula.IVariableMode;
import kd.fi.fea.opservice.export.formula.SourceBillFieldMode;

public class GetSelectPropertisHandle {

    private final StructureSingleExportContext context;

    public GetSelectPropertisHandle(StructureSingleExportContext context) {
        this.context = context;
    }

    public String getSelectPropertis() {
        Set<String> fields = new LinkedHashSet<>();
        fields.add("id");
        for (IGetValueMode valueMode : context.getFormulaAndValueModeMap().values()) {
            for (IVariableMode var : valueMode.getVars()) {
                if (var instanceof SourceBillFieldMode) {
                    String fullPropName = ((SourceBillFieldMode) var).getFullPropName();
                    fields.add(fullPropName);
                    context.getExpPropNameMap().put(var.getVar(), fullPropName);
                }
            }
        }
        return String.join(",", fields);
    }
}
