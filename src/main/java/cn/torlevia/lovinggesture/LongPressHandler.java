/*
 * Runs the delayed messages that TouchHandler posts, writing to its shared state. MSG_LONG_PRESS
 * fires one second after a down that was neither released nor moved 20 pixels. It marks LONG_DOWN,
 * clears tapCount and vibrates. MSG_DOUBLE_TAP_TIMEOUT means no second tap followed, so the single
 * tap runs.
 */
package cn.torlevia.lovinggesture;

import static cn.torlevia.lovinggesture.TouchHandler.MSG_DOUBLE_TAP_TIMEOUT;
import static cn.torlevia.lovinggesture.TouchHandler.MSG_LONG_PRESS;
import static cn.torlevia.lovinggesture.TouchState.LONG_DOWN;

import android.os.Handler;
import android.os.Message;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

class LongPressHandler extends Handler {
    final TouchHandler owner;

    LongPressHandler(TouchHandler owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_LONG_PRESS) {
            owner.gestureState = LONG_DOWN;
            EasyTracker.getInstance(owner.service).send(MapBuilder.createEvent("gesture", "long_down",
                    "gesture", 1L).build());
            owner.tapCount = 0;
            owner.service.vibrateShort();
        } else if (msg.what == MSG_DOUBLE_TAP_TIMEOUT) {
            owner.tapCount = 0;
            owner.handleSingleTap();
        }
    }
}
