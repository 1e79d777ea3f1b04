/*
 * Handles a tap on a row of the gesture list. It reads the gesture id stored as text in the row's
 * textViewGestureId view into MainActivity.selectedGestureId, logs the row position and opens the
 * function dialog, whose listener uses that id.
 */
package cn.torlevia.lovinggesture;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

class GestureItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    GestureItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            activity.selectedGestureId = Integer.parseInt(((TextView) view.findViewById(R.id.textViewGestureId)).getText().toString());
        } catch (NumberFormatException e) {
        }
        EasyTracker.getInstance(activity).send(MapBuilder.createEvent("listViewGesture", String.valueOf(position),
                "click", 1L).build());
        activity.showFunctionDialog();
    }
}
