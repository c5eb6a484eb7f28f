/*
 * Exports the voucher structure 5 as XML, and once as CSV, over periods 101 to 102, and checks one
 * row per voucher entry. setUp adds vouchers V1 to V4, of which V3 lies in period 103 and V4
 * belongs to org 200, so neither is expected. The entries' stored sequences are renumbered per
 * voucher: V2's 1, 3 and 4 come out as 1, 2 and 3. The tests also cover the assist columns A1 to
 * A30, a com-assist filter, and an account with too many assist types.
 */
package kd.fi.fea.opservice.export.builder.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.dom4j.Element;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.fi.fea.ExportTestSupport;

class VoucherExportExtHandleTest {

    @BeforeEach
    void setUp() {
        ExportTestSupport.reset("xml", 5);
        ExportTestSupport.sql("INSERT INTO gl_voucher VALUES (1, 'V1', '2024-01-10', 100, 1, 101, 1), (2, 'V2', '2024-02-20', 100, 1, 102, 1),"
                + " (3, 'V3', '2024-03-10', 100, 1, 103, 1), (4, 'V4', '2024-01-10', 200, 1, 101, 1)",
                "INSERT INTO gl_voucher__entries VALUES (1, 1, 1, 13, 0, 1001, NULL, 100, NULL), (2, 1, 2, 11, 0, 1001, NULL, NULL, 100),"
                + " (3, 2, 1, 12, 1, 1001, NULL, 50, NULL), (4, 2, 3, 12, 1, 1002, NULL, 20, NULL), (5, 2, 4, 15, 3, 1002, NULL, NULL, 70),"
                + " (6, 3, 1, 11, 0, 1001, NULL, 1, NULL), (7, 4, 1, 11, 0, 1001, NULL, 1, NULL)");
    }

    /**
     * Joins the named child texts of one row with "|"; a missing or empty child adds an empty
     * part.
     */
    private static String text(Element row, String... tags) {
        return Arrays.stream(tags).map(row::elementText).collect(Collectors.joining("|"));
    }

    @Test
    void exportsPlanEntriesRenumberedWithAssistBlock() throws Exception {
        List<Element> rows = ExportTestSupport.rows(ExportTestSupport.export("xml", 101, 102));
        assertEquals(List.of("V1|1|1002", "V1|2|1001", "V2|1|1122", "V2|2|1122", "V2|3|2202"),
                rows.stream().map(r -> text(r, "No", "Seq", "Number")).collect(Collectors.toList()));
        // The third row is V2's first entry, with assist group 1, which fills A1 and A2 and leaves
        // A3 empty.
        assertEquals("Road 1|C001|", text(rows.get(2), "A1", "A2", "A3"));
        assertEquals("S001|", text(rows.get(4), "A1", "A2"));
        // The debit of 50 is written with two decimals, and an entry without a memo gives an empty
        // Memo.
        assertEquals("50.00|CNY|", text(rows.get(2), "Debit", "Cur", "Memo"));
        for (Element row : rows) {
            assertEquals(30, row.elements().stream().filter(e -> e.getName().matches("A\\d+")).count());
        }
        // An entry with assist group 0 leaves both the first and the last assist column empty.
        assertEquals("|", text(rows.get(0), "A1", "A30"));
    }

    @Test
    void comAssistFilterKeepsItsEntriesAndPutsNumberFirst() throws Exception {
        // Only entries whose sixth value is 1001 remain, which drops V2's entries carrying 1002.
        List<Element> rows = ExportTestSupport.rows(ExportTestSupport.export("xml", 101, 102, 1001L));
        assertEquals(List.of("V1|1", "V1|2", "V2|1"), rows.stream().map(r -> text(r, "No", "Seq")).collect(Collectors.toList()));
        // The com-assist value C001 takes A1 and pushes the entry's own assist values one column
        // right.
        assertEquals("C001|Road 1|C001|", text(rows.get(2), "A1", "A2", "A3", "A4"));
        // An entry without assist values still gets C001 in A1.
        assertEquals("C001|", text(rows.get(1), "A1", "A2"));
    }

    @Test
    void accountWithMoreThanThirtyAssistTypesStopsExport() {
        // Account 1999 gets 31 check item entries, one more than the 30 assist columns, and an
        // entry on V1 that uses it. The error is expected to name the account number.
        ExportTestSupport.sql("INSERT INTO bd_asstacttype SELECT X + 10, 'T' || X, 'g' || X, '3', NULL, X, NULL FROM SYSTEM_RANGE(1, 31)",
                "INSERT INTO bd_accountview VALUES (16, 16, '1999', 'X', '1', TRUE, TRUE, 0, 1, 1, 100, '2000-01-01', '2999-12-31')",
                "INSERT INTO bd_accountview__checkitementry SELECT X + 10, 16, X, X + 10 FROM SYSTEM_RANGE(1, 31)",
                "INSERT INTO gl_assist_txt VALUES (9, 'g1', 'x')",
                "INSERT INTO gl_voucher__entries VALUES (8, 1, 3, 16, 9, 1001, NULL, 1, NULL)");
        KDBizException e = assertThrows(KDBizException.class, () -> ExportTestSupport.export("xml", 101, 102));
        assertTrue(e.getMessage().contains("1999"));
    }

    @Test
    void csvTakesAccountNumberOfEndPeriodVersion() throws Exception {
        ExportTestSupport.sql("UPDATE fea_standard SET filetype = 'csv'",
                "INSERT INTO bd_accountview VALUES (17, 17, '1003', 'X', '1', TRUE, FALSE, 0, 1, 1, 100, '2000-01-01', '2023-12-31')",
                "INSERT INTO gl_voucher__entries VALUES (8, 2, 5, 17, 0, 1001, NULL, 1, NULL)");
        String[] lines = ExportTestSupport.export("csv", 101, 102).split("\n");
        // The 31 commas between 1012 and 100.00 are the 30 empty assist fields. In CSV, account 13
        // shows as 1012, whereas the XML rows show 1002.
        assertEquals("V1,1,1012," + ",".repeat(29) + ",100.00,CNY,", lines[0]);
        assertEquals("1001", lines[1].split(",")[2]);
        assertEquals("V2,1,1122,Road 1,C001", String.join(",", Arrays.copyOf(lines[2].split(","), 5)));
        // The sixth line is V2's fourth entry, whose account 17 ended in 2023 yet is written with
        // its number 1003.
        assertEquals("1003", lines[5].split(",")[2]);
    }
}
