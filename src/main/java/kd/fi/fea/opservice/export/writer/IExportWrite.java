/*
 * Writes a structure's data set into a file's output stream.
 */
package kd.fi.fea.opservice.export.writer;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.fi.fea.opservice.export.builder.context.StructureSingleExportContext;
import kd.fi.fea.opservice.export.builder.ext.IExportExtHandle;

public interface IExportWrite {

    StructureSingleExportContext getContext();

    /** writer is the file's java.io.OutputStream. */
    void write(Object writer, DataSet dataSet, List<IExportExtHandle> handleList) throws Exception;
}
