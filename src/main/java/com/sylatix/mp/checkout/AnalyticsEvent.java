package com.sylatix.mp.checkout;

import java.util.HashMap;
import java.util.Map;

/**
 * A named analytics event with an optional parent event name and string values.
 */
final class AnalyticsEvent {
    final String name;
    final String parentEvent;
    final Map<String, String> values = new HashMap<>();

    AnalyticsEvent(String name, String parentEvent) {
        this.name = name;
        this.parentEvent = parentEvent;
    }

    void addValue(String key, String value) {
        values.put(key, value);
    }
}
