/*
 * Phases of a touch sequence, tracked by TouchHandler and LongPressHandler.
 */
package cn.torlevia.lovinggesture;

enum TouchState {
    DOWN, UP, MOVING, LONG_DOWN, FLING
}
