/*
 * Base of the extension handles: every step passes its argument through unchanged.
 */
package kd.fi.fea.opservice.export.builder.ext;

import java.util.List;
import java.util.Set;

import org.dom4j.Element;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.fi.fea.model.DataStructureEntryExportPlanModel;
import kd.fi.fea.model.ElementNodeInfo;
import kd.fi.fea.opservice.export.builder.context.StructureSingleExportContext;

/**
 * Handles extend this class and override only the steps they change. Each default returns the
 * argument unchanged, so a handle that overrides nothing leaves the export as it is.
 */
public abstract class AbstractExportExtHandle implements IExportExtHandle {

    @Override
    public String getSelectPropertis(StructureSingleExportContext context, String selectPropertis) {
        return selectPropertis;
    }

    @Override
    public Set<QFilter> getFilters(StructureSingleExportContext context, Set<QFilter> entryQFilters) {
        return entryQFilters;
    }

    /**
     * Here originFilters is ignored; subclasses can use it to run their own query.
     */
    @Override
    public DataSet getDataSource(StructureSingleExportContext context, DataSet dataSet, Set<QFilter> originFilters) {
        return dataSet;
    }

    /**
     * The writer chains handles, so elementValue may already be the previous handle's result, and
     * whatever is returned goes to the next handle.
     */
    @Override
    public Object parseExpression(StructureSingleExportContext context, Row row, DataStructureEntryExportPlanModel structureEntry,
            ElementNodeInfo nodeInfo, Object elementValue) {
        return elementValue;
    }

    /**
     * A handle may return a different list; the writer writes the list the last handle returns.
     */
    @Override
    public List<Element> buildElement(StructureSingleExportContext context, List<Element> elements, List<ElementNodeInfo> nodeInfos) {
        return elements;
    }
}
