/*
 * A variable of a formula, as the user wrote it.
 */
package kd.fi.fea.opservice.export.formula;

public interface IVariableMode {

    String getVar();
}
