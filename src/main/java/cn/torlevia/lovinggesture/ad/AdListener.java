package cn.torlevia.lovinggesture.ad;

import android.app.Activity;

import com.a.a.a.a.au;
import com.a.a.a.a.p;
import com.purplebrain.adbuddiz.sdk.AdBuddizDelegate;
import com.purplebrain.adbuddiz.sdk.AdBuddizError;

import java.lang.ref.WeakReference;

/**
 * Holds the activity weakly; once it has been collected, every callback returns without recording
 * anything.
 */
class AdListener implements AdBuddizDelegate{
	
	final AdManager manager;
	
	private final WeakReference activityRef;

	AdListener(AdManager manager, WeakReference activityRef) {
		super();
		this.manager = manager;
		this.activityRef = activityRef;
	}

	/**
	 * Each callback tags its event with its own "method" name and a count of 1.
	 */
	@Override
	public void a() {
		Activity ac = (Activity) activityRef.get();
		if(ac != null){
			p.a(ac).a(au.a("method","didShowAd","ad",1L).a());
		}
	}

	@Override
	public void a(AdBuddizError error) {
		Activity ac = (Activity) activityRef.get();
		if(ac != null){
			p.a(ac).a(au.a("method","didFailToShowAd","ad",1L).a());
		}
	}

	@Override
	public void b() {
		Activity ac = (Activity) activityRef.get();
		if(ac != null){
			p.a(ac).a(au.a("method","didHideAd","ad",1L).a());
		}
	}

	@Override
	public void c() {
		Activity ac = (Activity) activityRef.get();
		if(ac != null){
			p.a(ac).a(au.a("method","didClick","ad",1L).a());
		}
	}

	@Override
	public void d() {
		Activity ac = (Activity) activityRef.get();
		if(ac != null){
			p.a(ac).a(au.a("method","didCacheAd","ad",1L).a());
		}
	}
	
}
