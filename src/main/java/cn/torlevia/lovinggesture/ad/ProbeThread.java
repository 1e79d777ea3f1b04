/*
 * Decides on a background thread whether to show an ad. It first reads a remote switch over HTTP,
 * then polls the AdBuddiz SDK until an ad is ready, and then posts to AdHandler so that the ad is
 * shown on the handler's thread rather than this one. AdManager's stopped flag and the weak
 * activity reference can both end the polling early.
 */
package cn.torlevia.lovinggesture.ad;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

class ProbeThread extends Thread {

	final AdManager manager;
	
	private final WeakReference activityRef;
	
	private final AdHandler handler;

	ProbeThread(AdManager manager, WeakReference activityRef, AdHandler handler) {
		super();
		this.manager = manager;
		this.activityRef = activityRef;
		this.handler = handler;
	}

	@Override
	public void run() {
		
		// This check blocks the thread for up to about 10 seconds to connect and 10 more to read.
		// If the activity has already been collected, the check is skipped and ads count as
		// disabled.
		if(isEnabled((Activity)(activityRef.get()))){
		
			// poll until the ad is ready, at most 100 times
			int i = 0;
			while(!manager.stopped){
				Activity ac = (Activity) activityRef.get();
				if(ac == null){
					return;
				}
				// The counter is tested before the readiness check, so at most 100 checks run, 2
				// seconds apart, which is about 200 seconds in all.
				if(i++ >= 100){
					return;
				} else if(AdBuddiz.isReadyToShowAd(ac)){
					System.out.println("ready");
					// Only the message code is sent, and AdHandler reads the activity from its own
					// weak reference.
					handler.sendEmptyMessage(65274);
					return;
				} else {
					System.out.println("not ready");
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e){
				}
			}
		
		} else {
			System.out.println("no ad");
		}
	}
	
	// remote switch: ads are enabled only when the first line reads "1"
	private boolean isEnabled(Activity activity) {
		boolean isEnabled = false;
		if(activity == null) return false;
		
		HttpURLConnection con = null;
		BufferedReader reader = null;
		try {
		    URL url = new URL("http://app.example/sw.txt");
		    con = (HttpURLConnection) url.openConnection();
		    con.setConnectTimeout(10000);
		    con.setReadTimeout(10000);

		    InputStream in = con.getInputStream();
		    reader = new BufferedReader(new InputStreamReader(in,Charset.forName("utf-8")));

		    // An empty body makes readLine return null, which is not equal to "1", so the switch
		    // stays off.
		    String line = reader.readLine();
		    System.out.println(line);
		    isEnabled = "1".equals(line);
		} catch (Throwable e) {
			EasyTracker.getInstance(activity).send(MapBuilder.createException(e.getMessage(), false).build());
		} finally {
		    if (reader != null) {
		        try {
		            reader.close();
		        } catch (IOException e) {
		        	EasyTracker.getInstance(activity).send(MapBuilder.createException(e.getMessage(), false).build());
		        }
		    }
		    if (con != null) {
		        con.disconnect();
		    }
		}
		return isEnabled;
	}

}
