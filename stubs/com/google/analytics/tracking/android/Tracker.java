// Plain stand-in for Google Analytics v3 (not the library): a hit is written to android.util.Log
// (tag "GAv3") instead of being sent.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Logs the hit's fields, sorted by key, e.g. "UA-1 {&ea=read, &ec=android, &t=event}". */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null) {
                    hit.put(e.getKey(), e.getValue());
                }
            }
        }
        Log.i("GAv3", trackingId + " " + hit);
    }
}
