/*
 * Checks with Robolectric that settings reach a running FloatingBallService, both through the
 * settings screen and through direct onPreferenceChanged calls. JUnit builds a new instance for
 * each test method, so each test gets its own started service from the field initializer, and
 * stop() destroys it afterwards. click finds a preference's row in the screen's ListView and
 * clicks it. enterStrength builds on click to open the strength dialog, type text and press OK.
 * Both then drain the main looper, so posted work has run before the assertions.
 */
package cn.torlevia.lovinggesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceController<FloatingBallService> service = FloatingBallServiceTest.startService();

    @After
    public void stop() {
        service.destroy();
    }

    /** Clicks a preference's row on the screen, as a user does. */
    private static void click(SettingsActivity activity, String key) {
        ListView list = activity.getListView();
        Preference preference = activity.findPreference(key);
        // Rows are matched by identity against the Preference found by key; a key with no row in
        // the list clicks nothing and raises no error here.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                // getView builds a fresh row view to pass as the clicked view; position and id are
                // both i.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void enterStrength(SettingsActivity activity, String text) {
        click(activity, "pref_vibrate_strength");
        EditTextPreference strength = (EditTextPreference) activity.findPreference("pref_vibrate_strength");
        strength.getEditText().setText(text);
        ((AlertDialog) strength.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsChangesReachTheRunningService() throws Exception {
        MainActivity main = GestureListTest.launch().get();
        main.onOptionsItemSelected(GestureListTest.optionsMenu(main).findItem(R.id.action_setting));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Resolving the intent sent from the menu requires a declared activity to answer it; if
        // none does, resolveActivity gives null and the test fails here.
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent.setClassName(app, name))
                .setup().get();

        // Toggling the same checkbox twice expects a second ball to appear and then go again: 2
        // balls, then 1.
        click(activity, "pref_double_ball");
        assertEquals(2, FloatingBallServiceTest.balls().size());
        click(activity, "pref_double_ball");
        assertEquals(1, FloatingBallServiceTest.balls().size());

        enterStrength(activity, "80");
        // getInt would throw ClassCastException if the dialog's text were kept as a String, so
        // this requires the entry to be stored as an int.
        assertEquals(80, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_vibrate_strength", 0));
        click(activity, "pref_single_tap_sound");
        // Reading with default true and expecting false shows the click turned the sound off
        // rather than leaving the key unset.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_single_tap_sound", true));

        // A single tap on the first ball then expects a vibration at the new strength 80 and no
        // ring.
        FloatingBallServiceTest.tap(FloatingBallServiceTest.balls().get(0));
        assertEquals(80, FloatingBallServiceTest.vibrated());
        assertFalse(FloatingBallServiceTest.ringPlayed());

        // Text that is not a whole number keeps the stored strength.
        enterStrength(activity, "8x");
        assertEquals(80, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_vibrate_strength", 0));
    }

    @Test
    public void preferenceChangeRules() throws Exception {
        FloatingBallService running = service.get();
        // The strength key holds "vibrate" but is matched exactly first.
        running.onPreferenceChanged("pref_vibrate_strength", "15");
        running.onPreferenceChanged("pref_vibrate_strength", "fast");
        running.onPreferenceChanged("pref_double_tap_sound", "false");
        FloatingBallServiceTest.tap(FloatingBallServiceTest.balls().get(0));
        assertEquals(15, FloatingBallServiceTest.vibrated());
        assertTrue(FloatingBallServiceTest.ringPlayed());

        // With single-tap vibration set to "no", the tap below is expected to leave vibrated() at
        // the earlier 15 rather than report the new 70.
        running.onPreferenceChanged("pref_single_tap_vibrate", "no");
        running.onPreferenceChanged("pref_vibrate_strength", "70");
        FloatingBallServiceTest.tap(FloatingBallServiceTest.balls().get(0));
        assertEquals(15, FloatingBallServiceTest.vibrated());
    }
}
