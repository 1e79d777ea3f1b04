/*
 * Stand-in for the AdBuddiz ad SDK, which no package registry serves; its methods are named a, b
 * and c as the app calls them. No network and no real ads: caching for an activity makes an ad
 * ready, and showing one puts up a plain placeholder dialog.
 */
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

public final class AdBuddiz {
    private static AdBuddizLogLevel logLevel;
    private static String publisherKey;
    private static AdBuddizDelegate delegate;
    private static volatile boolean adReady;

    private AdBuddiz() {
    }

    /** Sets the log level. */
    public static void a(AdBuddizLogLevel level) {
        logLevel = level;
    }

    /** Sets the publisher key. */
    public static void a(String key) {
        publisherKey = key;
    }

    /** Caches an ad for the activity, which makes one ready. */
    public static void a(Activity activity) {
        adReady = true;
        if (logLevel != null) {
            Log.i("AdBuddiz", "ad cached for " + publisherKey);
        }
    }

    /** Sets the delegate told of each ad event. */
    public static void a(AdBuddizDelegate adDelegate) {
        delegate = adDelegate;
    }

    /** Whether an ad is ready to show. */
    public static boolean b(Activity activity) {
        return adReady;
    }

    /** Shows the ready ad as a placeholder dialog, or reports that none was ready. */
    public static void c(Activity activity) {
        if (!adReady) {
            if (delegate != null) {
                delegate.a(AdBuddizError.NO_AD_READY);
            }
            return;
        }
        adReady = false;
        new AlertDialog.Builder(activity).setTitle("Ad").setMessage("Ad placeholder")
                .setPositiveButton(android.R.string.ok, null).show();
        if (delegate != null) {
            delegate.a();
        }
    }
}
