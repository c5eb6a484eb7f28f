/*
 * Exports a plan's data structures into files, one per structure, named by the structure's number
 * and the plan's file type. Structure definitions are read from the export's own tables.
 */
package kd.fi.fea.opservice.export.processor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.fea.model.DataStructureEntryExportPlanModel;
import kd.fi.fea.model.ElementInfo;
import kd.fi.fea.model.ExportPlanStandardInfo;
import kd.fi.fea.model.PlanInfo;
import kd.fi.fea.opservice.export.builder.context.FileSingleExportContext;
import kd.fi.fea.opservice.export.builder.ext.IExportExtHandle;
import kd.fi.fea.opservice.export.task.SingleTaskContext;
import kd.fi.fea.opservice.export.writer.IExportWrite;

/**
 * Processes each structure in turn: it builds the definition from its id, stores it in the org's
 * context, writes the file, and drops the file if nothing was written.
 */
public class ExportPlanFileProcessor extends AbstractExportProcessor {

    public ExportPlanFileProcessor(String packagePath, PlanInfo planInfo, DynamicObject standardInfo) {
        super(packagePath, planInfo, standardInfo);
    }

    @Override
    public String getFileExtName() {
        // The extension comes from the plan's file type in lower case, e.g. "CSV" gives ".csv".
        return "." + planInfo.getExprotPlanInfo().getFiletype().toLowerCase();
    }

    @Override
    public ExportPlanStandardInfo buildExportPlanInfos(Long structId) {
        QFilter[] byId = { new QFilter("id", "=", structId) };
        DynamicObject structure = QueryServiceHelper.queryOne("fea_datastructure", "number,name,entity,billname,commonfilter", byId);
        List<DataStructureEntryExportPlanModel> nodes = new ArrayList<>();
        // Returns one row per entry, ordered by entries.seq. The aliases let each field be read by
        // its short name.
        for (DynamicObject node : QueryServiceHelper.query("fea_datastructure", "entries.seq seq,entries.structname structname,"
                + "entries.tag tag,entries.isassist isassist,entries.valuedesc valuedesc,entries.sourcetype sourcetype,entries.value value",
                byId, "entries.seq")) {
            // A row without a seq carries no entry and is skipped. A structure with no entries
            // therefore gets an empty node list.
            if (node.get("seq") == null) {
                continue;
            }
            Map<String, Object> valueMap = null;
            // An empty sourcetype leaves valueMap null; the writer then gets a null value, which
            // is written as an empty text.
            if (!StringUtils.isEmpty(node.getString("sourcetype"))) {
                valueMap = new HashMap<>(2);
                valueMap.put("sourcetype", node.getString("sourcetype"));
                valueMap.put("value", node.getString("value"));
            }
            // Only a Boolean TRUE marks the assist item; a null or false isassist gives false.
            nodes.add(new DataStructureEntryExportPlanModel(node.getInt("seq"), node.getString("structname"), node.getString("valuedesc"),
                    valueMap, new ElementInfo(node.getString("tag"), Boolean.TRUE.equals(node.get("isassist")))));
        }
        return new ExportPlanStandardInfo(structure.getString("number"), structure.getString("name"), structure.getString("entity"),
                structure.getString("billname"), structure.getString("commonfilter"), nodes);
    }

    @Override
    public String generateFileOp(SingleTaskContext taskContext, FileSingleExportContext context, Set<Long> structIds) throws Exception {
        // Creates the package directory and any missing parents; an existing directory is left as
        // it is.
        new File(packagePath).mkdirs();
        for (Long structId : structIds) {
            ExportPlanStandardInfo structure = buildExportPlanInfos(structId);
            // Must come before the writer is made, because the writer factory looks the structure
            // up by this id.
            context.getStructures().put(structId, structure);
            // The name is the structure number plus the extension, e.g. "0203" and ".xml" give
            // "0203.xml". Two structures with the same number write to the same file, and the
            // later one wins.
            File file = new File(getFullPath(packagePath, structure.getNumber() + getFileExtName()));
            // try-with-resources closes the stream before the length check, so the check sees
            // every written byte.
            try (OutputStream out = new FileOutputStream(file)) {
                write(getFileWrite(taskContext, context, structId), out);
            }
            // Nothing written (no data set, or no csv line) leaves no file.
            if (file.length() == 0) {
                file.delete();
            }
        }
        return packagePath;
    }

    @Override
    public String writeFile(SingleTaskContext taskContext, String exportPath, IExportWrite iExportWrite, DataSet dataSet,
            List<IExportExtHandle> handleList) throws Exception {
        new File(exportPath).mkdirs();
        String path = getFullPath(exportPath, iExportWrite.getContext().getStructure().getNumber() + getFileExtName());
        try (OutputStream out = new FileOutputStream(path)) {
            iExportWrite.write(out, dataSet, handleList);
        }
        return path;
    }
}
