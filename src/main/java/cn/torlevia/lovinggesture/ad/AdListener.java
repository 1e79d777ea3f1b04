/*
 * Forwards each AdBuddiz lifecycle callback to Google Analytics as an event with category
 * "method", the callback's name as action, label "ad" and value 1. If the activity has already
 * been collected, the callback sends nothing.
 */
package cn.torlevia.lovinggesture.ad;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.purplebrain.adbuddiz.sdk.AdBuddizDelegate;
import com.purplebrain.adbuddiz.sdk.AdBuddizError;

import java.lang.ref.WeakReference;

class AdListener implements AdBuddizDelegate{
	
	final AdManager manager;
	
	/**
	 * AdManager passes the same weak reference to ProbeThread, so this delegate, once handed to
	 * the SDK, does not keep the activity in memory.
	 */
	private final WeakReference activityRef;

	AdListener(AdManager manager, WeakReference activityRef) {
		super();
		this.manager = manager;
		this.activityRef = activityRef;
	}

	@Override
	public void didShowAd() {
		Activity ac = (Activity) activityRef.get();
		if(ac != null){
			EasyTracker.getInstance(ac).send(MapBuilder.createEvent("method","didShowAd","ad",1L).build());
		}
	}

	@Override
	public void didFailToShowAd(AdBuddizError error) {
		Activity ac = (Activity) activityRef.get();
		if(ac != null){
			EasyTracker.getInstance(ac).send(MapBuilder.createEvent("method","didFailToShowAd","ad",1L).build());
		}
	}

	@Override
	public void didHideAd() {
		Activity ac = (Activity) activityRef.get();
		if(ac != null){
			EasyTracker.getInstance(ac).send(MapBuilder.createEvent("method","didHideAd","ad",1L).build());
		}
	}

	@Override
	public void didClick() {
		Activity ac = (Activity) activityRef.get();
		if(ac != null){
			EasyTracker.getInstance(ac).send(MapBuilder.createEvent("method","didClick","ad",1L).build());
		}
	}

	@Override
	public void didCacheAd() {
		Activity ac = (Activity) activityRef.get();
		if(ac != null){
			EasyTracker.getInstance(ac).send(MapBuilder.createEvent("method","didCacheAd","ad",1L).build());
		}
	}
	
}
