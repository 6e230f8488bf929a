/*
 * Defines five int codes for exit, restart and back-press events, numbered consecutively upward
 * from one private base value, so all five are distinct.
 */
package com.ellevik.ybutils.utils;

public class DOMConstant {
    private static final int INIT_VAL = 2147418111;
    public static final int DOM_EXIT_APP                = INIT_VAL;//退出应用
    public static final int DOM_RESTART_APP             = INIT_VAL + 1;//重启应用
    public static final int DOM_BACK_PRESSED_HOME       = INIT_VAL + 2;//返回键按下
    public static final int DOM_DOUBLE_BACK_EXIT_START  = INIT_VAL + 3;//返回双击退出 - 开始
    public static final int DOM_DOUBLE_BACK_EXIT_END    = INIT_VAL + 4;//返回双击退出 - 结束
}
