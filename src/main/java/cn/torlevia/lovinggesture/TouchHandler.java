/*
 * Turns raw touches on the floating ball into gestures and drags. onTouch runs a state machine
 * over TouchState, which it shares with LongPressHandler. A down starts a one-second long-press
 * timer and counts taps. A release while still DOWN either completes a double tap or waits 200 ms
 * for a second tap. A move past 20 pixels becomes a fling, or a drag of the ball after a long
 * press. Each recognized gesture is reported to the service, and its bound GestureFunction is
 * dispatched.
 */
package cn.torlevia.lovinggesture;

import static cn.torlevia.lovinggesture.TouchState.DOWN;
import static cn.torlevia.lovinggesture.TouchState.FLING;
import static cn.torlevia.lovinggesture.TouchState.LONG_DOWN;
import static cn.torlevia.lovinggesture.TouchState.MOVING;
import static cn.torlevia.lovinggesture.TouchState.UP;
import static cn.torlevia.lovinggesture.model.GestureType.DOUBLE_TAP;
import static cn.torlevia.lovinggesture.model.GestureType.FLING_TO_DOWN;
import static cn.torlevia.lovinggesture.model.GestureType.FLING_TO_LEFT;
import static cn.torlevia.lovinggesture.model.GestureType.FLING_TO_RIGHT;
import static cn.torlevia.lovinggesture.model.GestureType.FLING_TO_UP;
import static cn.torlevia.lovinggesture.model.GestureType.SINGLE_TAP;
import static java.lang.Math.abs;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import cn.torlevia.lovinggesture.model.GestureFunction;
import cn.torlevia.lovinggesture.views.GestureOverlayView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

class TouchHandler implements View.OnTouchListener {
    /**
     * Message codes for the posted timers; LongPressHandler switches on these values, so they only
     * need to differ from each other.
     */
    static final int MSG_LONG_PRESS = 65362;
    static final int MSG_DOUBLE_TAP_TIMEOUT = 65367;

    final FloatingBallService service;
    /**
     * Also written by LongPressHandler, which sets LONG_DOWN when the long-press timer fires.
     */
    TouchState gestureState;
    /**
     * Counts downs since the last reset. It is cleared on a double tap, on the tap timeout, on a
     * long press or on any move past the threshold.
     */
    int tapCount;
    private Handler handler;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, used as the origin for both the move
     * threshold and the fling direction.
     */
    private int downX;
    private int downY;

    TouchHandler(FloatingBallService service) {
        this.service = service;
        gestureState = UP;
        tapCount = 0;
        handler = new LongPressHandler(this);
    }

    final void handleSingleTap() {
        EasyTracker.getInstance(service).send(MapBuilder.createEvent("method", "onSingleTapUp", "gesture", 1L).build());
        service.notifyTouchEvent(SINGLE_TAP);
        service.dispatchFunction((GestureFunction) service.gestureFunctions.get(SINGLE_TAP));
    }

    /**
     * Picks the direction from the larger component of the displacement. For example, from
     * (100,100) to (160,130), dX=60 beats dY=30, giving FLING_TO_RIGHT. Equal magnitudes dispatch
     * nothing.
     */
    private void handleFling(int aX, int aY, int bX, int bY) {
        int dX = bX - aX;
        int dY = bY - aY;
        if (abs(dX) > abs(dY)) {
            if (dX > 0) {
                EasyTracker.getInstance(service).send(MapBuilder.createEvent("method", "onFling(left to right)", "gesture", 1L).build());
                service.notifyTouchEvent(FLING_TO_RIGHT);
                service.dispatchFunction((GestureFunction) service.gestureFunctions.get(FLING_TO_RIGHT));
            } else if (dX < 0) {
                EasyTracker.getInstance(service).send(MapBuilder.createEvent("method", "onFling(right to left)", "gesture", 1L).build());
                service.notifyTouchEvent(FLING_TO_LEFT);
                service.dispatchFunction((GestureFunction) service.gestureFunctions.get(FLING_TO_LEFT));
            }
        } else if (abs(dX) < abs(dY)) {
            if (dY > 0) {
                EasyTracker.getInstance(service).send(MapBuilder.createEvent("method", "onFling(up to down)", "gesture", 1L).build());
                service.notifyTouchEvent(FLING_TO_DOWN);
                service.dispatchFunction((GestureFunction) service.gestureFunctions.get(FLING_TO_DOWN));
            } else if (dY < 0) {
                EasyTracker.getInstance(service).send(MapBuilder.createEvent("method", "onFling(down to up)", "gesture", 1L).build());
                service.notifyTouchEvent(FLING_TO_UP);
                service.dispatchFunction((GestureFunction) service.gestureFunctions.get(FLING_TO_UP));
            }
        }
    }

