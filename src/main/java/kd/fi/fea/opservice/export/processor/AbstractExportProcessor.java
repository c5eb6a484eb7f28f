/*
 * Base class for export processors that turn one data structure into a file. write runs the shared
 * pipeline: it takes the extension handles for the entity, lets each handle rewrite the select
 * list and then the filters, and queries the entity. It then passes the data set through each
 * handle's getDataSource and hands the result to the writer. getCachedDataSet runs the same steps
 * with handles from the caller and returns a cached result instead of writing. Subclasses supply
 * the file extension, plan building, file generation and writeFile.
 */
package kd.fi.fea.opservice.export.processor;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import kd.bos.algo.Algo;
import kd.bos.algo.AlgoContext;
import kd.bos.algo.CacheHint;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.splittingread.RWContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.fea.model.ExportPlanStandardInfo;
import kd.fi.fea.model.PlanInfo;
import kd.fi.fea.opservice.export.GenerateExportPlanQFilters;
import kd.fi.fea.opservice.export.builder.context.FileSingleExportContext;
import kd.fi.fea.opservice.export.builder.context.StructureSingleExportContext;
import kd.fi.fea.opservice.export.builder.ext.IExportExtHandle;
import kd.fi.fea.opservice.export.builder.selectprop.GetSelectPropertisHandle;
import kd.fi.fea.opservice.export.factory.GetExportExtHandleFactory;
import kd.fi.fea.opservice.export.factory.GetFileWriteFactory;
import kd.fi.fea.opservice.export.task.SingleTaskContext;
import kd.fi.fea.opservice.export.utils.QueryUtil;
import kd.fi.fea.opservice.export.writer.IExportWrite;

public abstract class AbstractExportProcessor {

    protected String packagePath;
    protected DynamicObject standardInfo;
    protected PlanInfo planInfo;
    /**
     * The constructor does not set this field, so it stays null until a subclass assigns it.
     */
    protected FileSingleExportContext singleExportContext;

    protected AbstractExportProcessor( String packagePath,PlanInfo planInfo,DynamicObject standardInfo) {
        this.packagePath = packagePath;
        this.planInfo = planInfo;
        this.standardInfo = standardInfo;
    }

    public abstract String getFileExtName();
    public abstract ExportPlanStandardInfo buildExportPlanInfos(Long structId);
    public abstract String generateFileOp(SingleTaskContext taskContext, FileSingleExportContext context, Set<Long> structIds) throws Exception;

    protected void write(IExportWrite iExportWrite, Object writer) throws Exception {
        StructureSingleExportContext context = iExportWrite.getContext();
        // The order of this list is the order in which handles rewrite the select list, the
        // filters and the data set.
        List<IExportExtHandle> handleList = GetExportExtHandleFactory.getExtPluginHandle(context.getSingleExportContext(), context.getEntityName());
        String selectPropertis = new GetSelectPropertisHandle(context).getSelectPropertis();
        for (IExportExtHandle handle : handleList) {
            // Each handle receives the previous handle's result, so the changes build on one
            // another.
            selectPropertis = handle.getSelectPropertis(context, selectPropertis);
        }
        context.setSelectPropertis(selectPropertis);
        Set<QFilter> entryQFilters = new GenerateExportPlanQFilters(context.getSingleExportContext(), context.getCommonfilter()).getfilter(context.getEntityName());
        for (IExportExtHandle handle : handleList) {
            // A handle may replace the filters entirely; for example, one that adds an
            // always-false condition can build its own rows later in getDataSource.
            entryQFilters = handle.getFilters(context, entryQFilters);
        }
        // The Algo context stays open through the write, because the data set is only read after
        // the read-write context below has closed.
        try (AlgoContext algoContext = Algo.newContext()) {
            DataSet dataSet = null;
            try (RWContext rwContext = QueryUtil.createRwContext(context.getEntityName())) {
                // A dash-free random UUID gives each query a unique algo key.
                dataSet = QueryServiceHelper.queryDataSet(UUID.randomUUID().toString().replace("-",""),
                        context.getEntityName(),
                        selectPropertis,
                        entryQFilters.toArray(new QFilter[0]),
                        null);
                for (IExportExtHandle handle : handleList) {
                    // Handles are chained, so the last handle's data set is the one written.
                    dataSet = handle.getDataSource(context, dataSet, entryQFilters);
                }
            }
            // A handle that returns null causes nothing to be written for this structure.
            if (dataSet != null) {
                iExportWrite.write(writer, dataSet, handleList);
            }
        }
    }

    protected static String getFullPath(String exportPath, String filename) {
        // Example: "out" and "a.csv" give "out/a.csv" where the separator is "/".
        return exportPath + File.separator + filename;
    }

    public abstract String writeFile(SingleTaskContext taskContext, String exportPath,IExportWrite iExportWrite,DataSet dataSet,List<IExportExtHandle> handleList) throws Exception;

    public IExportWrite getFileWrite(SingleTaskContext taskContext,FileSingleExportContext context,Long structId){
        // Uses only the first writer the factory returns; an empty list makes get(0) throw.
        return GetFileWriteFactory.getExportPlanFileWrite(context, taskContext.getFileType().getName(), structId).get(0);
    }

    public List<IExportExtHandle> getWriteHandleList(IExportWrite iExportWrite){
        StructureSingleExportContext context = iExportWrite.getContext();
        return GetExportExtHandleFactory.getExtPluginHandle(context.getSingleExportContext(), context.getEntityName());
    }

    /**
     * Repeats the select-list, filter and data-source steps of write, but with handles the caller
     * supplies, for example from getWriteHandleList.
     */
    public CachedDataSet getCachedDataSet(IExportWrite iExportWrite,List<IExportExtHandle> handleList){
        StructureSingleExportContext context = iExportWrite.getContext();
        String selectPropertis = new GetSelectPropertisHandle(context).getSelectPropertis();
        for (IExportExtHandle handle : handleList) {
            selectPropertis = handle.getSelectPropertis(context, selectPropertis);
        }
        context.setSelectPropertis(selectPropertis);
        Set<QFilter> entryQFilters = new GenerateExportPlanQFilters(context.getSingleExportContext(), context.getCommonfilter()).getfilter(context.getEntityName());
        for (IExportExtHandle handle : handleList) {
            entryQFilters = handle.getFilters(context, entryQFilters);
        }
        try (AlgoContext algoContext = Algo.newContext()) {
            DataSet dataSet = null;
            try (RWContext rwContext = QueryUtil.createRwContext(context.getEntityName())) {
                dataSet = QueryServiceHelper.queryDataSet(UUID.randomUUID().toString().replace("-",""),
                        context.getEntityName(),
                        selectPropertis,
                        entryQFilters.toArray(new QFilter[0]),
                        null);
                for (IExportExtHandle handle : handleList) {
                    dataSet = handle.getDataSource(context, dataSet, entryQFilters);
                }
            }
            CacheHint cacheHint = CacheHint.getDefault();
            // 1 * 60 * 60 * 1000 = 3,600,000, one hour counted in milliseconds.
            cacheHint.setTimeout(1 * 60 * 60 * 1000);
            // The cache is created while the Algo context is still open, so the returned data set
            // can be read after the context closes. A handle that returns null gives null, as in write.
            return dataSet == null ? null : dataSet.cache(cacheHint);
        }
    }

}
