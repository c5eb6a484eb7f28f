/*
 * Exports structures 1 and 2 as XML over periods 101 to 102 for the fixture's org and checks the
 * rows they yield: structure 1 lists accounts, and structure 2 lists each account's assist items.
 * The tests add accounts and account versions to the fixture, and pass a com-assist id, then
 * compare each row flattened to its child texts. The expected rows show item sequences restarting
 * at 1 per account and how items from other versions and the com-assist id are merged in.
 */
package kd.fi.fea.opservice.export.builder.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.fi.fea.ExportTestSupport;

class AccountAssExportExtHandleTest {

    /**
     * Each row becomes its child texts joined by "|", so "1122|2|客户|客户" holds the account number,
     * the item sequence and two item texts.
     */
    private static List<String> rows(Long... comAssistIds) throws Exception {
        return ExportTestSupport.rows(ExportTestSupport.export("xml", 101, 102, comAssistIds)).stream()
                .map(r -> r.elements().stream().map(e -> e.getText()).collect(Collectors.joining("|"))).collect(Collectors.toList());
    }

    @Test
    void chartListsCurrentAccountsByNumber() throws Exception {
        ExportTestSupport.reset("xml", 1);
        assertEquals(List.of("1001|库存现金", "1012|银行存款", "1122|应收账款", "2202|应付账款"), rows());
    }

    @Test
    void itemsListAssistAccountsItemsRenumberedByName() throws Exception {
        ExportTestSupport.reset("xml", 2);
        // The row "1122|1||地址" carries an empty third text, so an item can lack the first of its
        // two texts.
        assertEquals(List.of("1122|1||地址", "1122|2|客户|客户", "2202|1|供应商|供应商"), rows());
    }

    @Test
    void itemsMergeThoseOfThisYearsOlderVersions() throws Exception {
        ExportTestSupport.reset("xml", 2);
        // Account 15 now starts 2024-02-01, and row 17 is an older version numbered 2202 that ends
        // that day and has two check items. Only one extra row is expected, so the item shared
        // with the current version is not repeated.
        ExportTestSupport.sql("UPDATE bd_accountview SET startdate = '2024-02-01' WHERE id = 15",
                "INSERT INTO bd_accountview VALUES (17, 15, '2202', '应付账款', '-1', TRUE, TRUE, 0, 1, 1, 100, '2000-01-01', '2024-02-01')",
                "INSERT INTO bd_accountview__checkitementry VALUES (7, 17, 1, 4), (8, 17, 2, 3)");
        assertEquals(List.of("1122|1||地址", "1122|2|客户|客户", "2202|1|供应商|供应商", "2202|2|物料|物料"), rows());
    }

    @Test
    void comAssistItemComesFirstAndAccountWithoutItemsGetsOneRow() throws Exception {
        ExportTestSupport.reset("xml", 2);
        ExportTestSupport.sql("INSERT INTO bd_accountview VALUES (18, 18, '1221', 'O', '1', TRUE, TRUE, 0, 1, 1, 100, '2000-01-01', '2999-12-31')");
        // Account 1221 has no check items yet still yields one row, with sequence 1 and empty
        // texts.
        assertEquals(List.of("1122|1||地址", "1122|2|客户|客户", "1221|1||", "2202|1|供应商|供应商"), rows());
        // With com-assist id 1001, every account gets a "客户" row first and its own items move up
        // by one. 1122 keeps its own "客户" item as sequence 3 as well.
        assertEquals(List.of("1122|1|客户|客户", "1122|2||地址", "1122|3|客户|客户", "1221|1|客户|客户", "1221|2||", "2202|1|客户|客户",
                "2202|2|供应商|供应商"), rows(1001L));
    }
}
