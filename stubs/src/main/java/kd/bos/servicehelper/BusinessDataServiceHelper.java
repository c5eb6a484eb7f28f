/*
 * Stand-in for the host platform: loads entity objects (header fields) from the stand-in
 * database; the cached variants read the same data.
 */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Each method delegates to QueryServiceHelper; loadSingle selects every property that has a column
 * and filters on id, and loadFromCache keys rows by id in query order, so a repeated id keeps the
 * later row.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return QueryServiceHelper.query(entityName, selectProperties, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        String header = String.join(",", type.getProperties().stream().filter(p -> type.getColumn(p) != null).toList());
        return QueryServiceHelper.queryOne(entityName, header, new QFilter[] { new QFilter("id", "=", pk) });
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return QueryServiceHelper.queryOne(entityName, selectProperties, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        DynamicObjectCollection objects = QueryServiceHelper.query(entityName, selectProperties, filters);
        for (DynamicObject object : objects) {
            result.put(object.get("id"), object);
        }
        return result;
    }
}
