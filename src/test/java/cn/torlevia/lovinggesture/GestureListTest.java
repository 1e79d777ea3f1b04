/*
 * Tests MainActivity as launched from the launcher. Its list must show each gesture with its bound
 * function, and launching must start the ball service. Choosing a function for a row must save it
 * and reach a service that is already running. The menu must open settings, show about and exit,
 * and label ids must map back to enum values. The ball service is started and touched through
 * FloatingBallServiceTest's helpers.
 */
package cn.torlevia.lovinggesture;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.torlevia.lovinggesture.ad.BallPositionStore;
import cn.torlevia.lovinggesture.model.GestureFunction;
import cn.torlevia.lovinggesture.model.GestureType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GestureListTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Launches the activity that the manifest's launcher intent resolves to. */
    static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolving the launcher intent, rather than building MainActivity directly, fails the
        // test if the manifest's launcher entry changes; setup then runs the activity through
        // resume.
        String name = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        assertEquals(MainActivity.class.getName(), name);
        return Robolectric.buildActivity(MainActivity.class, launcher.setClassName(app, name)).setup();
    }

    static Menu optionsMenu(MainActivity activity) {
        // The PopupMenu only supplies a real Menu for the options resource, so
        // onOptionsItemSelected receives items with the real ids.
        PopupMenu popup = new PopupMenu(activity, activity.findViewById(R.id.listViewBallFunction));
        activity.getMenuInflater().inflate(R.menu.loving_gesture, popup.getMenu());
        return popup.getMenu();
    }

    private static List<String> rows(MainActivity activity) {
        ListView list = activity.findViewById(R.id.listViewBallFunction);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView asks the adapter for a new row each time; each row reads as the
            // gesture label, an arrow, then the function label.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.textViewGesture)).getText() + " -> "
                    + ((TextView) row.findViewById(R.id.textViewFunction)).getText());
        }
        return rows;
    }

    @Test
    public void listShowsSixGesturesWithBoundFunctionsAndStartsService() {
        new BallPositionStore(app).setGestureFunction(GestureType.DOUBLE_TAP, GestureFunction.HOME);
        MainActivity activity = launch().get();
        // Only double tap is bound, so every other row shows the label for no function; these are
        // the default English strings.
        assertEquals(List.of("Single tap -> No function", "Double tap -> Home", "Fling up -> No function",
                "Fling down -> No function", "Fling left -> No function", "Fling right -> No function"), rows(activity));
        // Launching alone must start the service.
        assertEquals(FloatingBallService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void rebindingARowReachesTheRunningService() {
        // Started before the activity so that a running service is there to receive the rebinding.
        ServiceController<FloatingBallService> service = FloatingBallServiceTest.startService();
        MainActivity activity = launch().get();
        ListView list = activity.findViewById(R.id.listViewBallFunction);

        // Position 2 is Fling up, the third row.
        list.performItemClick(list.getChildAt(2), 2, 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Function for[Fling up]", shadowOf(dialog).getTitle().toString());
        assertEquals(7, dialog.getListView().getCount());
        // Item 1 of the seven choices is Back, as the checks below show.
        shadowOf(dialog).clickOnItem(1);
        // Lets the dialog's click handling and the resulting broadcast run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(GestureFunction.BACK, new BallPositionStore(app).getGestureFunction(GestureType.FLING_TO_UP));
        assertEquals("Fling up -> Back", rows(activity).get(2));
        assertEquals("Single tap -> No function", rows(activity).get(0));
        // The service's own map changed without a restart, so the broadcast reached it.
        assertEquals(GestureFunction.BACK, service.get().gestureFunctions.get(GestureType.FLING_TO_UP));

        View ball = FloatingBallServiceTest.balls().get(0);
        FloatingBallServiceTest.touch(ball, MotionEvent.ACTION_DOWN, 100, 100);
        // A 60 px move up is a fling up, now bound to BACK; it runs on the up with no idle needed.
        FloatingBallServiceTest.touch(ball, MotionEvent.ACTION_MOVE, 100, 40);
        FloatingBallServiceTest.touch(ball, MotionEvent.ACTION_UP, 100, 40);
        assertEquals(List.of(GLOBAL_ACTION_BACK), shadowOf(service.get()).getGlobalActionsPerformed());
        // Destroyed here because this class has no @After.
        service.destroy();
    }

    @Test
    public void menuOpensSettingsShowsAboutAndExits() {
        MainActivity activity = launch().get();
        Menu menu = optionsMenu(activity);

        activity.onOptionsItemSelected(menu.findItem(R.id.action_setting));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("cn.torlevia.lovinggesture.setting", settings.getAction());
        // The settings intent carries only an action, so resolving it checks that the manifest
        // maps that action to SettingsActivity.
        assertEquals(SettingsActivity.class.getName(),
                app.getPackageManager().resolveActivity(settings, 0).activityInfo.name);
        // The menu choice must also be logged under the EasyTracker tag with category menu and
        // action setting.
        assertTrue(ShadowLog.getLogsForTag("EasyTracker").stream()
                .anyMatch(log -> log.msg.contains("eventCategory=menu, eventAction=setting")));

        activity.onOptionsItemSelected(menu.findItem(R.id.action_about));
        assertEquals(app.getString(R.string.about_dialog_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        activity.onOptionsItemSelected(menu.findItem(R.id.action_exit));
        // Exit ends with the activity finishing; whether the service stops is not checked here.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void labelIdsMapToTypesAndFunctionsAndUnknownIdsFallBack() {
        assertEquals(GestureType.FLING_TO_LEFT, GestureType.fromStringResId(R.string.gesture_fling_to_left));
        // An id that is no gesture label falls back to SINGLE_TAP; here it is the label of the
        // Back function.
        assertEquals(GestureType.SINGLE_TAP, GestureType.fromStringResId(R.string.function_back));
        assertEquals(GestureFunction.OPEN_QUICK_SETTING, GestureFunction.fromStringResId(R.string.function_open_quick_setting));
        // For functions the fallback is NULL, here for a gesture label.
        assertEquals(GestureFunction.NULL, GestureFunction.fromStringResId(R.string.gesture_double_tap));
        // Every function label in MainActivity's list must map to a non-NULL function, except
        // function_null itself, which keeps the list and the enum in step.
        for (int i = 0; i < MainActivity.functionLabelIds.length; i++) {
            assertEquals(MainActivity.functionLabelIds[i] == R.string.function_null,
                    GestureFunction.fromStringResId(MainActivity.functionLabelIds[i]) == GestureFunction.NULL);
        }
    }
}
