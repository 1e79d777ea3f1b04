/*
 * Tests FloatingBallService through its ball windows. Each test seeds state through
 * BallPositionStore or the default SharedPreferences, starts the service and finds ball views in
 * the shadow window manager. It then sends synthetic MotionEvents and advances the paused main
 * looper so that delayed tap and long-press handlers run. Finally it checks global actions,
 * vibration, sound, dialogs, toasts or window params. GestureListTest also uses the static
 * helpers, and @After destroys whatever start() began so that windows and receivers do not reach
 * the next test.
 */
package cn.torlevia.lovinggesture;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_RECENTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cn.torlevia.lovinggesture.ad.BallPositionStore;
import cn.torlevia.lovinggesture.ad.SoundPlayer;
import cn.torlevia.lovinggesture.model.GestureFunction;
import cn.torlevia.lovinggesture.model.GestureType;
import cn.torlevia.lovinggesture.views.GestureOverlayView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatingBallServiceTest {

    /** An accessibility connection that refuses every global action. */
    @Implements(AccessibilityService.class)
    public static class RefusingAccessibility extends ShadowAccessibilityService {
        @Implementation
        protected boolean performGlobalAction(int action) {
            return false;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<FloatingBallService> controller;

    /** Starts the service as the system does: created, then started. */
    static ServiceController<FloatingBallService> startService() {
        // Flags 0 and start id 1; create alone would not run onStartCommand.
        return Robolectric.buildService(FloatingBallService.class).create().startCommand(0, 1);
    }

    /**
     * Index 0 is taken as the first ball and index 1 as the mirrored one, so the tests depend on
     * the window manager listing views in the order they were added.
     */
    static List<View> balls() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        List<View> balls = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews()) {
            if (view instanceof GestureOverlayView) {
                balls.add(view);
            }
        }
        return balls;
    }

    static WindowManager.LayoutParams params(View ball) {
        return (WindowManager.LayoutParams) ball.getLayoutParams();
    }

    static void touch(View view, int action, int x, int y) {
        // Down time and event time are 0 on every event, so the gap between events exists only
        // through idling the main looper.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        // 200 ms lets a pending single tap fire; tapRunsBoundGlobalActionWithFeedback shows that
        // it does not fire any sooner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static long vibrated() {
        // Length in ms of the last vibration, which shows both whether feedback was given and how
        // strong it was.
        return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE))
                .getMilliseconds();
    }

    /** Whether SoundPlayer's pool played the ring since the last call. */
    static boolean ringPlayed() throws ReflectiveOperationException {
        // The private field is read by name, so renaming pool in SoundPlayer breaks this helper.
        // clearPlayed makes each call report only the plays since the previous call.
        Field field = SoundPlayer.class.getDeclaredField("pool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(SoundPlayer.getInstance()));
        boolean played = pool.wasResourcePlayed(R.raw.ring);
        pool.clearPlayed();
        return played;
    }

    /**
     * Keeps the controller so that stop() can destroy the service after the test.
     */
    private FloatingBallService start() {
        controller = startService();
        return controller.get();
    }

    private View ball() {
        return balls().get(0);
    }

    private static int screenHeight(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void ballWindowHasDimenSizeAtStoredPositionAndStopRemovesIt() {
        new BallPositionStore(app).savePosition(100, 200);
        start();
        WindowManager.LayoutParams params = params(ball());
        // The window is wider than the ball by one move distance on each side, which leaves room
        // for the fling offset.
        int size = app.getResources().getDimensionPixelSize(R.dimen.external_ball_size)
                + 2 * app.getResources().getDimensionPixelSize(R.dimen.ball_move_distance);
        assertEquals(size, params.width);
        assertEquals(size, params.height);
        assertEquals(100, params.x);
        // The window's y is the stored y counted from the other screen edge: with a screen height
        // of 800, the stored 200 becomes 600.
        assertEquals(screenHeight(app) - 200, params.y);

        controller.destroy();
        // Cleared so that stop() does not destroy the service a second time.
        controller = null;
        assertTrue(balls().isEmpty());
        // Destroy must also unregister the ReloadReceiver, not only remove the windows.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(wrapper -> wrapper.broadcastReceiver instanceof ReloadReceiver));
    }

    @Test
    public void tapRunsBoundGlobalActionWithFeedback() throws Exception {
        new BallPositionStore(app).setGestureFunction(GestureType.SINGLE_TAP, GestureFunction.HOME);
        // An earlier load with no release must not leave the service's pool without the ring.
        SoundPlayer.getInstance().load(app);
        FloatingBallService service = start();
        touch(ball(), MotionEvent.ACTION_DOWN, 100, 100);
        touch(ball(), MotionEvent.ACTION_UP, 100, 100);
        // Right after the up nothing has run yet: a single tap waits in case a second down turns
        // it into a double tap.
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of(GLOBAL_ACTION_HOME), shadowOf(service).getGlobalActionsPerformed());
        // 30 ms is the default vibrate strength, the same one SettingsActivity uses.
        assertEquals(30, vibrated());
        assertTrue(ringPlayed());
    }

    @Test
    public void touchRulesTellTapDoubleTapAndFling() {
        BallPositionStore store = new BallPositionStore(app);
        store.setGestureFunction(GestureType.SINGLE_TAP, GestureFunction.HOME);
        store.setGestureFunction(GestureType.DOUBLE_TAP, GestureFunction.BACK);
        store.setGestureFunction(GestureType.FLING_TO_LEFT, GestureFunction.OPEN_TASK_LIST);
        FloatingBallService service = start();
        List<Integer> actions = shadowOf(service).getGlobalActionsPerformed();

        // A second down within 200 ms makes a double tap, and no single tap follows.
        touch(ball(), MotionEvent.ACTION_DOWN, 100, 100);
        touch(ball(), MotionEvent.ACTION_UP, 100, 100);
        // 100 ms is inside the 200 ms window, so the next down counts as the second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(ball(), MotionEvent.ACTION_DOWN, 100, 100);
        touch(ball(), MotionEvent.ACTION_UP, 100, 100);
        // 500 ms is long enough for any pending single tap to fire, so its absence is really
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of(GLOBAL_ACTION_BACK), actions);

        // A move inside the 20 px slop keeps a tap.
        actions.clear();
        touch(ball(), MotionEvent.ACTION_DOWN, 100, 100);
        // Offsets of 19 and -19 are both below the 20 px slop.
        touch(ball(), MotionEvent.ACTION_MOVE, 119, 81);
        touch(ball(), MotionEvent.ACTION_UP, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of(GLOBAL_ACTION_HOME), actions);

        // Equal axes report no fling; the larger axis decides the direction.
        actions.clear();
        touch(ball(), MotionEvent.ACTION_DOWN, 100, 100);
        // dx 30 and dy -30 are equal, so there is no direction, and since the move is past the
        // slop it is no tap either; nothing is performed for it.
        touch(ball(), MotionEvent.ACTION_MOVE, 130, 70);
        touch(ball(), MotionEvent.ACTION_UP, 130, 70);
        touch(ball(), MotionEvent.ACTION_DOWN, 100, 100);
        // dx -40 against dy -10: the horizontal axis is larger, so this is a left fling, bound to
        // OPEN_TASK_LIST, which performs GLOBAL_ACTION_RECENTS.
        touch(ball(), MotionEvent.ACTION_MOVE, 60, 90);
        touch(ball(), MotionEvent.ACTION_UP, 60, 90);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of(GLOBAL_ACTION_RECENTS), actions);
    }

    @Test
    public void longPressThenDragMovesBallsAndSavesPosition() {
        // Turns on the second, mirrored ball.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_double_ball", true).commit();
        FloatingBallService service = start();
        View ball = ball();
        View mirrored = balls().get(1);
        touch(ball, MotionEvent.ACTION_DOWN, 100, 300);
        // Holding for a second with no up triggers the long press; the 50 ms vibration, unlike the
        // 30 ms tap feedback, confirms it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(50, vibrated());
        touch(ball, MotionEvent.ACTION_MOVE, 150, 250);
        touch(ball, MotionEvent.ACTION_UP, 150, 250);
        // The touch point becomes the ball's centre. With half = 40, a drop at (150, 250) puts the
        // window at x = 110 and saves y = 290. The window shows that y as screen height minus 290.
        int half = service.ballSize / 2;
        assertEquals(150 - half, params(ball).x);
        assertEquals(150 - half, params(mirrored).x);
        assertEquals(screenHeight(service) - (250 + half), params(ball).y);
        SharedPreferences saved = app.getSharedPreferences("ball", Context.MODE_PRIVATE);
        assertEquals(150 - half, saved.getInt("ball_x1", -1));
        assertEquals(250 + half, saved.getInt("ball_y1", -1));
        // A drag after a long press runs no gesture function.
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());

        // The second ball measures x from the right edge.
        touch(mirrored, MotionEvent.ACTION_DOWN, 200, 250);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(mirrored, MotionEvent.ACTION_MOVE, 250, 250);
        touch(mirrored, MotionEvent.ACTION_UP, 250, 250);
        // On a 480 px wide screen with half = 40, dropping the mirrored ball at x = 250 saves 190.
        // The first ball moves to that same x, so one stored x places both balls.
        assertEquals(service.getScreenWidth() - 250 - half, saved.getInt("ball_x1", -1));
        assertEquals(service.getScreenWidth() - 250 - half, params(ball).x);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ballShowsPressedAndFlingStates() {
        start();
        View ball = ball();
        int size = params(ball).width;
        ball.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        ball.layout(0, 0, size, size);
        // Reference colour of the centre at rest, compared after the press and again after the up.
        int normal = pixel(ball, size / 2, size / 2);
        // Inside the ball's left edge at rest and outside its right edge; a fling right swaps both.
        int move = app.getResources().getDimensionPixelSize(R.dimen.ball_move_distance);
        // With move 10 and size 80, the circle spans 10 to 70 at rest and 20 to 80 after a right
        // fling. So left = 12 is inside the circle only at rest, and right = 75 only after the
        // fling.
        int left = move + 2;
        int right = size - move / 2;

        touch(ball, MotionEvent.ACTION_DOWN, 100, 100);
        assertTrue(pixel(ball, size / 2, size / 2) != normal);
        // A 40 px move while still down exceeds the slop and already shows the right fling before
        // the up; a pixel value of 0 is fully transparent.
        touch(ball, MotionEvent.ACTION_MOVE, 140, 100);
        assertEquals(0, pixel(ball, left, size / 2));
        assertTrue(pixel(ball, right, size / 2) != 0);
        touch(ball, MotionEvent.ACTION_UP, 140, 100);
        assertEquals(normal, pixel(ball, size / 2, size / 2));
        assertEquals(normal, pixel(ball, left, size / 2));
        assertEquals(0, pixel(ball, right, size / 2));
    }

    /**
     * Renders the whole view afresh on each call and returns the ARGB value at (x, y).
     */
    private static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void lockScreenLocksWithActiveAdmin() {
        new BallPositionStore(app).setGestureFunction(GestureType.SINGLE_TAP, GestureFunction.LOCK_SCREEN);
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Marks MyDeviceAdminReciever as an active admin, the state in which the lock function can
        // lock directly.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, MyDeviceAdminReciever.class));
        start();
        tap(ball());
        // A locked keyguard is the only sign checked that the tap locked the screen.
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
    }

    @Test
    public void lockScreenWithoutAdminAsksSystemToAddIt() {
        new BallPositionStore(app).setGestureFunction(GestureType.SINGLE_TAP, GestureFunction.LOCK_SCREEN);
        start();
        tap(ball());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.lock_screen_failure_dialog_title), shadowOf(dialog).getTitle());
        // The idle that follows lets the work posted by the click run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent redirect = shadowOf(app).getNextStartedActivity();
        assertEquals(RedirectLockScreenActivity.class.getName(), redirect.getComponent().getClassName());
        // Only create is run: creating the activity starts the admin request, and the activity
        // then finishes.
        RedirectLockScreenActivity activity = Robolectric.buildActivity(RedirectLockScreenActivity.class, redirect)
                .create().get();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(new ComponentName(app, MyDeviceAdminReciever.class),
                request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(app.getString(R.string.add_lock_screen_function),
                request.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = RefusingAccessibility.class)
    public void refusedGlobalActionOpensAccessibilitySettings() {
        new BallPositionStore(app).setGestureFunction(GestureType.SINGLE_TAP, GestureFunction.BACK);
        start();
        tap(ball());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.accessibility_failure_dialog_title), shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void unboundGestureShowsNoFunctionToast() {
        // A fresh store binds nothing, so a tap only reports that no function is set.
        start();
        tap(ball());
        assertEquals(app.getString(R.string.toast_no_function), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceAdminToastsOnEnabledAndDisabled() {
        // The explicit class sends the broadcast straight to the receiver; the same intent is
        // reused with its action switched to disabled.
        Intent intent = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setClass(app, MyDeviceAdminReciever.class);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.lock_screen_activate_success), ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(intent.setAction(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.lock_screen_activate_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotationReplacesBallFromScaledPosition() {
        new BallPositionStore(app).savePosition(100, 200);
        FloatingBallService service = start();
        int width = service.getScreenWidth();
        int height = screenHeight(service);

        RuntimeEnvironment.setQualifiers("+land");
        // The land qualifier swaps the display's width and height before the service is told of
        // the change.
        service.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals(height, service.getScreenWidth());
        // The position is scaled by the ratio of the sides, in long to avoid overflow. On 480 ×
        // 800, x = 100 becomes 100 × 800 / 480 = 166. The stored y of 200 becomes 120, which the
        // window shows as 480 − 120 = 360.
        assertEquals((int) (100L * height / width), params(ball()).x);
        assertEquals(width - (int) (200L * width / height), params(ball()).y);
    }

    @Test
    public void positionStoreFallsBackToOtherOrientationThenCentre() {
        BallPositionStore store = new BallPositionStore(app);
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        // With nothing stored, the position falls back to the display centre.
        assertEquals(width / 2, store.getX());
        assertEquals(height / 2, store.getY());

        // ball_x is read back as it is, while ball_y2, stored for the other orientation, is
        // scaled: on 480 × 800, 90 × 800 / 480 = 150.
        app.getSharedPreferences("ball", Context.MODE_PRIVATE).edit().putInt("ball_x", 40).putInt("ball_y2", 90).commit();
        assertEquals(40, store.getX());
        assertEquals((int) (90L * height / width), store.getY());

        RuntimeEnvironment.setQualifiers("+land");
        // Saving in landscape leaves ball_x1 untouched, so each orientation keeps its own stored
        // keys.
        store.savePosition(7, 8);
        assertEquals(7, store.getX());
        assertEquals(8, store.getY());
        assertFalse(app.getSharedPreferences("ball", Context.MODE_PRIVATE).contains("ball_x1"));
    }
}
