/*
 * Stand-in for the host platform's query service: reads an in-memory store of records kept by
 * entity name. store and clearStore fill and empty it for the example and the tests.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    private static final Map<String, List<DynamicObject>> STORE = new HashMap<>();

    public static void store(String entityName, DynamicObject record) {
        STORE.computeIfAbsent(entityName, name -> new ArrayList<>()).add(record);
    }

    public static void clearStore() {
        STORE.clear();
    }

    /**
     * Returns the records that pass every filter, each holding just the selected fields; empty
     * names in the comma-separated select list are skipped.
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject record : STORE.getOrDefault(entityName, Collections.emptyList())) {
            boolean passes = true;
            for (QFilter filter : filters) {
                passes = passes && filter.test(record);
            }
            if (passes) {
                DynamicObject selected = new DynamicObject();
                for (String field : selectFields.split(",")) {
                    String name = field.trim();
                    if (!name.isEmpty()) {
                        selected.set(name, record.get(name));
                    }
                }
                result.add(selected);
            }
        }
        return result;
    }
}
