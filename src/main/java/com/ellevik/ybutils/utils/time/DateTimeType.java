/*
 * Pattern letters that DateTime concatenates into SimpleDateFormat or DateTimeFormatter patterns,
 * such as yyyy-MM-dd HH:mm:ss for its default.
 */
package com.ellevik.ybutils.utils.time;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DateTimeType {
    /* 年月日 */
    //2019
    String YEAR = "yyyy";
    //01 12
    String MONTH = "MM";
    //01
    String DAY = "dd";
    //小时 分钟 秒 毫秒
    //12 01
    String HOUR_SHORT = "hh";
    //24 08
    String HOUR = "HH";
    //30 05
    String MINUTE = "mm";
    //30 05
    String SECOND = "ss";
    /**
     * Under DateTimeFormatter this gives two fraction-of-second digits, while under
     * SimpleDateFormat it gives the millisecond count.
     */
    String MILLIS = "SS";
    //第几周 第二周
    String WEEK_OF_YEAR = "w";
    //多少星期
    String WEEK_OF_MONTH = "W";
    //周数
    String WEEK_MONTH_7 = "F";
    //周
    String WEEK_LONG = "E";
    //时区
    String TIME_ZONE = "z";
    String TIME_ZONE_NUM = "Z";
    //上午 下午
    String A = "a";
}
