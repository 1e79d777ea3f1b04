/*
 * Checks with Robolectric how the ad code behaves when MainActivity starts it and when an ad is
 * ready, reading analytics hits from the EasyTracker log tag.
 */
package cn.torlevia.lovinggesture.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.torlevia.lovinggesture.MainActivity;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

    /**
     * EasyTracker logs each hit as "send" plus the map's text, so createException("x",
     * false).build() appears as send {hitType=exception, exDescription=x, exFatal=false} and
     * matches on hitType=exception.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("EasyTracker").stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void unreachableSwitchLeavesAdsOff() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits up to 30 seconds for each live ProbeThread, so the test neither hangs on a stuck
        // probe nor asserts before it ends; threads already finished are not listed and need no
        // wait.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof ProbeThread) {
                thread.join(30000);
            }
        }
        // Idling runs whatever the probe posted back to the main thread before the log and dialog
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("hitType=exception"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void readyAdIsShownOnTheMainThreadAndReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager manager = new AdManager();
        AdBuddiz.cacheAds(activity);
        AdBuddiz.setDelegate(new AdListener(manager, new WeakReference(activity)));
        new AdHandler(activity).sendEmptyMessage(65274);
        // No dialog yet shows the message is acted on only when the main looper runs it, not
        // inside sendEmptyMessage.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ad", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertTrue(logged("eventAction=didShowAd"));
    }
}
