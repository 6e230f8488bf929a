/*
 * Codes for the unit of a LeadTime gap, from 1 for seconds up to 6 for years, chosen by
 * DateTime.toLeadTime by gap size.
 */
package com.ellevik.ybutils.utils.time;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <b>@description:</b><br>
 * 时间轴类型 秒/分/时/日/月/年
 */
@Retention(RetentionPolicy.SOURCE)
public @interface TimeType {
    int TYPE_SECOND = 1;
    int TYPE_MINUTE = 2;
    int TYPE_HOUR   = 3;
    int TYPE_DAY    = 4;
    int TYPE_MONTH  = 5;
    int TYPE_YEAR   = 6;
}
