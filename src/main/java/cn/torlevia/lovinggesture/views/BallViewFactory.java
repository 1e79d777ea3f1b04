/*
 * Callers depend only on this method and a Context, not on which view class is built.
 */
package cn.torlevia.lovinggesture.views;

import android.content.Context;
import android.view.View;

/**
 * Creates the view shown in each floating ball window.
 */
public interface BallViewFactory {
    View createView(Context context);
}
