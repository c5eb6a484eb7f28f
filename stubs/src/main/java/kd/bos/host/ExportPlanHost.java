/*
 * Stand-in for the host platform: starts an export plan as the platform would. It creates the
 * stand-in database, loads the platform's schema, the export's schema and a data script, reads the
 * org's account book, and runs every structure of the standard for the plan's file type through the export processor,
 * printing each file it wrote.
 *
 * Arguments: data-script org-id book-type-id begin-period-id end-period-id xml|csv output-folder
 * [comprehensive-assist-ids, comma-separated]
 */
package kd.bos.host;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.fea.accsys.AccountBookInfo;
import kd.fi.fea.model.DSField;
import kd.fi.fea.model.ExprotPlanInfo;
import kd.fi.fea.model.PlanInfo;
import kd.fi.fea.opservice.export.builder.context.FileSingleExportContext;
import kd.fi.fea.opservice.export.processor.ExportPlanFileProcessor;
import kd.fi.fea.opservice.export.task.SingleTaskContext;

public class ExportPlanHost {

    public static void main(String[] args) throws Exception {
        if (args.length < 7) {
            System.err.println("usage: data-script org-id book-type-id begin-period-id end-period-id xml|csv output-folder [comassist-ids]");
            System.exit(2);
        }
        loadSchemas();
        DB.runScript(args[0]);
        Set<Long> comAssistIds = args.length > 7
                ? Arrays.stream(args[7].split(",")).map(String::trim).map(Long::valueOf).collect(Collectors.toSet())
                : new LinkedHashSet<>();
        try {
            for (File file : export(Long.parseLong(args[1]), Long.parseLong(args[2]), Long.parseLong(args[3]), Long.parseLong(args[4]),
                    args[5], comAssistIds, args[6])) {
                System.out.println(file.getPath());
            }
        } catch (KDBizException e) {
            // the platform shows a business error to the user as its message
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }

    public static void loadSchemas() {
        DB.runScript("classpath:/platform_schema.sql");
        DB.runScript("classpath:/fea_schema.sql");
    }

    /** Exports the standard's structures for the org and returns the files written. */
    public static List<File> export(long orgId, long bookTypeId, long beginPeriodId, long endPeriodId, String fileType,
            Set<Long> comAssistIds, String outputFolder) throws Exception {
        DynamicObject book = QueryServiceHelper.queryOne("gl_accountbook", "accounttable,startperiod,basecurrency,comassistkey,"
                + "comassistname,comassisttype,comassistentity,comassistvalue",
                new QFilter[] { new QFilter("org", "=", orgId), new QFilter("booktype", "=", bookTypeId) });
        DSField comAssist = book.get("comassistkey") == null ? null
                : new DSField(book.getString("comassistkey"), new LocaleString(book.getString("comassistname")),
                        book.getString("comassisttype"), book.getString("comassistentity"), book.get("comassistvalue"));
        AccountBookInfo bookInfo = new AccountBookInfo(book.getLong("accounttable"), book.getLong("startperiod"),
                book.getLong("basecurrency"), comAssist);
        String orgName = QueryServiceHelper.queryOne("bos_adminorg", "name", new QFilter[] { new QFilter("id", "=", orgId) })
                .getString("name");
        PlanInfo planInfo = new PlanInfo(new ExprotPlanInfo(bookTypeId, beginPeriodId, endPeriodId, comAssistIds, fileType));

        DynamicObject standard = QueryServiceHelper.queryOne("fea_standard", "id,number,name",
                new QFilter[] { new QFilter("filetype", "=", fileType) });
        Map<Long, String> structures = new LinkedHashMap<>();
        for (DynamicObject entry : QueryServiceHelper.query("fea_standard",
                "entries.datastructure datastructure,entries.datastructure.number number",
                new QFilter[] { new QFilter("id", "=", standard.get("id")) }, "entries.seq")) {
            structures.put(entry.getLong("datastructure"), entry.getString("number"));
        }
        ExportPlanFileProcessor processor = new ExportPlanFileProcessor(outputFolder, planInfo, standard);
        String folder = processor.generateFileOp(new SingleTaskContext(SingleTaskContext.FileType.valueOf(fileType.toUpperCase())),
                new FileSingleExportContext(planInfo, bookInfo, orgId, orgName), structures.keySet());
        List<File> files = new ArrayList<>();
        for (String number : structures.values()) {
            File file = new File(folder, number + processor.getFileExtName());
            if (file.exists()) {
                files.add(file);
            }
        }
        return files;
    }
}
