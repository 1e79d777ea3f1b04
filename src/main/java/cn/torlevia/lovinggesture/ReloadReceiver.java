/*
 * Lets broadcasts change the running FloatingBallService. ACTION_RELOAD_GESTURE_FUNCTION, sent by
 * FunctionDialogListener after a rebinding, makes the service reload its gesture bindings.
 * ACTION_RELOAD_SETTING carries a changed preference key and value as char-sequence extras and
 * forwards them to onPreferenceChanged. Each handled action logs an analytics event, and any other
 * action is ignored.
 */
package cn.torlevia.lovinggesture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

class ReloadReceiver extends BroadcastReceiver {
    final FloatingBallService service;

    ReloadReceiver(FloatingBallService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("ACTION_RELOAD_GESTURE_FUNCTION".equals(action)) {
            EasyTracker.getInstance(service).send(MapBuilder.createEvent(
                    "receiver", "reload_gesture",
                    "receiver", 1L).build());
            service.loadGestureBindings();
        } else if ("ACTION_RELOAD_SETTING".equals(action)) {
            EasyTracker.getInstance(service).send(MapBuilder.createEvent(
                    "receiver", "reload_setting",
                    "receiver", 1L).build());
            // Senders must include both extras, because toString is called on each of them with no
            // null check.
            String updatedKey = intent.getCharSequenceExtra("updated_shared_key").toString();
            String updatedValue = intent.getCharSequenceExtra("updated_shared_value").toString();
            service.onPreferenceChanged(updatedKey, updatedValue);
        }
    }
}
