/*
 * Exports the balance structure 3 as XML over a period range and checks the rows it yields per
 * period run, account and assist group. setUp adds account 6601 and gl_balance rows spanning
 * period to endperiod for org 100, plus one org 200 row that no expectation includes. For example,
 * 1001 reads 500.00 and not 509.00.
 */
package kd.fi.fea.opservice.export.builder.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.dom4j.Element;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.fi.fea.ExportTestSupport;

class BalanceExportExtHandleTest {

    /**
     * Only the listed columns are filled, so every other gl_balance column keeps its default.
     */
    private static final String ROW = "INSERT INTO gl_balance (id, org, booktype, accounttable, account, assgrp, period, endperiod,"
            + " beginlocal, debitlocal, creditlocal, endlocal) VALUES ";

    @BeforeEach
    void setUp() {
        ExportTestSupport.reset("xml", 3);
        ExportTestSupport.sql("INSERT INTO bd_accountview VALUES (18, 18, '6601', 'P', '1', FALSE, FALSE, 0, 1, 1, 100, '2000-01-01', '2999-12-31')",
                ROW + "(1, 100, 1, 1, 11, 0, 101, 104, 500, 100, 0, 600), (2, 100, 1, 1, 11, 0, 104, 999, 600, 7, 0, 607),"
                + " (3, 100, 1, 1, 15, 3, 101, 999, -200, 0, 50, -250), (4, 100, 1, 1, 13, 0, 101, 999, 0, 30, 0, 30),"
                + " (5, 100, 1, 1, 18, 4, 101, 999, 10, 0, 0, 10), (6, 100, 1, 1, 18, 5, 101, 999, 20, 0, 0, 20),"
                + " (7, 200, 1, 1, 11, 0, 101, 999, 9, 0, 0, 9)");
    }

    /**
     * Picks the given child tags from each exported row and joins them with "|".
     */
    private static List<String> rows(long begin, long end, String... tags) throws Exception {
        return ExportTestSupport.rows(ExportTestSupport.export("xml", begin, end)).stream()
                .map(r -> Arrays.stream(tags).map(r::elementText).collect(Collectors.joining("|"))).collect(Collectors.toList());
    }

    @Test
    void exportsBalancesPerPeriodRunAccountAndAssistGroup() throws Exception {
        List<Element> rows = ExportTestSupport.rows(ExportTestSupport.export("xml", 101, 102));
        // In period 2 the row for 1001 opens at the period 1 close of 600.00 and has no debit.
        // 2202 shows -200 and -250 as 200.00 and 250.00. 6601's two assist-group rows of 10 and 20
        // come out as one row of 30.00.
        assertEquals(List.of("2024|1|1001|500.00|100.00|600.00", "2024|1|1002|0.00|30.00|30.00", "2024|1|2202|200.00|0.00|250.00",
                "2024|1|6601|30.00|0.00|30.00", "2024|2|1001|600.00|0.00|600.00", "2024|2|1002|30.00|0.00|30.00",
                "2024|2|2202|250.00|0.00|250.00", "2024|2|6601|30.00|0.00|30.00"),
                rows.stream().map(r -> String.join("|", r.elementText("Year"), r.elementText("Period"), r.elementText("Number"),
                        r.elementText("Begin"), r.elementText("Debit"), r.elementText("End"))).collect(Collectors.toList()));
        // The third row is 2202, whose balance row has assist group 3, and its first assist column
        // holds that group's value S001.
        assertEquals("S001", rows.get(2).elementText("A1"));
        // Every row carries exactly 30 assist columns named A1 to A30, whether or not they are
        // filled.
        assertEquals(30, rows.get(0).elements().stream().filter(e -> e.getName().matches("A\\d+")).count());
    }

    @Test
    void periodsSharingANumberAreOneRun() throws Exception {
        // Over periods 103 to 104 the single period-3 row takes the values of balance row 2, which
        // starts at period 104: 600, 7 and 607.
        assertEquals(List.of("3|600.00|7.00|607.00"), rows(103, 104, "Period", "Begin", "Debit", "End").subList(0, 1));
        // Four rows, one per account, show that the two periods give one run and not two.
        assertEquals(4, rows(103, 104, "Number").size());
    }

    @Test
    void periodsSortedByNumberNotText() throws Exception {
        ExportTestSupport.sql("INSERT INTO bd_period VALUES (109, 2024, 9, 1, FALSE, '9', '2024-09-01', '2024-09-30'),"
                + " (110, 2024, 10, 1, FALSE, '10', '2024-10-01', '2024-10-31')");
        // A text sort would put "10" before "9"; the expected order shows that the periods are
        // compared as numbers.
        assertEquals(List.of("9", "10"), rows(109, 110, "Period").stream().distinct().collect(Collectors.toList()));
    }

    @Test
    void amountsSignedByAccountDirectionAndZeroOpeningHasDirectionZero() throws Exception {
        // BeginDC is 1 for 1001 and 6601 and -1 for 2202, and 1002, whose opening is 0, gets 0.
        // For 2202, -200 is written as 200.00.
        assertEquals(List.of("1001|1|500.00|600.00", "1002|0|0.00|30.00", "2202|-1|200.00|250.00", "6601|1|30.00|30.00"),
                rows(101, 101, "Number", "BeginDC", "Begin", "End"));
    }

    @Test
    void emptyPeriodRangeWritesNoFile() throws Exception {
        // A begin period after the end period leaves nothing to export, so no file is written and
        // export returns null.
        assertNull(ExportTestSupport.export("xml", 103, 101));
    }
}
