/*
 * The export run of one plan, as handed to the processor and to each org's file context.
 */
package kd.fi.fea.model;

public class PlanInfo {

    private final ExprotPlanInfo exprotPlanInfo;

    public PlanInfo(ExprotPlanInfo exprotPlanInfo) {
        this.exprotPlanInfo = exprotPlanInfo;
    }

    public ExprotPlanInfo getExprotPlanInfo() {
        return exprotPlanInfo;
    }
}
