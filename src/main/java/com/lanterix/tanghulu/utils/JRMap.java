/*
 * A PathMap whose float lookup defaults to zero, and which can be built from another PathMap's
 * entries.
 */
package com.lanterix.tanghulu.utils;

import com.bririvo.util.PathMap;

import java.util.Map;

public class JRMap extends PathMap {

    @Override
    public Float getFloat(String key) {
        // A missing or null value yields 0f instead of null; the typed lookup runs twice when a
        // value is present.
        return get(key, Float.class) !=null ? get(key, Float.class):0f;
    }

    public JRMap() {
        super();
    }

    public JRMap(PathMap pathMap) {
        super();
        // A null source gives an empty map; otherwise each key and value is put into this map.
        if (pathMap != null) {
            for (Map.Entry<String, Object> entry : pathMap.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }
}
