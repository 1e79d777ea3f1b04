/*
 * Gestures that TouchHandler recognizes, each bound to one GestureFunction. fromStringResId maps a
 * gesture label string resource to its type.
 */
package cn.torlevia.lovinggesture.model;

import cn.torlevia.lovinggesture.R;

public enum GestureType {
	SINGLE_TAP, DOUBLE_TAP, FLING_TO_UP, FLING_TO_DOWN, FLING_TO_LEFT, FLING_TO_RIGHT;

	public static GestureType fromStringResId(int stringResId) {
		switch (stringResId) {
		case R.string.gesture_double_tap:
			return DOUBLE_TAP;
		case R.string.gesture_fling_to_down:
			return FLING_TO_DOWN;
		case R.string.gesture_fling_to_left:
			return FLING_TO_LEFT;
		case R.string.gesture_fling_to_right:
			return FLING_TO_RIGHT;
		case R.string.gesture_fling_to_up:
			return FLING_TO_UP;
		// Any unrecognized id yields SINGLE_TAP, just like the single-tap label, so a wrong id
		// rebinds the single tap.
		case R.string.gesture_single_tap:
		default:
			return SINGLE_TAP;
		}
	}
}
