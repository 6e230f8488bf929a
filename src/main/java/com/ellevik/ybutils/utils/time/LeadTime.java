/*
 * Carries one result of DateTime.toLeadTime: a scaled difference, its unit code from TimeType and
 * a relative state from TimeStateType. The stored difference is a millisecond count already
 * divided down to the unit, and getDiffTime divides it by 1000 to finish the conversion. Setters
 * return the same instance so toLeadTime can chain them.
 */
package com.ellevik.ybutils.utils.time;

import androidx.annotation.NonNull;

/**
 * 时间"间隔"或"接近"参数表
 */
public class LeadTime {
    /* 时间差 */
    private long diffTime;
    /* 时间类型 */
    private int timeType;
    /* 时间状态:昨天/明天 */
    private int timeState;

    @Override
    public @NonNull String toString() {
        // A code outside the listed constants leaves its label null, which String.format prints as
        // null.
        String strTimeType = null, strTimeState = null;
        switch(timeType) {
            case TimeType.TYPE_SECOND: strTimeType = "SECOND"; break;
            case TimeType.TYPE_MINUTE: strTimeType = "MINUTE"; break;
            case TimeType.TYPE_HOUR: strTimeType = "HOUR"; break;
            case TimeType.TYPE_DAY: strTimeType = "DAY"; break;
            case TimeType.TYPE_MONTH: strTimeType = "MONTH"; break;
            case TimeType.TYPE_YEAR: strTimeType = "YEAR"; break;
        }
        switch(timeState) {
            case TimeStateType.TYPE_NONE: strTimeState = "NONE"; break;
            case TimeStateType.TYPE_RECENTLY: strTimeState = "RECENTLY"; break;
            case TimeStateType.TYPE_YESTERDAY: strTimeState = "YESTERDAY"; break;
            case TimeStateType.TYPE_TOMORROW: strTimeState = "TOMORROW"; break;
            case TimeStateType.TYPE_LAST_MONTH: strTimeState = "LAST_MONTH"; break;
            case TimeStateType.TYPE_NEXT_MONTH: strTimeState = "NEXT_MONTH"; break;
            case TimeStateType.TYPE_YESTERYEAR: strTimeState = "YESTERYEAR"; break;
            case TimeStateType.TYPE_NEXT_YEAR: strTimeState = "NEXT_YEAR"; break;
        }
        return String.format("LeadTime{diffTime=%ss, diffOfMillisecond=%sms, timeType=%s, timeState=%s",
                    getDiffTime(), getDiffOfMillisecond(), strTimeType, strTimeState);
    }

    /**
     * Leaves timeState untouched; callers set it separately with setTimeState.
     */
    public LeadTime setLeadTime(long diffTime, int timeType) {
        this.diffTime = diffTime;
        this.timeType = timeType;
        return this;
    }

    /**
     * A null argument changes nothing, and the source's state is not copied.
     */
    public LeadTime setLeadTime(LeadTime leadTime) {
        if(leadTime == null) return this;
        return setLeadTime(leadTime.diffTime, leadTime.timeType);
    }

    /**
     * Example: a five-minute gap of 300000 ms is stored as 300000 / 60 = 5000, so this returns 5;
     * for TYPE_SECOND the raw milliseconds give whole seconds.
     */
    public long getDiffTime() {
        return diffTime / 1000;
    }

    public long getDiffOfMillisecond() {
        return diffTime;
    }

    @TimeStateType
    public int getTimeState() {
        return timeState;
    }

    public LeadTime setTimeState(int timeState) {
        this.timeState = timeState;
        return this;
    }

    @TimeType
    public int getTimeType() {
        return timeType;
    }
}
