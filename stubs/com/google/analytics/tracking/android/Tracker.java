/*
 * STAND-IN for Google Analytics SDK v3 (libGoogleAnalyticsServices), which no registry serves.
 * There is no analytics service here: a tracker keeps its fields and the hits sent, in memory.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> mFields = new HashMap<String, String>();
    final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();

    public void set(String key, String value) {
        mFields.put(key, value);
    }

    public String get(String key) {
        return mFields.get(key);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(mFields);
        hit.putAll(params);
        sent.add(hit);
    }
}
