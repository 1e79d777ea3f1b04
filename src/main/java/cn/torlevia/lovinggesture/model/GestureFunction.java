/*
 * Actions that can be bound to a gesture, with a mapping from the function-label string resource
 * chosen in the dialog to the enum. NULL is the no-action value and is also returned for any
 * unrecognized resource id.
 */
package cn.torlevia.lovinggesture.model;

import cn.torlevia.lovinggesture.R;

public enum GestureFunction {
	NULL, BACK, HOME, OPEN_NOTIFICATION, OPEN_QUICK_SETTING, LOCK_SCREEN, OPEN_TASK_LIST;

	public static GestureFunction fromStringResId(int stringResId) {
		GestureFunction func;
		switch (stringResId) {
		case R.string.function_back:
			func = BACK;
			break;
		case R.string.function_home:
			func = HOME;
			break;
		case R.string.function_lock_screen:
			func = LOCK_SCREEN;
			break;
		case R.string.function_open_notification:
			func = OPEN_NOTIFICATION;
			break;
		case R.string.function_open_quick_setting:
			func = OPEN_QUICK_SETTING;
			break;
		case R.string.function_open_task_list:
			func = OPEN_TASK_LIST;
			break;
		default:
			func = NULL;
			break;
		}
		return func;
	}
}
