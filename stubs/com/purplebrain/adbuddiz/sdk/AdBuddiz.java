/*
 * Stand-in for the AdBuddiz ad SDK, which no package registry serves. No network and no real ads:
 * caching for an activity makes an ad ready, and showing one puts up a plain placeholder dialog.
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

    public static void setLogLevel(AdBuddizLogLevel level) {
        logLevel = level;
    }

    public static void setPublisherKey(String key) {
        publisherKey = key;
    }

    /** Caches an ad for the activity, which makes one ready. */
    public static void cacheAds(Activity activity) {
        adReady = true;
        if (logLevel != null) {
            Log.i("AdBuddiz", "ad cached for " + publisherKey);
        }
    }

    /** Sets the delegate told of each ad event. */
    public static void setDelegate(AdBuddizDelegate adDelegate) {
        delegate = adDelegate;
    }

    public static boolean isReadyToShowAd(Activity activity) {
        return adReady;
    }

    /** Shows the ready ad as a placeholder dialog, or reports that none was ready. */
    public static void showAd(Activity activity) {
        if (!adReady) {
            if (delegate != null) {
                delegate.didFailToShowAd(AdBuddizError.NO_AD_READY);
            }
            return;
        }
        adReady = false;
        new AlertDialog.Builder(activity).setTitle("Ad").setMessage("Ad placeholder")
                .setPositiveButton(android.R.string.ok, null).show();
        if (delegate != null) {
            delegate.didShowAd();
        }
    }
}
