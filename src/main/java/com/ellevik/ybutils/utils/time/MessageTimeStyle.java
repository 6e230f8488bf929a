/*
 * Immutable holder for the five labels used when a message time is shown as relative text.
 * defaultStyle fills them from the library's string resources. Values are set once in the
 * constructor and then only read through the getters. A null passed in stays null, which the time
 * formatting reads as the signal to fall back.
 */
package com.ellevik.ybutils.utils.time;

import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevik.ybutils.utils.R;

/**
 * 消息时间的显示文字，见 {@link DateTime#toMessageTime(long, MessageTimeStyle)}<br>
 * 某项文字为null时，该时间段改为显示年/月/日
 */
public class MessageTimeStyle {
    /* 最近 */
    private final String recently;
    /* 几分钟前（跟在分钟数后） */
    private final String minutesAgo;
    /* 几小时前（跟在小时数后） */
    private final String hoursAgo;
    /* 昨天 */
    private final String yesterday;
    /* 几天前（跟在天数后） */
    private final String dayAgo;

    /**
     * No argument is checked or copied, so each getter returns exactly what was passed here.
     */
    public MessageTimeStyle(@Nullable String recently, @Nullable String minutesAgo,
                            @Nullable String hoursAgo, @Nullable String yesterday,
                            @Nullable String dayAgo) {
        this.recently = recently;
        this.minutesAgo = minutesAgo;
        this.hoursAgo = hoursAgo;
        this.yesterday = yesterday;
        this.dayAgo = dayAgo;
    }

    /**
     * 库中默认的文字
     */
    public static MessageTimeStyle defaultStyle(@NonNull Resources res) {
        // The strings are read from the given Resources at call time, so they follow that
        // Resources' configuration, and each call builds a new instance.
        return new MessageTimeStyle(res.getString(R.string.stringRecently),
                res.getString(R.string.stringMinutesAgo), res.getString(R.string.stringHoursAgo),
                res.getString(R.string.stringYesterday), res.getString(R.string.stringDayAgo));
    }

    public String getRecently() { return recently; }

    public String getMinutesAgo() { return minutesAgo; }

    public String getHoursAgo() { return hoursAgo; }

    public String getYesterday() { return yesterday; }

    public String getDayAgo() { return dayAgo; }
}
