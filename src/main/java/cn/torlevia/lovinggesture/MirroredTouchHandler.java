/*
 * Measures the horizontal touch position from the screen's right edge instead of the left, both
 * for ball placement and for saved positions.
 */
package cn.torlevia.lovinggesture;

import android.view.MotionEvent;

class MirroredTouchHandler extends TouchHandler {
    MirroredTouchHandler(FloatingBallService service) {
        super(service);
    }

    @Override
    int getCenteredX(MotionEvent event) {
        return service.getScreenWidth() - (int) event.getRawX() - service.ballSize / 2;
    }
}
