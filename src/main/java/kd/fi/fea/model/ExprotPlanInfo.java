/*
 * An export plan: its book type, period range, comprehensive assist ids to filter on and file
 * type ("xml" or "csv").
 */
package kd.fi.fea.model;

import java.util.Set;

public class ExprotPlanInfo {

    private final Long bookTypeId;
    private final Long beginperiodId;
    private final Long endperiodId;
    private final Set<Long> comAssistFilter;
    private final String filetype;

    public ExprotPlanInfo(Long bookTypeId, Long beginperiodId, Long endperiodId, Set<Long> comAssistFilter, String filetype) {
        this.bookTypeId = bookTypeId;
        this.beginperiodId = beginperiodId;
        this.endperiodId = endperiodId;
        this.comAssistFilter = comAssistFilter;
        this.filetype = filetype;
    }

    public Long getBookTypeId() {
        return bookTypeId;
    }

    public Long getBeginperiodId() {
        return beginperiodId;
    }

    public Long getEndperiodId() {
        return endperiodId;
    }

    public Set<Long> getComAssistFilter() {
        return comAssistFilter;
    }

    public String getFiletype() {
        return filetype;
    }
}
