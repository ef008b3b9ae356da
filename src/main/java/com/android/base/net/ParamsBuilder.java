package com.android.base.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the query, form or header map of a request. A null value is left out, since it cannot be sent.
 */
public class ParamsBuilder {
    private final Map<String, Object> params = new LinkedHashMap<>();

    public static ParamsBuilder create() {
        return new ParamsBuilder();
    }

    /**
     * Putting a key again keeps its first position but takes the last value.
     */
    public ParamsBuilder put(String key, Object value) {
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    public Map<String, Object> build() {
        // Returns the live map, not a copy, so later puts change it. Insertion order is kept.
        return params;
    }
}
