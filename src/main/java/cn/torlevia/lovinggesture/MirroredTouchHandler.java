package cn.torlevia.lovinggesture;

import android.view.MotionEvent;

/**
 * Measures x from the right edge: rawX 100, width 1080, ballSize 80 gives 940.
 */
class MirroredTouchHandler extends TouchHandler {
    final FloatingBallService service2;
    MirroredTouchHandler(FloatingBallService service) {
        super(service);
        service2 = service;
    }

    @Override
    int getCenteredX(MotionEvent event) {
        return service2.getScreenWidth() - (int) event.getRawX() - service2.ballSize / 2;
    }
}
