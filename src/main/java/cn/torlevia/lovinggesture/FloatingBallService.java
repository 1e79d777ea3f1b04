/*
 * Runs an accessibility service that keeps one or two floating ball views in system overlay
 * windows and turns gestures on them into global actions (back, home, notifications, quick
 * settings, recents) or a device-admin screen lock. onCreate reads the gesture bindings and the
 * per-gesture vibrate and sound flags, registers a receiver for two reload actions, adds the first
 * ball, and adds a mirrored second ball when the double-ball preference is on. The ball touch
 * handlers are given this service, whose package-visible methods give feedback, run a bound
 * function and move both balls together. onPreferenceChanged updates the cached settings while the
 * service runs. When a global action or a lock attempt fails, a reusable system-alert dialog
 * opens.
 */
package cn.torlevia.lovinggesture;

import android.accessibilityservice.AccessibilityService;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import cn.torlevia.lovinggesture.ad.BallPositionStore;
import cn.torlevia.lovinggesture.ad.SoundPlayer;
import cn.torlevia.lovinggesture.model.GestureFunction;
import cn.torlevia.lovinggesture.model.GestureType;
import cn.torlevia.lovinggesture.views.BallViewCreator;
import cn.torlevia.lovinggesture.views.BallViewFactory;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.EnumMap;

public class FloatingBallService extends AccessibilityService {

    private WindowManager windowManager;
    private View topBallView;
    private WindowManager.LayoutParams topBallParams;
    private View secondBallView;
    private WindowManager.LayoutParams secondBallParams;
    /**
     * Side length in pixels of each ball window; createBallLayoutParams recomputes it every time
     * it builds params.
     */
    int ballSize;
    BallPositionStore ballSettings;
    private Vibrator vibrator;
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;
    private AlertDialog accessibilityDialog, lockScreenDialog;
    private long vibrateStrength;
    private BallViewFactory ballViewFactory = new BallViewCreator();
    /**
     * Per-gesture flags keyed by GestureType; a missing or non-TRUE entry counts as off in
     * isVibrateEnabled and isSoundEnabled.
     */
    private EnumMap vibrateEnabled = new EnumMap(GestureType.class);
    private EnumMap soundEnabled = new EnumMap(GestureType.class);

    /**
     * Gesture-to-function bindings, refilled from ballSettings by loadGestureBindings.
     */
    EnumMap gestureFunctions = new EnumMap(GestureType.class);//手势和功能之间的绑定

    private BroadcastReceiver reloadReceiver = new ReloadReceiver(this);

    /**
     * Locks only when this app's admin receiver is active. An inactive admin, or an exception from
     * lockNow, shows the lock-failure dialog instead. With no DevicePolicyManager, nothing happens
     * beyond the analytics event.
     */
    private void lockScreen() {
        EasyTracker.getInstance(this).send(MapBuilder.createEvent("method", "tryLockingScreen", "function", 1l).build());
        if (devicePolicyManager != null) {
            // The admin component is built lazily and cached for later checks.
            if (adminComponent == null) {
                adminComponent = new ComponentName(this, MyDeviceAdminReciever.class);
            }
            if (devicePolicyManager.isAdminActive(adminComponent)) {
                try {
                    devicePolicyManager.lockNow();
                } catch (Exception e) {
                    showLockScreenFailureDialog();
                }
            } else {//这是没激活设备管理程序的时候
                showLockScreenFailureDialog();
            }
        }
    }

    private int pendingFunctionIndex = -1;

