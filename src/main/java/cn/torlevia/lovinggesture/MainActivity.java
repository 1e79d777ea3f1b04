/*
 * Shows a list of six gestures, each with the function currently bound to it in BallPositionStore,
 * and opens a dialog of all seven functions when a row is clicked. initialize maps functions to
 * label resources, fills the list and the dialog's item names, attaches the row listener and
 * starts an ad. Each onResume starts FloatingBallService. The options menu opens settings, shows
 * an about dialog or finishes the activity.
 */
package cn.torlevia.lovinggesture;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.torlevia.lovinggesture.ad.AdManager;
import cn.torlevia.lovinggesture.ad.BallPositionStore;
import cn.torlevia.lovinggesture.model.GestureFunction;
import cn.torlevia.lovinggesture.model.GestureType;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {

    /**
     * Parallel to itemKeys: the value stored under itemKeys[i] is shown in view itemViewIds[i] of
     * each row.
     */
    private static final int[] itemViewIds = new int[]{R.id.textViewGesture, R.id.textViewFunction, R.id.textViewGestureId};
    private static final String[] itemKeys = new String[]{"key_gesture", "key_function", "key_gesture_id"};
    /**
     * Sets the row order of the list; each id also serves as the row's gesture id and is turned
     * into a GestureType by fromStringResId.
     */
    private static final int[] gestureLabelIds = new int[]{
            R.string.gesture_single_tap,
            R.string.gesture_double_tap,
            R.string.gesture_fling_to_up,
            R.string.gesture_fling_to_down,
            R.string.gesture_fling_to_left,
            R.string.gesture_fling_to_right};
    /**
     * Maps each GestureFunction to its label resource; every function the store can return needs
     * an entry, because populateFunctionList unboxes the looked-up value.
     */
    private EnumMap functionLabels = new EnumMap(GestureFunction.class);
    private ListView functionList;
    private AlertDialog functionDialog;
    private DevicePolicyManager devicePolicyManager;
    //那个指示按了哪一个列表的变量
    int selectedGestureId;

    /**
     * Sets the dialog item order: functionNames[i] is the text of functionLabelIds[i], so a
     * clicked index maps back through this array.
     */
    static final int[] functionLabelIds = new int[]{
            R.string.function_null,
            R.string.function_back,
            R.string.function_home,
            R.string.function_lock_screen,
            R.string.function_open_notification,
            R.string.function_open_quick_setting,
            R.string.function_open_task_list
    };

    private AdManager adManager;
    private String[] functionNames;

    BallPositionStore ballSettings;

    private void initialize() {
        // initialize ball settings
        ballSettings = new BallPositionStore(this);

        functionLabels.put(GestureFunction.NULL, R.string.function_null);
        functionLabels.put(GestureFunction.BACK, R.string.function_back);
        functionLabels.put(GestureFunction.HOME, R.string.function_home);
        functionLabels.put(GestureFunction.LOCK_SCREEN, R.string.function_lock_screen);
        functionLabels.put(GestureFunction.OPEN_NOTIFICATION, R.string.function_open_notification);
        functionLabels.put(GestureFunction.OPEN_QUICK_SETTING, R.string.function_open_quick_setting);
        functionLabels.put(GestureFunction.OPEN_TASK_LIST, R.string.function_open_task_list);

        functionList = (ListView) findViewById(R.id.listViewBallFunction);//获取ListView控件
        populateFunctionList();//生成手势与功能的列表
        // Filled before the dialog can exist, because showFunctionDialog passes this array to
        // setItems only once.
        functionNames = new String[functionLabelIds.length];
        for (int i = 0; i < functionLabelIds.length; i++) {
            functionNames[i] = getResources().getString(functionLabelIds[i]);
        }


        functionList.setOnItemClickListener(new GestureItemClickListener(this));//监听ListView的各个单元格


        adManager = new AdManager();
        adManager.showAd(this);
    }


    /**
     * 将手势和功能适配到ListView中
     */
    final void populateFunctionList() {
        // Builds one row per gesture holding its label, the label of its bound function and its
        // label resource id. For the single-tap id, fromStringResId gives the gesture, the store
        // gives its function, and functionLabels gives that function's string.
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int labelId : gestureLabelIds) {
            // A capacity of 4 holds the three entries without resizing.
            Map<String, Object> item = new HashMap<String, Object>(4);
            item.put(itemKeys[0], getResources().getString(labelId));//Key_Gesture
            item.put(itemKeys[1], getResources().getString((Integer) functionLabels.get(ballSettings.getGestureFunction(GestureType.fromStringResId(labelId)))));
            //Key_function  这个functionLabels是个map，get返回的是Action名称的labels值。即R.string.xxxxxxxx,string.xml中的Action名称会显示在屏幕对应的位置上。
            item.put(itemKeys[2], labelId);//Key_gestureId
            items.add(item);
        }

        // The list is rebuilt from the store on each call, so calling this again after a binding
        // changes refreshes what is shown.
        SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.list_view_ball_function_item, itemKeys, itemViewIds);
        functionList.setAdapter(adapter);
    }

    /**
     * 显示单个列表的Dialog
     */
    final void showFunctionDialog() {
        // The dialog is built once; only its title, in the form title[gesture name], is refreshed
        // on each call from selectedGestureId.
        if (functionDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_launcher)
                    .setItems(functionNames, new FunctionDialogListener(this));//为弹出dialog设置监听
            functionDialog = builder.create();//数据源都是string.xml
        }
        functionDialog.setTitle(String.format("%s[%s]", getResources().getString(R.string.function_dialog_title), getResources().getString(selectedGestureId)));
        functionDialog.show();
    }

    private void showAboutDialog() {
        //显示关于的Dialog的时候。
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.about_dialog_title)
                .setPositiveButton(R.string.about_positive_button, null)
                .setMessage(R.string.about_content)
                .show();
    }

    /**
     * Uses reflection to set the framework's private permanent-menu-key flag to false, so the UI
     * treats the device as having no hardware menu key and shows the menu in the action bar
     * overflow. Any failure, such as a missing field, is ignored.
     */
    private void disableMenuKey() {
        try {
            //获取视图配置对象
            ViewConfiguration config = ViewConfiguration.get(this);
            //通过反射获取私有成员sHasPermanentMenuKey
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                //若成功获取到类成员，就允许访问
                menuKeyField.setAccessible(true);
                //让sHasPermanentMenuKey为false
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableMenuKey();//禁用菜单键

        this.setContentView(R.layout.activity_main);

        initialize();//加载
    }

    //按了菜单键之后
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is
        // present.
        getMenuInflater().inflate(R.menu.loving_gesture, menu);//这里的menu是OptionsMenu，就是点击了菜单键之后出现的那一堆。
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adManager is set only once initialize has run, hence the null check.
        if (adManager != null) {
            adManager.stop();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_setting://点击设置的时候
                EasyTracker.getInstance(this).send(MapBuilder.createEvent("menu", "setting", "click", 1l).build());
                // Opens settings through an implicit intent with this action string, which the
                // system resolves to whichever activity declares it.
                startActivity(new Intent("cn.torlevia.lovinggesture.setting"));
                break;
            case R.id.action_about://点击关于的时候
                EasyTracker.getInstance(this).send(MapBuilder.createEvent("menu", "about", "click", 1l).build());
                showAboutDialog();
                break;
            case R.id.action_exit://点击退出的时候
                EasyTracker.getInstance(this).send(MapBuilder.createEvent("menu", "exit", "click", 1l).build());
                finish();
                break;
            default:
                break;
        }


        // Every item, including the ones handled above, still goes through the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (devicePolicyManager == null) {
            devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        }

        // Runs on every resume. If the service is already running, only its onStartCommand runs
        // again, so no second set of balls is created.
        startService(new Intent(this, FloatingBallService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so analytics can track the period the activity is
        // visible.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        EasyTracker.getInstance(this).activityStop(this);
    }

}
