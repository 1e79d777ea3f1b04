/*
 * Returns a new GestureOverlayView on each call, so every ball window gets its own view.
 */
package cn.torlevia.lovinggesture.views;

import android.content.Context;
import android.view.View;

public class BallViewCreator implements BallViewFactory {
    @Override
    public View createView(Context context) {
        return new GestureOverlayView(context);
    }
}