    /**
     * Uses the same direction rule as handleFling to animate the overlay while the finger is still
     * moving. Views that are not a GestureOverlayView get nothing.
     */
    private void notifyViewFling(View v, int aX, int aY, int bX, int bY) {
        if (v instanceof GestureOverlayView) {
            GestureOverlayView view = (GestureOverlayView) v;
            int dX = bX - aX;
            int dY = bY - aY;
            if (abs(dX) > abs(dY)) {
                if (dX > 0) {
                    view.showFlingRight();
                } else if (dX < 0) {
                    view.showFlingLeft();
                }
            } else if (abs(dX) < abs(dY)) {
                if (dY > 0) {
                    view.showFlingDown();
                } else if (dY < 0) {
                    view.showFlingUp();
                }
            }
        }
    }

    private void handleDoubleTap() {
        EasyTracker.getInstance(service).send(MapBuilder.createEvent("method", "onDoubleTapUp", "gesture", 1L).build());
        service.notifyTouchEvent(DOUBLE_TAP);
        service.dispatchFunction((GestureFunction) service.gestureFunctions.get(DOUBLE_TAP));
    }

    void moveTo(MotionEvent event) {
        service.updateBallPosition(getCenteredX(event), getCenteredY(event));
    }


    int getCenteredY(MotionEvent event) {
        return (int) event.getRawY() + service.ballSize / 2;
    }

    /**
     * MirroredTouchHandler overrides this. It feeds both live drags and the saved end position.
     */
    int getCenteredX(MotionEvent event) {
        return (int) event.getRawX() - service.ballSize / 2;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();

                // A new down cancels a pending single-tap timeout, so a second tap within 200 ms
                // of the first release reaches ACTION_UP with tapCount 2.
                handler.removeMessages(MSG_DOUBLE_TAP_TIMEOUT);
                tapCount++;// count taps for double-tap detection
                gestureState = TouchState.DOWN;
                if (v instanceof GestureOverlayView) {
                    ((GestureOverlayView) v).onTouchDown();
                }
                // If no release or 20-pixel move cancels it within one second, LongPressHandler
                // switches the state to LONG_DOWN.
                handler.sendEmptyMessageDelayed(MSG_LONG_PRESS,
                        1000L);
                break;
            }
            case MotionEvent.ACTION_UP:
                handler.removeMessages(MSG_LONG_PRESS);
                if (v instanceof GestureOverlayView) {
                    ((GestureOverlayView) v).onTouchUp();
                }
                // Only a press that never moved past the threshold counts as a tap. A release from
                // LONG_DOWN matches no branch and triggers nothing.
                if (gestureState == DOWN) {
                    if (tapCount >= 2) {
                        tapCount = 0;
                        handleDoubleTap();
                    } else {
                        // The first tap waits here. If no new down arrives within 200 ms,
                        // LongPressHandler resets tapCount and runs the single tap.
                        handler.sendEmptyMessageDelayed(MSG_DOUBLE_TAP_TIMEOUT, 200L);
                    }
                } else if (gestureState == FLING) {
                    handleFling(downX, downY, (int) event.getRawX(), (int) event.getRawY());
                } else if (gestureState == MOVING) {
                    // The drag's end position is persisted through ballSettings.
                    service.ballSettings.savePosition(getCenteredX(event), getCenteredY(event));
                }
                gestureState = UP;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement under 20 pixels on both axes counts as jitter and leaves the state, the
                // long-press timer and the tap count untouched.
                if (abs(downX - (int) event.getRawX()) < 20
                        && abs(downY - (int) event.getRawY()) < 20) {
                    break;
                }
                handler.removeMessages(MSG_LONG_PRESS);
                tapCount = 0;
                // Once a long press has fired, moving drags the ball. Without it the move is a
                // fling, whose direction is decided at release from the down point.
                if (gestureState == LONG_DOWN
                        || gestureState == MOVING) {
                    moveTo(event);
                    gestureState = TouchState.MOVING;
                } else {
                    gestureState = FLING;
                    notifyViewFling(v, downX, downY, (int) event.getRawX(), (int) event.getRawY());
                }
                break;
        }
        // The view's own touch handling still runs, and its result is returned.
        return v.onTouchEvent(event);
    }
}
