package kd.fi.fea;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import kd.bos.db.DB;
import kd.bos.host.ExportPlanHost;

/** Builds the stand-in database from the fixture and runs exports through the start. */
public final class ExportTestSupport {

    private ExportTestSupport() {
    }

    /** A fresh database holding the fixture and a standard of the given structures for the file type. */
    public static void reset(String fileType, long... structIds) {
        DB.execute("DROP ALL OBJECTS");
        ExportPlanHost.loadSchemas();
        DB.runScript("classpath:/fixture.sql");
        DB.update("INSERT INTO fea_standard VALUES (1, 'S', 'S', ?)", List.of(fileType));
        for (int i = 0; i < structIds.length; i++) {
            DB.update("INSERT INTO fea_standard__entries VALUES (?, 1, ?, ?)", List.of(i + 1, i + 1, structIds[i]));
        }
    }

    public static void sql(String... statements) {
        Arrays.stream(statements).forEach(DB::execute);
    }

    /** The row elements of an exported XML document. */
    public static List<Element> rows(String xml) throws Exception {
        return DocumentHelper.parseText(xml).getRootElement().elements();
    }

    /** Exports for org 100, book type 1 and returns the first file's text, or null when none was written. */
    public static String export(String fileType, long begin, long end, Long... comAssistIds) throws Exception {
        File folder = Files.createTempDirectory("fea").toFile();
        Set<Long> ids = new LinkedHashSet<>(Arrays.asList(comAssistIds));
        List<File> files = ExportPlanHost.export(100, 1, begin, end, fileType, ids, folder.getPath());
        return files.isEmpty() ? null : Files.readString(files.get(0).toPath());
    }
}
