/*
 * Gives the writer of a structure's file, by file type.
 */
package kd.fi.fea.opservice.export.factory;

import java.util.ArrayList;
import java.util.List;

import kd.fi.fea.opservice.export.builder.context.FileSingleExportContext;
import kd.fi.fea.opservice.export.builder.context.StructureSingleExportContext;
import kd.fi.fea.opservice.export.writer.CsvExportWrite;
import kd.fi.fea.opservice.export.writer.IExportWrite;
import kd.fi.fea.opservice.export.writer.XmlExportWrite;

public class GetFileWriteFactory {

    /**
     * Builds a new structure context on each call from the structure stored under structId. That
     * structure must already be in context.getStructures(), because the constructor reads its
     * entity name. A fileTypeName of "csv" in any case gives the CSV writer; any other value gives
     * the XML writer.
     */
    public static List<IExportWrite> getExportPlanFileWrite(FileSingleExportContext context, String fileTypeName, Long structId) {
        StructureSingleExportContext structureContext = new StructureSingleExportContext(context, context.getStructures().get(structId));
        List<IExportWrite> writes = new ArrayList<>(1);
        writes.add("csv".equalsIgnoreCase(fileTypeName) ? new CsvExportWrite(structureContext) : new XmlExportWrite(structureContext));
        return writes;
    }
}
