/*
 * Stand-in for Google Analytics v3's MapBuilder, which no package registry serves: it builds the
 * map of one hit from the values given, for EasyTracker.send.
 */
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> map = new LinkedHashMap<String, String>();

    /**
     * Keys here are readable names such as hitType, whereas Google Analytics v3 uses Fields keys
     * such as &t.
     */
    private MapBuilder set(String key, Object value) {
        map.put(key, value == null ? null : String.valueOf(value));
        return this;
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().set("hitType", "event").set("eventCategory", category)
                .set("eventAction", action).set("eventLabel", label).set("eventValue", value);
    }

    public static MapBuilder createException(String description, Boolean fatal) {
        return new MapBuilder().set("hitType", "exception").set("exDescription", description)
                .set("exFatal", fatal);
    }

    public Map<String, String> build() {
        return new LinkedHashMap<String, String>(map);
    }
}
