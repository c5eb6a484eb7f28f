/*
 * A node formula that names one field of the source entity. The field is resolved through the
 * entity's metadata: a header property as written, an entry property under its entry's name. A
 * formula naming no property of the entity (a column a handle computes) has no variables.
 */
package kd.fi.fea.opservice.export.formula;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;

public class FormulaValueMode implements IGetValueMode {

    private final List<IVariableMode> vars = new ArrayList<>(1);

    public FormulaValueMode(String formula, MainEntityType entityType) {
        String field = formula.trim();
        String first = field.split("\\.")[0];
        for (String property : entityType.getProperties()) {
            if (property.equalsIgnoreCase(first) || property.toLowerCase().endsWith("." + first.toLowerCase())) {
                String prefix = property.substring(0, property.length() - first.length());
                vars.add(new SourceBillFieldMode(field, prefix + field));
                break;
            }
        }
    }

    @Override
    public List<IVariableMode> getVars() {
        return vars;
    }
}
