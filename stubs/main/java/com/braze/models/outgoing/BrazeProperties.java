/*
 * Stand-in for the Braze SDK's event properties (com.braze.models.outgoing), not the real library:
 * the properties in the order they were added, written as JSON in the log.
 */
package com.braze.models.outgoing;

import java.util.LinkedHashMap;
import java.util.Map;

public class BrazeProperties {
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public BrazeProperties addProperty(String key, Object value) {
        properties.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            if (text.length() > 1) {
                text.append(',');
            }
            text.append('"').append(entry.getKey()).append("\":");
            Object value = entry.getValue();
            text.append(value instanceof String ? "\"" + value + "\"" : String.valueOf(value));
        }
        return text.append('}').toString();
    }
}
