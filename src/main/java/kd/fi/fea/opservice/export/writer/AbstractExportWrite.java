/*
 * Turns a data set into elements: per row and node it takes the value (fixed text, or the
 * formula's column, named in expPropNameMap or by the formula itself) and passes it through every
 * handle's parseExpression; per batch it builds one element per row and passes the elements
 * through every handle's buildElement. Subclasses write the elements out.
 */
package kd.fi.fea.opservice.export.writer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.fi.fea.model.DataStructureEntryExportPlanModel;
import kd.fi.fea.model.ElementNodeInfo;
import kd.fi.fea.opservice.export.builder.context.StructureSingleExportContext;
import kd.fi.fea.opservice.export.builder.ext.IExportExtHandle;

/**
 * Subclasses supply only begin, writeElement and end; row reading, handle chaining and batching
 * all happen here.
 */
public abstract class AbstractExportWrite implements IExportWrite {

    /**
     * Rows are buffered so each handle's buildElement sees at most this many at a time. For
     * example, 2,500 rows go out as batches of 1000, 1000 and 500.
     */
    private static final int BATCH_SIZE = 1000;

    protected final StructureSingleExportContext context;

    protected AbstractExportWrite(StructureSingleExportContext context) {
        this.context = context;
    }

    @Override
    public StructureSingleExportContext getContext() {
        return context;
    }

    @Override
    public void write(Object writer, DataSet dataSet, List<IExportExtHandle> handleList) throws Exception {
        // begin runs before the first row and end after the last batch. For an empty data set both
        // still run, with no writeElement between them.
        begin(writer);
        // Only these columns are read. A formula whose column is not in the data set gives null.
        List<String> columns = Arrays.asList(dataSet.getRowMeta().getFieldNames());
        List<ElementNodeInfo> nodeInfos = new ArrayList<>();
        for (Row row : dataSet) {
            ElementNodeInfo nodeInfo = new ElementNodeInfo();
            for (DataStructureEntryExportPlanModel node : context.getTreeEntryEntity()) {
                Object value = getValue(row, node.getValueMap(), columns);
                for (IExportExtHandle handle : handleList) {
                    // Handles run in list order, and each gets the previous handle's result.
                    value = handle.parseExpression(context, row, node, nodeInfo, value);
                }
                // The text is stored under the element's tag. If two nodes share a tag, the later
                // text wins.
                nodeInfo.getAllNodes().put(node.getElement().getName(), toText(value));
            }
            nodeInfos.add(nodeInfo);
            // When the buffer reaches exactly BATCH_SIZE it is written, and a new list is started
            // instead of clearing the one just written.
            if (nodeInfos.size() == BATCH_SIZE) {
                writeBatch(writer, nodeInfos, handleList);
                nodeInfos = new ArrayList<>();
            }
        }
        // Writes the last, partial batch.
        if (!nodeInfos.isEmpty()) {
            writeBatch(writer, nodeInfos, handleList);
        }
        end(writer);
    }

    /**
     * A null map gives null, and fixed text is returned as it is. A formula is read from its
     * column: expPropNameMap gives the column, e.g. "account.number" maps to
     * "entries.account.number". A formula with no entry is used as the column name itself, which
     * covers columns a handle adds.
     */
    private Object getValue(Row row, Map<String, Object> valueMap, List<String> columns) {
        if (valueMap == null) {
            return null;
        }
        String value = (String) valueMap.get("value");
        if (!"2".equals(valueMap.get("sourcetype"))) {
            return value;
        }
        String column = context.getExpPropNameMap().getOrDefault(value, value);
        return columns.contains(column) ? row.get(column) : null;
    }

    private void writeBatch(Object writer, List<ElementNodeInfo> nodeInfos, List<IExportExtHandle> handleList) throws Exception {
        List<Element> elements = new ArrayList<>(nodeInfos.size());
        for (ElementNodeInfo nodeInfo : nodeInfos) {
            // Each row becomes one element, named by the structure's row tag, with one child per
            // stored tag in insertion order.
            Element element = DocumentHelper.createElement(context.getBillName());
            nodeInfo.getAllNodes().forEach((tag, text) -> element.addElement(tag).setText(text));
            elements.add(element);
        }
        // Handles may replace or reorder the list; only the list returned last is written.
        for (IExportExtHandle handle : handleList) {
            elements = handle.buildElement(context, elements, nodeInfos);
        }
        for (Element element : elements) {
            writeElement(writer, element);
        }
    }

    /**
     * BigDecimal is written in plain form, so 1E+3 gives "1000" rather than scientific notation. A
     * null value gives "".
     */
    private static String toText(Object value) {
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value == null ? "" : value.toString();
    }

    /**
     * Called once, before any element is written.
     */
    protected abstract void begin(Object writer) throws Exception;

    protected abstract void writeElement(Object writer, Element element) throws Exception;

    /**
     * Called once, after the last element.
     */
    protected abstract void end(Object writer) throws Exception;
}
