/*
 * Builds the screen from R.xml.settings, then hooks itself to every leaf preference so that
 * onPreferenceChange sees every edit. Most values are left for the framework to save and are only
 * forwarded as strings. The vibrate strength is instead parsed to an int, saved directly and
 * forwarded in its parsed form.
 */
package cn.torlevia.lovinggesture;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;

import cn.torlevia.lovinggesture.ad.NumberParser;

/**
 * Settings screen, opened by the action cn.torlevia.lovinggesture.setting. Each change is stored
 * in the default SharedPreferences, which FloatingBallService reads, and broadcast as
 * ACTION_RELOAD_SETTING so the running service applies it at once.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    private static final String KEY_VIBRATE_STRENGTH = "pref_vibrate_strength";
    // The same default that FloatingBallService.loadPreferences reads with.
    private static final int DEFAULT_VIBRATE_STRENGTH = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findPreference and listenTo: until the XML is loaded the screen is
        // empty, and the setText call below would fail on null.
        addPreferencesFromResource(R.xml.settings);
        // The strength is stored as an int, because the service reads it with getInt.
        ((EditTextPreference) findPreference(KEY_VIBRATE_STRENGTH)).setText(String.valueOf(
                PreferenceManager.getDefaultSharedPreferences(this).getInt(KEY_VIBRATE_STRENGTH, DEFAULT_VIBRATE_STRENGTH)));
        listenTo(getPreferenceScreen());
    }

    /**
     * Recurses into categories and nested screens, so only leaf preferences get the listener and a
     * group never receives it itself.
     */
    private void listenTo(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                listenTo((PreferenceGroup) preference);
            } else {
                preference.setOnPreferenceChangeListener(this);
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String value = String.valueOf(newValue);
        boolean storeAsIs = true;
        if (KEY_VIBRATE_STRENGTH.equals(preference.getKey())) {
            // Text that is not a whole number keeps the stored strength.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // For example, typing 80 stores the int 80 and broadcasts "80".
            int strength = NumberParser.parseIntOr(newValue, preferences.getInt(KEY_VIBRATE_STRENGTH, DEFAULT_VIBRATE_STRENGTH));
            preferences.edit().putInt(KEY_VIBRATE_STRENGTH, strength).commit();
            value = String.valueOf(strength);
            ((EditTextPreference) preference).setText(value);
            // Returning false keeps the framework from saving newValue as text under the same key,
            // because the int and the shown text were already set above.
            storeAsIs = false;
        }
        // Every key is broadcast: the strength with its parsed value, and other values through
        // String.valueOf, so a checkbox sends "true" or "false".
        Intent intent = new Intent("ACTION_RELOAD_SETTING");
        intent.putExtra("updated_shared_key", preference.getKey());
        intent.putExtra("updated_shared_value", value);
        sendBroadcast(intent);
        return storeAsIs;
    }
}
