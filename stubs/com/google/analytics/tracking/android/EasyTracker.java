/*
 * Stand-in for Google Analytics v3's EasyTracker, which no package registry serves. It holds only
 * the members this app calls and sends nothing over the network: each hit is written to
 * android.util.Log under the tag "EasyTracker".
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {
    static final String TAG = "EasyTracker";

    private static EasyTracker instance;

    /**
     * Here the context is ignored; Google Analytics v3 uses it to read the app's analytics
     * resources.
     */
    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, "send " + hit);
    }

    public void activityStart(Activity activity) {
        Log.i(TAG, "activityStart " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        Log.i(TAG, "activityStop " + activity.getClass().getName());
    }
}
