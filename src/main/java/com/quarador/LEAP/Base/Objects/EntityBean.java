package com.quarador.LEAP.Base.Objects;

import com.quarador.LEAP.Base.IO.JSONSerializer;

import java.util.HashMap;
import java.util.Map;

/**
 * A dynamic bean: named fields in a map, so it reads and writes as a JSON object.
 */
public class EntityBean extends HashMap<String, Object> {

    public void set(String name, Object value) {
        put(name, value);
    }

    /**
     * The field as text: strings as they are, numbers and booleans as their plain text, other
     * objects as JSON. Null when the field is absent.
     */
    public String getString(String name) {
        Object value = get(name);
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return JSONSerializer.getInstance().Serialize(value);
    }

    public String getString(String name, String defaultValue) {
        String value = getString(name);
        return value == null ? defaultValue : value;
    }

    /**
     * The field as an int; defaultValue when it is absent or not a whole number.
     */
    public int getInt(String name, int defaultValue) {
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * The field as a nested bean. A nested JSON object read from text is turned into an EntityBean
     * once and stored back, so changes to the returned bean stay in this one.
     */
    public EntityBean getBean(String name) {
        Object value = get(name);
        if (value instanceof EntityBean) {
            return (EntityBean) value;
        }
        if (value instanceof Map) {
            EntityBean bean = new EntityBean();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                bean.put(String.valueOf(e.getKey()), e.getValue());
            }
            put(name, bean);
            return bean;
        }
        return null;
    }

    /**
     * The bean's field list.
     */
    public DataResult toResultSet() {
        ResultSetMetaData[] metaData = new ResultSetMetaData[size()];
        int i = 0;
        for (String name : keySet()) {
            metaData[i++] = new ResultSetMetaData(name);
        }
        return new DataResult(metaData);
    }
}
