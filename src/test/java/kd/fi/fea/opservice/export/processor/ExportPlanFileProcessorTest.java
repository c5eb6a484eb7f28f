/*
 * Checks the export processor twice: once through the full export path, and once by calling its
 * steps one at a time. In the step-by-step tests a structure's infos from buildExportPlanInfos are
 * put into the context before getFileWrite picks a writer for the task's file type.
 * getWriteHandleList then gives the handles for that writer, getCachedDataSet runs them, and
 * writeFile writes the result and returns the file's path.
 */
package kd.fi.fea.opservice.export.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.dom4j.Element;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.fi.fea.ExportTestSupport;
import kd.fi.fea.accsys.AccountBookInfo;
import kd.fi.fea.model.ExprotPlanInfo;
import kd.fi.fea.model.PlanInfo;
import kd.fi.fea.opservice.export.builder.context.FileSingleExportContext;
import kd.fi.fea.opservice.export.builder.ext.IExportExtHandle;
import kd.fi.fea.opservice.export.task.SingleTaskContext;
import kd.fi.fea.opservice.export.writer.IExportWrite;

class ExportPlanFileProcessorTest {

    @BeforeEach
    void setUp() {
        ExportTestSupport.reset("xml", 1);
    }

    @Test
    void startWritesStructureFileFromData() throws Exception {
        // Structure 1 over periods 101 to 103 yields the four fixture accounts, and the second row
        // is 1012.
        List<Element> rows = ExportTestSupport.rows(ExportTestSupport.export("xml", 101, 103));
        assertEquals(4, rows.size());
        assertEquals("1012", rows.get(1).elementText("Number"));
        assertEquals("银行存款", rows.get(1).elementText("Name"));
    }

    @Test
    void writeFileWritesCachedDataSetThroughGivenHandles() throws Exception {
        PlanInfo plan = new PlanInfo(new ExprotPlanInfo(1L, 101L, 103L, Set.of(), "csv"));
        FileSingleExportContext context = new FileSingleExportContext(plan, new AccountBookInfo(1L, 101L, 1L, null), 100, "HQ");
        Path folder = Files.createTempDirectory("fea");
        ExportPlanFileProcessor processor = new ExportPlanFileProcessor(folder.toString(), plan, null);
        // The context must hold structure 1's infos under its id before getFileWrite is asked for
        // that id.
        context.getStructures().put(1L, processor.buildExportPlanInfos(1L));
        // The task's CSV type selects the CSV writer, so each row is written as its child texts
        // joined by commas.
        SingleTaskContext task = new SingleTaskContext(SingleTaskContext.FileType.CSV);
        IExportWrite write = processor.getFileWrite(task, context, 1L);
        List<IExportExtHandle> handles = processor.getWriteHandleList(write);
        String path = processor.writeFile(task, folder.toString(), write, processor.getCachedDataSet(write, handles), handles);
        // The file holds exactly the four account lines, with no header line.
        assertEquals(List.of("1001,库存现金", "1012,银行存款", "1122,应收账款", "2202,应付账款"), Files.readAllLines(Path.of(path)));
    }

    @Test
    void cachedDataSetIsNullWhenAHandleReturnsNone() {
        // As in the balance export test, begin 103 after end 101 gives the balance handle of
        // structure 3 no data.
        PlanInfo plan = new PlanInfo(new ExprotPlanInfo(1L, 103L, 101L, Set.of(), "xml"));
        FileSingleExportContext context = new FileSingleExportContext(plan, new AccountBookInfo(1L, 101L, 1L, null), 100, "HQ");
        ExportPlanFileProcessor processor = new ExportPlanFileProcessor("out", plan, null);
        context.getStructures().put(3L, processor.buildExportPlanInfos(3L));
        IExportWrite write = processor.getFileWrite(new SingleTaskContext(SingleTaskContext.FileType.XML), context, 3L);
        // When a handle gives no data, getCachedDataSet yields null rather than an empty data set,
        // and no file is written.
        assertNull(processor.getCachedDataSet(write, processor.getWriteHandleList(write)));
    }
}
