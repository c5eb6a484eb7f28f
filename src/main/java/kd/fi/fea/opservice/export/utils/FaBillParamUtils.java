/*
 * Looks up one enabled row of the fa_billparam parameter table by parameter key, with optional
 * org, depreciation-use and entity filters, and reads its value as a string or a boolean.
 * getBooleanValue calls getStringValue, which calls queryOne. At each layer a missing row, a
 * disabled row or a query exception becomes null or false, so callers never receive an exception.
 */
package kd.fi.fea.opservice.export.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 参数配置工具类
 *
 */
public class FaBillParamUtils {
    //定义日志
    private static final Log log = LogFactory.getLog(FaBillParamUtils.class);

    /**
     * 根据条件从参数配置表中获取数据
     * @param orgId 组织ID
     * @param depreUseId 折旧用途ID
     * @param entity 标的对象编号
     * @param paramKey 参数
     * @return 查询结果（如果没有或查询出错则为空）
     */
    public static DynamicObject queryOne(Long orgId, Long depreUseId, String entity, String paramKey){
        // An empty key returns null before any query, so getStringValue logs a miss and
        // getBooleanValue yields false.
        if(StringUtils.isEmpty(paramKey)){
            return null;
        }

        QFilter filter = new QFilter("param", "=", paramKey);
        // 只查询启用的配置
        filter.and("enable", "=", true);
        // Null or 0 adds no org condition, so rows for any org can match; orgId 0 matches the same
        // rows as null.
        if(orgId!=null && orgId!=0) {
            filter.and("org", "=", orgId);
        }
        if(depreUseId!=null&&depreUseId!=0) {
            filter.and("depreuse", "=", depreUseId);
        }
        if(StringUtils.isNotEmpty(entity)) {
            filter.and("entity", "=", entity);
        }
        // 固定的业务云和业务应用
        filter.and("bizcloud", "=", "83bfebc8000002ac");
        filter.and("bizapp", "=", "0Q116F=OZMPQ");

        String selectProperties=String.join(",",
                "id",
                "value",
                "value_tag",
                "description",
                "enable",
                "syspre");
        DynamicObject paraObj;
        try {
            // Only the six listed properties are loaded, so other fields are not available on the
            // returned object. Any exception is logged and reported as null, just like a missing
            // row.
            paraObj = BusinessDataServiceHelper.loadSingleFromCache("fa_billparam", selectProperties, new QFilter[] { filter });
        } catch (Exception e) {
            log.error("fa_param query error", e);
            return null;
        }
        return paraObj;
    }

    /**
     * 根据条件从参数配置表中获取配置值（带文本 value_tag）
     * @param orgId 组织ID
     * @param depreUseId 折旧用途ID
     * @param entity 标的对象编号
     * @param paramKey 参数
     * @param returnTag (为真则返回文本值，否则返回内码值)
     * @return 配置值；未找到数据或配置已被禁用返回null
     */
    public static String getStringValue(Long orgId, Long depreUseId, String entity, String paramKey, boolean returnTag){
        DynamicObject paramObj = queryOne(orgId, depreUseId, entity, paramKey);
        if(paramObj==null){
            log.info("根据orgId[{}]、depreUseId[{}]、entity[{}]、paramKey[{}]未找到fa_billparam数据或配置已被禁用！", orgId, depreUseId, entity, paramKey);
            return null;
        }
        // A true returnTag reads the text column value_tag; false reads the internal value column.
        return paramObj.getString(returnTag ? "value_tag" : "value");
    }

    /**
     * 根据条件从参数配置表中获取布尔值（通过参数配置内码值判断）
     * @param orgId 组织ID
     * @param depreUseId 折旧用途ID
     * @param entity 标的对象编号
     * @param paramKey 参数
     * @return 配置值；未找到数据或配置已被禁用返回false
     */
    public static boolean getBooleanValue(Long orgId, Long depreUseId, String entity, String paramKey){
        String value = getStringValue(orgId, depreUseId, entity, paramKey, false);
        // Only text that Boolean.parseBoolean accepts, "true" in any letter case, gives true; "1"
        // or "yes" gives false.
        return !StringUtils.isEmpty(value) && Boolean.parseBoolean(value);
    }
}
