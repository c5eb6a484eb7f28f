/*
 * How a node's formula gets its value: the variables it reads.
 */
package kd.fi.fea.opservice.export.formula;

import java.util.List;

public interface IGetValueMode {

    List<IVariableMode> getVars();
}
