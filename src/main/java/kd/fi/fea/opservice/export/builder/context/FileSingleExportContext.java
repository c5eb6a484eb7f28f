/*
 * The export of one org into its files: the plan's run, the org's account book and the data
 * structures being exported, by id.
 */
package kd.fi.fea.opservice.export.builder.context;

import java.util.HashMap;
import java.util.Map;

import kd.fi.fea.accsys.AccountBookInfo;
import kd.fi.fea.model.ExportPlanStandardInfo;
import kd.fi.fea.model.PlanInfo;

/**
 * Holds per-org state shared by all of that org's files. The structures map starts empty and the
 * processor fills it as each structure is built.
 */
public class FileSingleExportContext {

    private final PlanInfo exportContext;
    private final AccountBookInfo acctBookInfo;
    /**
     * A primitive long, so an org id is always present.
     */
    private final long orgId;
    private final String orgName;
    /**
     * Keyed by structure id. GetFileWriteFactory looks up the same id, so each structure must be
     * put here before its writer is made.
     */
    private final Map<Long, ExportPlanStandardInfo> structures = new HashMap<>();

    public FileSingleExportContext(PlanInfo exportContext, AccountBookInfo acctBookInfo, long orgId, String orgName) {
        this.exportContext = exportContext;
        this.acctBookInfo = acctBookInfo;
        this.orgId = orgId;
        this.orgName = orgName;
    }

    public PlanInfo getExportContext() {
        return exportContext;
    }

    public AccountBookInfo getAcctBookInfo() {
        return acctBookInfo;
    }

    public long getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public Map<Long, ExportPlanStandardInfo> getStructures() {
        return structures;
    }
}
