package kd.fi.fea.opservice.export.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.fi.fea.ExportTestSupport;

class QueryUtilTest {

    private static final String ROW = "INSERT INTO fa_billparam VALUES (%d, '%s', '%s', '%s', NULL, %s, FALSE, %d, 0, '%s', "
            + "'83bfebc8000002ac', '0Q116F=OZMPQ')";

    @BeforeEach
    void setUp() {
        ExportTestSupport.reset("xml");
    }

    @Test
    void enabledRowOpensContextForItsEntityOnly() {
        ExportTestSupport.sql(String.format(ROW, 1, "fi.fea.rwquery", "true", "是", "TRUE", 0, "gl_voucher"));
        assertNotNull(QueryUtil.createRwContext("gl_voucher"));
        assertNull(QueryUtil.createRwContext("gl_balance"));
    }

    @Test
    void disabledRowOpensNoContext() {
        ExportTestSupport.sql(String.format(ROW, 1, "fi.fea.rwquery", "true", "是", "FALSE", 0, "gl_voucher"));
        assertNull(QueryUtil.createRwContext("gl_voucher"));
    }

    @Test
    void readsValueOrTagAndNarrowsByOrg() {
        ExportTestSupport.sql(String.format(ROW, 1, "p", "v1", "t1", "TRUE", 100, "e"), String.format(ROW, 2, "q", "v2", "t2", "TRUE", 200, "e"));
        assertEquals("t1", FaBillParamUtils.getStringValue(null, null, "e", "p", true));
        assertEquals("v1", FaBillParamUtils.getStringValue(null, null, "e", "p", false));
        assertEquals("v1", FaBillParamUtils.getStringValue(100L, null, "e", "p", false));
        assertNull(FaBillParamUtils.getStringValue(200L, null, "e", "p", false));
    }

    @Test
    void emptyKeyGivesNullAndFalse() {
        ExportTestSupport.sql(String.format(ROW, 1, "", "true", "是", "TRUE", 0, "gl_voucher"));
        assertNull(FaBillParamUtils.queryOne(null, null, "gl_voucher", ""));
        assertFalse(FaBillParamUtils.getBooleanValue(null, null, "gl_voucher", ""));
    }
}
