/*
 * Forwards straight to the system's add-device-admin screen for MyDeviceAdminReciever, with an
 * explanation string, then finishes.
 */
package cn.torlevia.lovinggesture;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

public class RedirectLockScreenActivity extends Activity {//跳转至设备管理界面的activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent localIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        localIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, MyDeviceAdminReciever.class));
        localIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(R.string.add_lock_screen_function));
        startActivity(localIntent);
        // Finishing right after the start leaves no screen of this activity in the back stack.
        finish();
    }

}
