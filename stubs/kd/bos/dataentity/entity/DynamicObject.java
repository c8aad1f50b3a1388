/*
 * Stand-in for the host platform's data entity, which cannot be had here: a record of named
 * values with the getters the helper calls. An absent or null value reads as null, 0 or false.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object get(String name) {
        return values.get(name);
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = values.get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public boolean getBoolean(String name) {
        Object value = values.get(name);
        return value != null && Boolean.parseBoolean(value.toString());
    }

    /**
     * An entry that was never set reads as an empty collection, as a declared entry does.
     */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = values.get(name);
        return value == null ? new DynamicObjectCollection() : (DynamicObjectCollection) value;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
