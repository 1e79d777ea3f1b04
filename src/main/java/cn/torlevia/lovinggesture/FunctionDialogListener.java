/*
 * Applies the function the user picks in the function dialog. It logs an analytics event, binds
 * the chosen function to the gesture currently selected in MainActivity, and refreshes the
 * activity's function list. It then broadcasts ACTION_RELOAD_GESTURE_FUNCTION so ReloadReceiver
 * makes the service reload its bindings.
 */
package cn.torlevia.lovinggesture;

import android.content.DialogInterface;
import android.content.Intent;

import cn.torlevia.lovinggesture.model.GestureFunction;
import cn.torlevia.lovinggesture.model.GestureType;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

class FunctionDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    FunctionDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EasyTracker.getInstance(activity).send(MapBuilder.createEvent("function_dialog", String.valueOf(which),
                "click", 1L).build());
        // which is an index into functionLabelIds, so the dialog items must be listed in the same
        // order.
        int stringId = MainActivity.functionLabelIds[which];
        // GestureItemClickListener sets selectedGestureId before this dialog opens. An id that
        // GestureType does not recognize maps to SINGLE_TAP.
        activity.ballSettings.setGestureFunction(GestureType.fromStringResId(activity.selectedGestureId),
                GestureFunction.fromStringResId(stringId));
        activity.populateFunctionList();
        Intent intent = new Intent("ACTION_RELOAD_GESTURE_FUNCTION");
        activity.sendBroadcast(intent);
    }
}
