package com.ellevik.ybutils.utils.time;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <b>@description:</b><br>
 * 时间轴状态:昨天，明天等
 */
@Retention(RetentionPolicy.SOURCE)
public @interface TimeStateType {
    /** 无 */
    int TYPE_NONE        = 0;
    /** 最近 */
    int TYPE_RECENTLY    = 1;
    /** 昨天 */
    int TYPE_YESTERDAY   = 2;
    /** 明天 */
    int TYPE_TOMORROW    = 3;
    /** 上个月 */
    int TYPE_LAST_MONTH  = 4;
    /** 下个月 */
    int TYPE_NEXT_MONTH  = 5;
    /** 去年 */
    int TYPE_YESTERYEAR  = 6;
    /** 明年 */
    int TYPE_NEXT_YEAR   = 7;
}
