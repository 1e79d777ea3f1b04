/*
 * Draws one filled circle whose colour and position come from a pressed flag and an x/y offset.
 * Every public method sets these and calls invalidate so that onDraw repaints. The fling methods
 * and onTouchUp all pass through shift, which replaces the offset rather than adding to it, so
 * flings never accumulate.
 */
package cn.torlevia.lovinggesture.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import cn.torlevia.lovinggesture.R;

/**
 * The ball: one solid circle of external_ball_size in a window that is larger by
 * ball_move_distance on each side. A press changes its colour; a fling shifts it by the move
 * distance that way; onTouchUp brings back the normal colour and the centre.
 */
public class GestureOverlayView extends View {
    static final int NORMAL_COLOR = Color.argb(0xCC, 0x33, 0x99, 0xFF);
    static final int PRESSED_COLOR = Color.argb(0xFF, 0xFF, 0x88, 0x00);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int ballSize;
    private final int moveDistance;
    private boolean pressed;
    private int offsetX;
    private int offsetY;

    public GestureOverlayView(Context context) {
        super(context);
        ballSize = getResources().getDimensionPixelSize(R.dimen.external_ball_size);
        moveDistance = getResources().getDimensionPixelSize(R.dimen.ball_move_distance);
    }

    public void onTouchDown() {
        pressed = true;
        invalidate();
    }

    /**
     * Resets the position as well as the colour, so a fling made while pressed keeps the pressed
     * colour until this call.
     */
    public void onTouchUp() {
        pressed = false;
        shift(0, 0);
    }

    public void showFlingUp() {
        shift(0, -moveDistance);
    }

    public void showFlingDown() {
        shift(0, moveDistance);
    }

    public void showFlingLeft() {
        shift(-moveDistance, 0);
    }

    public void showFlingRight() {
        shift(moveDistance, 0);
    }

    private void shift(int x, int y) {
        offsetX = x;
        offsetY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(pressed ? PRESSED_COLOR : NORMAL_COLOR);
        // The service's windows are ballSize plus twice moveDistance, say 60 + 2 × 10 = 80 px. In
        // such a window the centre is 40 at rest and 50 after showFlingRight, so the circle's
        // right edge then reaches exactly 80.
        canvas.drawCircle(getWidth() / 2f + offsetX, getHeight() / 2f + offsetY, ballSize / 2f, paint);
    }
}
