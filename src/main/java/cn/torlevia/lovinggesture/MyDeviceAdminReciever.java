/*
 * Device-admin receiver that makes the service's screen lock possible; the system calls onEnabled
 * or onDisabled when the user grants or removes admin rights, and each shows a short toast.
 */
package cn.torlevia.lovinggesture;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class MyDeviceAdminReciever extends DeviceAdminReceiver {//继承自DeviceAdminReciever，这是系统广播的消息接收者
    @Override
    public void onDisabled(Context context, Intent intent) {
        Toast.makeText(context, R.string.lock_screen_activate_failure, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        Toast.makeText(context, R.string.lock_screen_activate_success, Toast.LENGTH_SHORT)
                .show();
    }

}
