/*
 * Stand-in for the host platform: entity queries as data sets or as plain objects.
 */
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Every overload ends in EntityQuery.query. The collection forms copy each row's fields into a new
 * DynamicObject by position, and queryOne asks for at most one row and gives null when none
 * matches.
 */
public class QueryServiceHelper {

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return EntityQuery.query(entityName, selectFields, filters, orderBys, 0);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, 0);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return query(entityName, selectFields, filters, orderBys, 0);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys, int top) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        DataSet dataSet = EntityQuery.query(entityName, selectFields, filters, orderBys, top);
        String[] names = dataSet.getRowMeta().getFieldNames();
        for (Row row : dataSet) {
            DynamicObject object = new DynamicObject();
            for (int i = 0; i < names.length; i++) {
                object.set(names[i], row.get(i));
            }
            result.add(object);
        }
        return result;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = query(entityName, selectFields, filters, null, 1);
        return result.isEmpty() ? null : result.get(0);
    }
}
