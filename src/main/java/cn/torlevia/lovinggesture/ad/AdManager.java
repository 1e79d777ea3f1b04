/*
 * Configures the AdBuddiz SDK, starts ad caching, installs the analytics delegate and then
 * launches a ProbeThread that later shows an ad through an AdHandler.
 */
package cn.torlevia.lovinggesture.ad;

import android.app.Activity;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizLogLevel;

import java.lang.ref.WeakReference;

public class AdManager {
	
	/**
	 * ProbeThread's loop reads this flag from another thread, so it is volatile. Nothing resets
	 * it, so after stop() every later probe leaves its loop immediately.
	 */
	volatile boolean stopped = false;
	
	public void stop(){
		stopped = true;
	}
	
	public void showAd(final Activity activity){
		// The no-argument Handler binds to the calling thread's Looper. showAd must therefore run
		// on a thread that has a Looper, and the ad is shown on that thread.
		final AdHandler handler = new AdHandler(activity);
		
		AdBuddiz.setLogLevel(AdBuddizLogLevel.Info);
		AdBuddiz.setPublisherKey("YOUR_ADBUDDIZ_PUBLISHER_KEY");
		AdBuddiz.cacheAds(activity);
		
		final WeakReference activityRef = new WeakReference(activity);
		
		AdBuddiz.setDelegate(new AdListener(this, activityRef));
		
		Thread thread = new ProbeThread(this, activityRef, handler);
		thread.start();
	}
	
}
