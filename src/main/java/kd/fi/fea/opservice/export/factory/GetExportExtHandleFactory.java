/*
 * Gives the extension handles of a structure's source entity, new for each export.
 */
package kd.fi.fea.opservice.export.factory;

import java.util.ArrayList;
import java.util.List;

import kd.fi.fea.opservice.export.builder.context.FileSingleExportContext;
import kd.fi.fea.opservice.export.builder.ext.AccountAssExportExtHandle;
import kd.fi.fea.opservice.export.builder.ext.BalanceExportExtHandle;
import kd.fi.fea.opservice.export.builder.ext.CSVBalanceExportExtHandle;
import kd.fi.fea.opservice.export.builder.ext.IExportExtHandle;
import kd.fi.fea.opservice.export.builder.ext.VoucherExportExtHandle;

/**
 * Chooses the extension handles of a structure by its source entity.
 */
public class GetExportExtHandleFactory {

    /**
     * Makes a new list and new handles on every call, so no handle state carries over between
     * exports. An entity not named here gets an empty list, and the writer then passes values and
     * elements through unchanged. Switching on a null entityName throws NullPointerException.
     */
    public static List<IExportExtHandle> getExtPluginHandle(FileSingleExportContext context, String entityName) {
        List<IExportExtHandle> handles = new ArrayList<>(1);
        switch (entityName) {
            case "gl_voucher":
                handles.add(new VoucherExportExtHandle());
                break;
            case "gl_balance":
                // The match is case-insensitive, e.g. "CSV" selects the CSV balance handle. Any
                // other file type, including null, gets BalanceExportExtHandle.
                boolean csv = "csv".equalsIgnoreCase(context.getExportContext().getExprotPlanInfo().getFiletype());
                handles.add(csv ? new CSVBalanceExportExtHandle() : new BalanceExportExtHandle());
                break;
            case "bd_accountview":
                handles.add(new AccountAssExportExtHandle());
                break;
            default:
                break;
        }
        return handles;
    }
}
