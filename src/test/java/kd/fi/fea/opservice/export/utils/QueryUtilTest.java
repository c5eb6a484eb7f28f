/*
 * Checks the lookups over fa_billparam rows that QueryUtil and FaBillParamUtils make. The row
 * helper writes a row with a key, a value, a tag, an enabled flag, an org and an entity; its last
 * two fixed values take no part in any assertion. createRwContext gives a context only for an
 * enabled fi.fea.rwquery row of the same entity. getStringValue returns the tag or the value, and
 * an org argument narrows the search.
 */
package kd.fi.fea.opservice.export.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.fi.fea.ExportTestSupport;

class QueryUtilTest {

    private static void row(long id, String param, String value, String tag, boolean enable, long org, String entity) {
        DB.update("INSERT INTO fa_billparam VALUES (?, ?, ?, ?, NULL, ?, FALSE, ?, 0, ?, '83bfebc8000002ac', '0Q116F=OZMPQ')",
                List.of(id, param, value, tag, enable, org, entity));
    }

    @BeforeEach
    void setUp() {
        // Resets with no structures, so only the fixture and an empty standard exist.
        ExportTestSupport.reset("xml");
    }

    @Test
    void enabledRowOpensContextForItsEntityOnly() {
        row(1, "fi.fea.rwquery", "true", "是", true, 0, "gl_voucher");
        assertNotNull(QueryUtil.createRwContext("gl_voucher"));
        // The only row names gl_voucher, so gl_balance finds nothing.
        assertNull(QueryUtil.createRwContext("gl_balance"));
    }

    @Test
    void disabledRowOpensNoContext() {
        row(1, "fi.fea.rwquery", "true", "是", false, 0, "gl_voucher");
        assertNull(QueryUtil.createRwContext("gl_voucher"));
    }

    @Test
    void readsValueOrTagAndNarrowsByOrg() {
        row(1, "p", "v1", "t1", true, 100, "e");
        row(2, "q", "v2", "t2", true, 200, "e");
        // With a null org, row 1 of org 100 is found, and a final true selects its tag rather than
        // its value.
        assertEquals("t1", FaBillParamUtils.getStringValue(null, null, "e", "p", true));
        assertEquals("v1", FaBillParamUtils.getStringValue(null, null, "e", "p", false));
        assertEquals("v1", FaBillParamUtils.getStringValue(100L, null, "e", "p", false));
        // For org 200 the only row is keyed q, so key p finds nothing there.
        assertNull(FaBillParamUtils.getStringValue(200L, null, "e", "p", false));
    }

    @Test
    void emptyKeyGivesNullAndFalse() {
        row(1, "", "true", "是", true, 0, "gl_voucher");
        // A row stored under the empty key is still not found: queryOne gives null and
        // getBooleanValue false.
        assertNull(FaBillParamUtils.queryOne(null, null, "gl_voucher", ""));
        assertFalse(FaBillParamUtils.getBooleanValue(null, null, "gl_voucher", ""));
    }
}
