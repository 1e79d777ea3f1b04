/*
 * Runs the whole app once and asserts nothing; native graphics mode makes draw produce real
 * pixels. The launcher activity is found through the package manager, so it follows whatever the
 * manifest names; its list rows are printed and its window is saved. The service is then started
 * and the window manager's views are narrowed to ball views. Each ball is laid out at its window
 * size and saved, and then both service and activity are torn down.
 */
package cn.torlevia.lovinggesture;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import cn.torlevia.lovinggesture.views.GestureOverlayView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Starts the app in Robolectric, its host: MainActivity from the manifest's launcher intent and
 * FloatingBallService as the system does. Prints what each shows, saves a screenshot of each under
 * target/, and stops them. Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // Takes the first match; with no launcher activity, get(0) throws and the run stops here.
        String name = found.get(0).activityInfo.name;
        launcher.setClassName(RuntimeEnvironment.getApplication(), name);
        ActivityController<? extends Activity> activity = Robolectric
                .buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup();
        System.out.println("Started " + name);
        ListView list = activity.get().findViewById(R.id.listViewBallFunction);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null asks for a new row rather than a recycled one, so text is read even for
            // rows the list never laid out.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  row " + i + ": " + ((TextView) row.findViewById(R.id.textViewGesture)).getText()
                    + " -> " + ((TextView) row.findViewById(R.id.textViewFunction)).getText());
        }
        save(activity.get().getWindow().getDecorView(), "screenshot-main.png");

        ServiceController<FloatingBallService> service = Robolectric.buildService(FloatingBallService.class)
                .create().startCommand(0, 1);
        WindowManager windowManager = (WindowManager) service.get().getSystemService(WINDOW_SERVICE);
        // Copied so that removeIf changes only this list; the window manager may also hold views
        // that are not balls.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews());
        views.removeIf(view -> !(view instanceof GestureOverlayView));
        for (int i = 0; i < views.size(); i++) {
            View ball = views.get(i);
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) ball.getLayoutParams();
            System.out.println("Ball window " + i + ": " + p.width + "x" + p.height + " px at x=" + p.x
                    + ", y=" + p.y + " from the bottom, gravity " + p.gravity);
            // An exact measure and layout give the view its window's size; at zero size,
            // createBitmap in save would throw.
            ball.measure(View.MeasureSpec.makeMeasureSpec(p.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY));
            ball.layout(0, 0, p.width, p.height);
            save(ball, "screenshot-ball-" + i + ".png");
        }
        // The service goes first, so its ball windows are removed before the activity is torn
        // down.
        service.destroy();
        activity.pause().stop().destroy();
    }

    private static final String WINDOW_SERVICE = android.content.Context.WINDOW_SERVICE;

    /**
     * Draws the view at its current size into an ARGB_8888 bitmap and writes it as a PNG. The view
     * must already be laid out, and target must exist under the working directory or
     * FileOutputStream throws. The quality 100 has no effect on lossless PNG.
     */
    private static void save(View view, String fileName) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target", fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
    }
}
