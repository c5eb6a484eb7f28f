/*
 * An extension handle of a data structure's export: it may rewrite the select list, the filters
 * and the queried data set, each row's node values, and each batch's elements.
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

public interface IExportExtHandle {

    String getSelectPropertis(StructureSingleExportContext context, String selectPropertis);

    Set<QFilter> getFilters(StructureSingleExportContext context, Set<QFilter> entryQFilters);

    DataSet getDataSource(StructureSingleExportContext context, DataSet dataSet, Set<QFilter> originFilters);

    Object parseExpression(StructureSingleExportContext context, Row row, DataStructureEntryExportPlanModel structureEntry,
            ElementNodeInfo nodeInfo, Object elementValue);

    List<Element> buildElement(StructureSingleExportContext context, List<Element> elements, List<ElementNodeInfo> nodeInfos);
}
