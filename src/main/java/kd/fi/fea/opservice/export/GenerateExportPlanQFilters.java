/*
 * The filters of a structure's query: the plan's org, book type and period range, for an entity
 * that has those properties, and the structure's common filter.
 */
package kd.fi.fea.opservice.export;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.fi.fea.model.ExprotPlanInfo;
import kd.fi.fea.opservice.export.builder.context.FileSingleExportContext;

/**
 * Builds the query filters for one structure and one org, reading the org from the context and the
 * book type and period range from the plan.
 */
public class GenerateExportPlanQFilters {

    private final FileSingleExportContext context;
    private final String commonfilter;

    public GenerateExportPlanQFilters(FileSingleExportContext context, String commonfilter) {
        this.context = context;
        this.commonfilter = commonfilter;
    }

    /**
     * The entity's properties are read from metadata, and a plan filter is added only when the
     * entity has that property. This lets the same code serve entities with or without org, book
     * type or period. For example, an entity with org and period but no booktype gets org = orgId,
     * period >= begin and period <= end, in that order.
     */
    public Set<QFilter> getfilter(String entityName) {
        List<String> properties = EntityMetadataCache.getDataEntityType(entityName).getProperties();
        ExprotPlanInfo plan = context.getExportContext().getExprotPlanInfo();
        Set<QFilter> filters = new LinkedHashSet<>();
        if (properties.contains("org")) {
            filters.add(new QFilter("org", "=", context.getOrgId()));
        }
        if (properties.contains("booktype")) {
            filters.add(new QFilter("booktype", "=", plan.getBookTypeId()));
        }
        if (properties.contains("period")) {
            // Both bounds are inclusive, so a range with begin equal to end selects that one
            // period.
            filters.add(new QFilter("period", ">=", plan.getBeginperiodId()));
            filters.add(new QFilter("period", "<=", plan.getEndperiodId()));
        }
        // The common filter is parsed from its text and added last; a null or empty one adds
        // nothing.
        if (!StringUtils.isEmpty(commonfilter)) {
            filters.add(QFilter.of(commonfilter));
        }
        return filters;
    }
}
