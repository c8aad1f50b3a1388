/*
 * Stand-in for the host platform's business data service: reads the same in-memory store as
 * QueryServiceHelper.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /**
     * Returns the first record that passes every filter, or null when none does.
     */
    public static DynamicObject loadSingleFromCache(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection records = QueryServiceHelper.query(entityName, selectFields, filters);
        return records.isEmpty() ? null : records.get(0);
    }
}
