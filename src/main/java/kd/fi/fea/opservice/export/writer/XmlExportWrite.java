/*
 * Writes a structure as an XML document: its elements under a root element named after the
 * structure.
 */
package kd.fi.fea.opservice.export.writer;

import java.io.OutputStream;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

import kd.fi.fea.opservice.export.builder.context.StructureSingleExportContext;

/**
 * begin, writeElement and end share xmlWriter and root, so begin must run first on a stream before
 * any rows are written to it.
 */
public class XmlExportWrite extends AbstractExportWrite {

    private XMLWriter xmlWriter;
    private Element root;

    public XmlExportWrite(StructureSingleExportContext context) {
        super(context);
    }

    @Override
    protected void begin(Object writer) throws Exception {
        xmlWriter = new XMLWriter((OutputStream) writer, OutputFormat.createPrettyPrint());
        root = DocumentHelper.createElement(context.getStructure().getName());
        xmlWriter.startDocument();
        // Only the opening tag is written here, so each element that writeElement streams lands
        // inside the root; end writes the matching closing tag.
        xmlWriter.writeOpen(root);
    }

    @Override
    protected void writeElement(Object writer, Element element) throws Exception {
        xmlWriter.write(element);
    }

    @Override
    protected void end(Object writer) throws Exception {
        xmlWriter.println();
        xmlWriter.writeClose(root);
        xmlWriter.endDocument();
        // Flushes without closing, so the output stream stays open for its owner.
        xmlWriter.flush();
    }
}