    /**
     * Opens the activation screen through RedirectLockScreenActivity only while admin is not yet
     * active; devicePolicyManager must already be set, which onCreate does.
     */
    final void redirectToDeviceAdmin() {//跳转至设备管理激活界面

        assert devicePolicyManager != null;
        if (adminComponent == null) {
            adminComponent = new ComponentName(this, MyDeviceAdminReciever.class);
        }
        if (!devicePolicyManager.isAdminActive(adminComponent)) {
            Intent intent = new Intent(this, RedirectLockScreenActivity.class);
            // NEW_TASK is needed because a service, not an activity, starts this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    final void vibrateShort() {
        vibrate(50);
    }

    /**
     * performGlobalAction returns false when the system rejects the action, and that is the only
     * case that shows the accessibility-failure dialog.
     */
    private void runGlobalAction(int action) {
        boolean result = performGlobalAction(action);
        if (!result) {//运行失败
            showAccessibilityFailureDialog();
        }
    }

    /**
     * Takes y measured from the top and converts it to the bottom offset that BOTTOM gravity
     * needs: on a 1920-pixel-high screen, y = 400 gives params.y = 1520. The second ball gets the
     * same numbers, but its RIGHT gravity makes x count from the right edge, so it mirrors the
     * first ball horizontally.
     */
    void updateBallPosition(int x, int y) {

        // Either ball may be absent; each is updated only when both its view and its params exist.
        if (windowManager != null) {
            if (topBallView != null && topBallParams != null) {
                topBallParams.x = x;
                topBallParams.y = getScreenHeight() - y;
                windowManager.updateViewLayout(topBallView, topBallParams);
            }
            if (secondBallView != null && secondBallParams != null) {
                secondBallParams.x = x;
                secondBallParams.y = getScreenHeight() - y;
                windowManager.updateViewLayout(secondBallView, secondBallParams);
            }
        }
    }

    /**
     * Non-positive durations are ignored. The Vibrator is fetched once and cached. Errors from
     * fetching or vibrating are swallowed, so a feedback failure never interrupts gesture
     * handling.
     */
    private void vibrate(long timeout) {

        if (timeout > 0) {
            if (vibrator == null) {
                try {
                    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                } catch (Exception ignored) {
                }
            }

            if (vibrator != null) {
                try {
                    vibrator.vibrate(timeout);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Records the function in analytics, then maps it to one global action or to lockScreen; NULL
     * and any other unlisted value only show a no-function toast.
     */
    void dispatchFunction(GestureFunction function) {
        EasyTracker.getInstance(this).send(MapBuilder.createEvent("function", function.name(), "function", 1l).build());

        switch (function) {
            case BACK:
                runGlobalAction(GLOBAL_ACTION_BACK);
                break;
            case HOME:
                runGlobalAction(GLOBAL_ACTION_HOME);
                break;
            case OPEN_NOTIFICATION:
                runGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                break;
            case OPEN_QUICK_SETTING:
                runGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
                break;
            case LOCK_SCREEN:
                lockScreen();
                break;
            case OPEN_TASK_LIST:
                runGlobalAction(GLOBAL_ACTION_RECENTS);
                break;
            default:
                Toast.makeText(this, R.string.toast_no_function, Toast.LENGTH_SHORT).show();
                break;
        }


    }

    /**
     * Both size getters read the current default display, so they follow rotation; they need
     * windowManager, which onCreate sets before any ball is built.
     */
    final int getScreenWidth() {

        return windowManager.getDefaultDisplay().getWidth();
    }

    private int getScreenHeight() {
        return windowManager.getDefaultDisplay().getHeight();
    }

    /**
     * Vibrates for vibrateStrength milliseconds and plays the shared sound, each only when that
     * gesture's flag is TRUE.
     */
    void notifyTouchEvent(@SuppressWarnings("SameParameterValue") GestureType type) {

        if (isVibrateEnabled(type)) {
            vibrate(vibrateStrength);
        }

        if (isSoundEnabled(type)) {
            SoundPlayer.getInstance().play();
        }
    }

    /**
     * Applies one changed setting. The strength and double-ball keys are matched exactly first, so
     * they never reach the per-gesture branch. Any other key containing vibrate (checked before
     * sound) updates that map for the first GestureType, in declaration order, whose lower-cased
     * name appears in the key, as in the keys loadPreferences builds. A non-numeric strength
     * leaves the old value in place.
     */
    void onPreferenceChanged(String key, String value) {

        if ("pref_vibrate_strength".equals(key)) {
            try {
                vibrateStrength = Long.parseLong(value);
            } catch (NumberFormatException ignored) {
            }
        } else if ("pref_double_ball".equals(key)) {//使用双悬浮球或者使用单个悬浮球
            // Boolean.parseBoolean returns false for anything other than true (ignoring case),
            // including null, so such values hide the second ball.
            boolean doubleBall = false;
            try {
                doubleBall = Boolean.parseBoolean(value);
            } catch (Exception ignored) {
            }
            if (doubleBall) {//要显示双悬浮球
                showSecondBall();
            } else {//转成单悬浮球
                hideSecondBall();
            }
        } else if (key != null) {
            // A key that contains no gesture name changes nothing.
            if (key.contains("vibrate") || key.contains("sound")) {
                EnumMap setter;
                if (key.contains("vibrate")) {
                    setter = vibrateEnabled;
                } else {
                    setter = soundEnabled;
                }
                for (GestureType type : GestureType.values()) {
                    if (key.contains(type.name().toLowerCase())) {
                        // Boolean.valueOf returns the shared TRUE and FALSE instances, and the
                        // identity checks in isVibrateEnabled and isSoundEnabled depend on that.
                        setter.put(type, Boolean.valueOf(value));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Removes the overlay and nulls both fields, so updateBallPosition skips the second ball and
     * showDoubleBallIfEnabled can add it again.
     */
    private void hideSecondBall() {

        EasyTracker.getInstance(this).send(MapBuilder.createEvent("ui", "hide_seccond_ball", "config", 1l).build());

        if (secondBallView != null && windowManager != null) {
            windowManager.removeView(secondBallView);
            secondBallView = null;
            secondBallParams = null;
        }
    }

    private boolean isSoundEnabled(GestureType gesture) {

        // Identity comparison holds because the map only receives values from Boolean.valueOf or
        // autoboxing, both of which return cached instances; a null entry reads as off.
        return soundEnabled.get(gesture) == Boolean.TRUE;
    }

    /**
     * Builds the mirrored ball with RIGHT|BOTTOM gravity, so the shared x and y offsets place it
     * on the opposite side. If windowManager is not yet set, the view is created but not added.
     */
    private void showSecondBall() {

        EasyTracker.getInstance(this).send(MapBuilder.createEvent("ui", "show_seccond_ball", "config", 1l).build());

        secondBallView = ballViewFactory.createView(getApplicationContext());
        secondBallView.setOnTouchListener(new MirroredTouchHandler(this));//为第二个悬浮球注册onTouch回调
        secondBallParams = createBallLayoutParams();
        secondBallParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        if (windowManager != null) {
            windowManager.addView(secondBallView, secondBallParams);
        }
    }

    private boolean isVibrateEnabled(GestureType gesture) {
        return vibrateEnabled.get(gesture) == Boolean.TRUE;
    }

    /**
     * 加载本地保存的数据的设置
     */
    private void loadPreferences() {

        // Defaults are a 30 ms strength and vibrate and sound on for every gesture until the user
        // changes them.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        vibrateStrength = preferences.getInt("pref_vibrate_strength", 30);
        for (GestureType type : GestureType.values()) {
            String stringId = type.name().toLowerCase();
            // Keys follow the patterns pref_<lower-case type>_vibrate and pref_<lower-case
            // type>_sound, the same names that onPreferenceChanged matches.
            vibrateEnabled.put(type, preferences.getBoolean(String.format("pref_%s_vibrate", stringId), true));
            soundEnabled.put(type, preferences.getBoolean(String.format("pref_%s_sound", stringId), true));
        }
    }

    private void showDoubleBallIfEnabled() {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_double_ball", false)) {
            // second ball is enabled.
            if (secondBallView == null) {
                showSecondBall();
            }
        }
    }

    /**
     * Also recomputes ballSize as the ball size plus twice the move distance; for example, 48 + 2
     * * 8 = 64 pixels, which leaves room for the ball to shift in each direction inside its
     * window. The position comes from ballSettings, with y converted to a bottom offset as in
     * updateBallPosition.
     */
    private WindowManager.LayoutParams createBallLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        ballSize = getResources().getDimensionPixelSize(R.dimen.external_ball_size) + getResources().getDimensionPixelSize(R.dimen.ball_move_distance) * 2;
        params.width = ballSize;
        params.height = ballSize;
        params.x = ballSettings.getX();
        params.y = getScreenHeight() - ballSettings.getY();
        // NOT_TOUCH_MODAL lets touches outside the ball reach the windows behind it, and
        // NOT_FOCUSABLE keeps key input away from the overlay.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // A system-level window type keeps the ball above other apps.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        return params;
    }

    /**
     * Reads the bound function for every GestureType, so gestureFunctions ends with an entry for
     * each one.
     */
    final void loadGestureBindings() {

        for (GestureType gesture : GestureType.values()) {
            gestureFunctions.put(gesture, ballSettings.getGestureFunction(gesture));
        }
    }

    /**
     * Builds the dialog once and reuses it; show is skipped while it is already visible, so
     * repeated failures don't stack dialogs.
     */
    private void showAccessibilityFailureDialog() {

        if (accessibilityDialog == null) {
            accessibilityDialog = new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.accessibility_failure_dialog_title)
                    .setPositiveButton(R.string.accessibility_failure_positive_button, new SettingsClickListener(this))
                    .setNegativeButton(R.string.accessibility_failure_negative_button, null)
                    .setMessage(R.string.accessibility_failure)
                    .create();
            // A service has no activity window, so the dialog needs a system-alert window type to
            // appear.
            accessibilityDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            accessibilityDialog.show();
        } else if (!accessibilityDialog.isShowing()) {
            accessibilityDialog.show();
        }

    }

    /**
     * Uses the same lazy, reused pattern as the accessibility dialog, with the positive button
     * wired to ServiceDialogListener.
     */
    private void showLockScreenFailureDialog() {
        if (lockScreenDialog == null) {
            lockScreenDialog = new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.lock_screen_failure_dialog_title)
                    .setPositiveButton(R.string.lock_screen_failure_positive_button, new ServiceDialogListener(this))
                    .setNegativeButton(R.string.lock_screen_failure_negative_button, null)
                    .setMessage(R.string.lock_screen_failure_dialog_message)
                    .create();
            lockScreenDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            lockScreenDialog.show();
        } else if (!lockScreenDialog.isShowing()) {
            lockScreenDialog.show();
        }

    }

    /**
     * Events are not used; the service works only through its overlay windows and global actions.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        EasyTracker.getInstance(this).send(MapBuilder.createEvent("service", "onStartCommand", "method", 1l).build());
        // With NOT_STICKY, if the process is killed the system does not restart the service until
        // startService is called again.
        return START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //1.方向切换的时候会执行的
        EasyTracker.getInstance(this).send(MapBuilder.createEvent("service", "onConfigurationChanged", "method", 1l).build());

        // Rotation changes the screen height, so the stored position is re-applied to recompute
        // each ball's bottom offset.
        updateBallPosition(ballSettings.getX(), ballSettings.getY());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //程序创建的时候执行

        ballSettings = new BallPositionStore(this);
        // ballSettings must exist before the bindings load and before createBallLayoutParams reads
        // the saved position.
        loadGestureBindings();
        loadPreferences();

        // 加载消息声音
        SoundPlayer.getInstance().load(this);

        //注册广播接收器， 用来接受一些信息
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_RELOAD_GESTURE_FUNCTION");//提醒重新加载手势功能
        filter.addAction("ACTION_RELOAD_SETTING");//提醒重新加载设置参数
        registerReceiver(reloadReceiver, filter);

        // windowManager must be set before createBallLayoutParams, which measures the screen
        // height through it.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        topBallView = ballViewFactory.createView(getApplicationContext());
        topBallView.setOnTouchListener(new TouchHandler(this));//为悬浮球设置触摸响应
        topBallParams = createBallLayoutParams();
        windowManager.addView(topBallView, topBallParams);

        //启动设备管理、这个用来锁住屏幕，需要管理员权限
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

        //是否显示第二个球？
        showDoubleBallIfEnabled();
    }

    @Override
    public void onDestroy() {
        EasyTracker.getInstance(this).send(MapBuilder.createEvent("service", "onDestroy", "method", 1l).build());

        // The second ball is removed only inside this check, after the first ball.
        if (topBallView != null && windowManager != null) {
            windowManager.removeView(topBallView);
            if (secondBallView != null) {
                windowManager.removeView(secondBallView);
            }
        }

        if (reloadReceiver != null) {
            // Pairs with the registerReceiver call in onCreate.
            unregisterReceiver(reloadReceiver);
        }

        // Releases the shared SoundPlayer that onCreate loaded.
        SoundPlayer.getInstance().release();//释放声源

        super.onDestroy();
    }
}
