/*
 * Shows an AdBuddiz ad on this handler's thread when it receives the message code that ProbeThread
 * sends once an ad is ready.
 */
package cn.torlevia.lovinggesture.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import java.lang.ref.WeakReference;

class AdHandler extends Handler {
	
	 /**
	  * Held weakly so that a queued message does not keep a finished activity alive.
	  */
	 private final WeakReference activityRef;
	
	public AdHandler(Activity activity) {
		super();
		this.activityRef = new WeakReference(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
        case 65274:
        	Activity ac = (Activity) activityRef.get();
        	if(ac != null){
        		AdBuddiz.showAd(ac);
        	}
            break;
        }
	}
	
}
