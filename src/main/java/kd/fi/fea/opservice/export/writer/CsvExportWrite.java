/*
 * Writes a structure as CSV: one line per element holding its child texts in order, quoted where
 * a text holds a comma, a quote or a line break.
 */
package kd.fi.fea.opservice.export.writer;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import org.dom4j.Element;

import kd.fi.fea.opservice.export.builder.context.StructureSingleExportContext;

public class CsvExportWrite extends AbstractExportWrite {

    private Writer out;

    public CsvExportWrite(StructureSingleExportContext context) {
        super(context);
    }

    @Override
    protected void begin(Object writer) {
        out = new OutputStreamWriter((OutputStream) writer, StandardCharsets.UTF_8);
    }

    @Override
    protected void writeElement(Object writer, Element element) throws Exception {
        out.write(element.elements().stream().map(child -> quote(child.getText())).collect(Collectors.joining(",")) + "\n");
    }

    @Override
    protected void end(Object writer) throws Exception {
        out.flush();
    }

    private static String quote(String text) {
        if (text.contains(",") || text.contains("\"") || text.contains("\n") || text.contains("\r")) {
            return "\"" + text.replace("\"", "\"\"") + "\"";
        }
        return text;
    }
}
