/*
 * Exports structure 4 as CSV up to period 103 and checks its lines, which hold year, period,
 * account number, direction and a signed amount. Unlike the XML balance export, the amounts keep
 * their sign, for example -200.00 for 2202. The tests vary the export's first period and the
 * account book's start period to pick which balances are written. They also check the error raised
 * when the start period is not a period the export can find.
 */
package kd.fi.fea.opservice.export.builder.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.fi.fea.ExportTestSupport;

class CSVBalanceExportExtHandleTest {

    @BeforeEach
    void setUp() {
        ExportTestSupport.reset("csv", 4);
        ExportTestSupport.sql("INSERT INTO bd_accountview VALUES (18, 18, '6601', 'P', '1', FALSE, FALSE, 0, 1, 1, 100, '2000-01-01', '2999-12-31')",
                "INSERT INTO gl_balance (id, org, booktype, accounttable, account, assgrp, period, endperiod, beginlocal, endlocal) VALUES"
                + " (1, 100, 1, 1, 11, 0, 101, 999, 500, 600), (2, 100, 1, 1, 13, 0, 101, 999, 0, 30), (3, 100, 1, 1, 15, 3, 101, 999, -200, -250),"
                + " (4, 100, 1, 1, 12, 1, 101, 999, 5, 5), (5, 100, 1, 1, 12, 2, 101, 999, -5, -5), (6, 100, 1, 1, 18, 0, 101, 999, 9, 9)");
    }

    /**
     * The file's lines come in no fixed order, so they are sorted in place before comparing.
     */
    private static List<String> lines(long begin) throws Exception {
        List<String> lines = Arrays.asList(ExportTestSupport.export("csv", begin, 103).split("\n"));
        lines.sort(null);
        return lines;
    }

    @Test
    void exportFromBookStartGivesOpeningBalancesOfLeafAccounts() throws Exception {
        // Only 1001 and 2202 are expected. The account opening at 0, the one whose two groups hold
        // 5 and -5, and 6601 are absent.
        assertEquals(List.of("2024,1,1001,1,500.00", "2024,1,2202,-1,-200.00"), lines(101));
    }

    @Test
    void laterExportGivesClosingBalancesOfPreviousPeriod() throws Exception {
        // Starting at 103 writes the period 102 closing amounts (600, 30, -250) labelled period 3.
        assertEquals(List.of("2024,3,1001,1,600.00", "2024,3,1012,1,30.00", "2024,3,2202,-1,-250.00"), lines(103));
    }

    @Test
    void exportBeforeBookStartGivesOpeningBalancesOfStartPeriod() throws Exception {
        ExportTestSupport.sql("UPDATE gl_accountbook SET startperiod = 102");
        // When the book starts at 102, an export from 101 still uses the opening amounts, labelled
        // with the book's start period 2.
        assertEquals(List.of("2024,2,1001,1,500.00", "2024,2,2202,-1,-200.00"), lines(101));
    }

    @Test
    void bookStartNamingNoPeriodStopsWithOrgName() {
        ExportTestSupport.sql("UPDATE gl_accountbook SET startperiod = 999");
        KDBizException e = assertThrows(KDBizException.class, () -> lines(101));
        // The error message quotes the org's name.
        assertEquals("组织“总部”会计期间数据不正确。", e.getMessage());
    }
}
