package com.ellevik.ybutils.utils.time;

import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevik.ybutils.utils.LocaleUtil;
import com.ellevik.ybutils.utils.ObjUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * <b>@description:</b><br>
 * 时间工具
 */
public class DateTime {
    /**
     * 计算指定时间至今的整年数
     * @param timestamp 时间戳
     * @return 整年数，不足一年或无法计算时返回0
     */
    public static double calcArgsOfDouble(long timestamp) {
        // Both dates become yyyyMMdd integers, so one full year is a difference of 10000. For
        // example, 20240315 - 20200316 = 39999, which floors to 3 years.
        double base = 10000.0;//yyyyMMdd相减后每10000为1年
        int start = ObjUtils.parseInt(parse(timestamp, DateTimeType.YEAR, DateTimeType.MONTH, DateTimeType.DAY));
        int current = ObjUtils.parseInt(nows(DateTimeType.YEAR, DateTimeType.MONTH, DateTimeType.DAY));
        // A zero from either parse means it failed, so the result is 0. Any gap below 10000 (less
        // than a year) also yields 0.
        return start != 0 && current != 0 && !(current - start < base) ?
                ObjUtils.parseInt(Math.floor((current - start) / base)) : 0.0;
    }

    /**
     * 计算指定时间至今的整年数
     * 等同于 {@link #calcArgsOfDouble(long)}
     */
    public static int calcArgs(long timestamp) {
        return ObjUtils.parseInt(calcArgsOfDouble(timestamp));
    }

    /**
     * 消息标题模式：
     * 最近、几分钟前、几小时前、昨天、某月某日、某年某月某日
     */
    public static String toMessageTime(long timestamp, @NonNull MessageTimeStyle style) {
        // The gap is measured from now to the timestamp, so past timestamps give positive
        // differences.
        LeadTime lt = toLeadTime(timestamp);//获取时间差
        long diff = lt.getDiffTime();
        int state = lt.getTimeState();
        switch (lt.getTimeType()) {//时间类型：秒、分、时、天、月
            // Each case falls through to the full year/month/day format when its style text is
            // null.
            case TimeType.TYPE_SECOND://小于1分钟为最近
                if(style.getRecently() != null) return style.getRecently();
                break;
            case TimeType.TYPE_MINUTE: //小于60分钟为几分钟前
                if(style.getMinutesAgo() != null) return diff + style.getMinutesAgo();
                break;
            case TimeType.TYPE_HOUR: //小于24小时
                if(style.getHoursAgo() != null) {
                    // An hour-type gap flagged as yesterday shows the yesterday text instead of
                    // the hour count.
                    return state == TimeStateType.TYPE_YESTERDAY ?
                            style.getYesterday() : diff + style.getHoursAgo();
                }
                break;
            case TimeType.TYPE_DAY: //小于30天
                if(style.getDayAgo() != null) return diff + style.getDayAgo();
                break;
            // Only the MONTH and YEAR types reach this point. TYPE_MONTH (within the year) shows
            // month/day only, while TYPE_YEAR falls through to the full date below.
            case TimeType.TYPE_MONTH: //一年内
                return parse(timestamp, DateTimeType.MONTH, "/", DateTimeType.DAY);
        }
        // The "/" is prefixed onto the month pattern, so the pattern becomes yyyy/MM/dd.
        return parse(timestamp, DateTimeType.YEAR, "/" + DateTimeType.MONTH, "/", DateTimeType.DAY);
    }

    /**
     * 消息标题模式：
     * 最近、几分钟前、几小时前、昨天、某月某日、某年某月某日
     */
    public static String toMessageTime(Resources res, long timestamp) {
        return toMessageTime(timestamp, MessageTimeStyle.defaultStyle(res));
    }

    /**
     * 消息标题模式：
     * 最近、几分钟前、几小时前、昨天、某月某日、某年某月某日
     */
    public static String toMessageTime(String datetime, @NonNull MessageTimeStyle style) {
        return toMessageTime(parse(datetime), style);
    }

    /**
     * 消息标题模式：
     * 最近、几分钟前、几小时前、昨天、某月某日、某年某月某日
     */
    public static String toMessageTime(Resources res, String datetime) {
        return toMessageTime(res, parse(datetime));
    }

    /**
     * 获取时间的"间隔"或"接近"
     * @param leadTime 实例化后的时间类，传入后为空将自动创建一个，{@link #toLeadTime(long, long)}
     */
    public static void toLeadTime(long startTime, long endTime, @Nullable LeadTime leadTime) {
        if(leadTime == null) leadTime = new LeadTime();

        // This yyyyMMdd number is compared below so that a gap of more than a day that ends
        // yesterday is still treated as an hour gap (shown as yesterday).
        String patterns = String.format("%s%s%s", DateTimeType.YEAR, DateTimeType.MONTH, DateTimeType.DAY);//用于判断是否跨天
        long startTimeStamp = ObjUtils.parseLong(parse(startTime, patterns));
        long endTimeStamp = ObjUtils.parseLong(parse(endTime, patterns));
        // The difference is start minus end, so a past end time gives a positive value. A future
        // end time gives a negative value, which is below 60000 and falls into the "recently"
        // branch.
        long diffTime = startTime - endTime;
        if (diffTime < 60 * 1000) {//1分钟内
            leadTime.setTimeState(TimeStateType.TYPE_RECENTLY)//获取当前状态
                    .setLeadTime(diffTime, TimeType.TYPE_SECOND);
        } else if (diffTime < 60 * 60 * 1000) {//1小时内
            // The stored value stays in milliseconds divided by 60. LeadTime.getDiffTime divides
            // by a further 1000, so the caller sees whole minutes. For example, 180000 ms / 60 =
            // 3000, then / 1000 = 3.
            leadTime.setLeadTime(diffTime / 60 , TimeType.TYPE_MINUTE)//分钟
                    .setTimeState(TimeStateType.TYPE_NONE);
        } else if (diffTime < 24 * 60 * 60 * 1000
                || ObjUtils.parseLong(parse(endTime + 24 * 60 * 60 * 1000, patterns)) == startTimeStamp) {//小于24小时或昨天
            //小时
            leadTime.setLeadTime(diffTime / 60 / 60 , TimeType.TYPE_HOUR)//safe:原本单位是毫秒
                    .setTimeState(toTimeState(startTime, endTime, patterns,
                            TimeStateType.TYPE_YESTERDAY, TimeStateType.TYPE_TOMORROW));
        } else if (diffTime <= 30L * 24 * 60 * 60 * 1000) {//不超过30天
            // The same scaling applies here: ms / 86400 stored, then / 1000 on read, gives whole
            // days.
            leadTime.setLeadTime(diffTime / 24 / 60 / 60, TimeType.TYPE_DAY)
                    .setTimeState(toTimeState(startTime, endTime, DateTimeType.YEAR + DateTimeType.MONTH,
                            TimeStateType.TYPE_LAST_MONTH, TimeStateType.TYPE_NEXT_MONTH));
        } else if (diffTime <= 365L * 24 * 60 * 60 * 1000) {//不超过365天
            // A month is counted as 30 days, so 90 days of milliseconds reads back as 3.
            leadTime.setLeadTime(diffTime / 30 / 24 / 60 / 60, TimeType.TYPE_MONTH)
                    .setTimeState(TimeStateType.TYPE_NONE);
        } else {//大于365天(大于1年)
            // A year is counted as 365 days, ignoring leap days.
            leadTime.setLeadTime(diffTime / 365 / 24 / 60 / 60, TimeType.TYPE_YEAR)
                    .setTimeState(toTimeState(startTime, endTime, DateTimeType.YEAR,
                            TimeStateType.TYPE_YESTERYEAR, TimeStateType.TYPE_NEXT_YEAR));
        }
    }

    /**
     * 获取时间的"间隔"或"接近"
     * @param startTime 开始时间
     * @param endTime 要比较或结束时间
     */
    public static LeadTime toLeadTime(long startTime, long endTime) {
        LeadTime leadTime = new LeadTime();
        toLeadTime(startTime, endTime, leadTime);
        return leadTime;
    }

    /**
     * 获取当前时间至endTime的"间隔"或"接近"
     * @param toTime 要比较或结束时间
     * @param leadTime 实例化后的时间类，传入后为空将自动创建一个，{@link #toLeadTime(long)}
     */
    public static void toLeadTime(long toTime, @Nullable LeadTime leadTime) {
        toLeadTime(currentTimeMillis(), toTime, leadTime);
    }

    /**
     * 获取当前时间至endTime的"间隔"或"接近"
     * @param toTime 结束时间
     */
    public static LeadTime toLeadTime(long toTime) {
        return toLeadTime(currentTimeMillis(), toTime);
    }

    /**
     * 获取时间状态
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param cutType 切割的类型(年月日)
     * @param frontTimeType 如果泛时(例如月份), 当startTime大于endTime, 则返回固定前的类型值
     * @param backTimeType 如果泛时(例如月份), 当startTime小于endTime, 则返回固定后的类型值
     * @return 时间状态 {@link TimeStateType}
     */
    private static int toTimeState(long startTime, long endTime, String cutType, int frontTimeType, int backTimeType) {
        // The date up to the cut (yyyyMMdd, yyyyMM or yyyy) is compared as a number. End after
        // start yields backTimeType, end before start yields frontTimeType, and equal values
        // yield TYPE_NONE.
        int compare = Integer.compare(ObjUtils.parseInt(parse(endTime, cutType)),
                                      ObjUtils.parseInt(parse(startTime, cutType)));
        return compare == 0 ? TimeStateType.TYPE_NONE :
               compare == 1 ? backTimeType : frontTimeType;
    }

    /**
     * 当前时区
     * @param isDaylightSavingTime 夏令时
     * @param isShort 是否为短时区 GMT+08:00 -> +08:00
     * @param isIncludeGmt 包括GMT信息
     * @param isIncludeMinuteSeparator 包括分钟
     */
    public static String currentTimeZone(boolean isDaylightSavingTime,
                                         boolean isShort, boolean isIncludeGmt,
                                         boolean isIncludeMinuteSeparator) {
        int style = isShort ? TimeZone.SHORT : TimeZone.LONG;
        // With isShort set, the name looks like "GMT+08:00". The removals below strip the zone
        // prefix, leaving "+08:00".
        String name = TimeZone.getDefault().getDisplayName(isDaylightSavingTime, style);
        if(!isIncludeGmt) {
            if(name.contains("GMT")) name = name.replace("GMT", "");
            if(name.contains("CDT")) name = name.replace("CDT", "");
            if(name.contains("CST")) name = name.replace("CST", "");
        }
        // Dropping everything from ":" onward keeps only the signed hour, for example "+08". The
        // parse methods depend on this for Integer.parseInt.
        if(!isIncludeMinuteSeparator) name = name.contains(":") ? name.split(":")[0] : name;
        return name;
    }

    /**
     * 当前夏令时区
     */
    public static String currentDaylightSavingTimeZone() {
        return currentTimeZone(true, true, false, false);
    }

    /**
     * 当前标准时区
     */
    public static String currentStandardTimeZone() {
        return currentTimeZone(false, true, false, false);
    }

    /**
     * 时区转秒
     * @return 成功返回秒, 其他返回 : <br/>
     * 11 长度低于4 <br/>
     * 22 不用常理判断 <br/>
     * 33 无法根据:重新分析
     */
    public static int timeZoneToSecond(String timeZone) {
        // The values 11, 22 and 33 are error codes, not offsets, so a caller cannot tell them
        // apart from a real offset of 11, 22 or 33 seconds.
        if(TextUtils.isEmpty(timeZone) || timeZone.length() < 4) return 11;
        //+08:00 -678:50
        // The zone names are stripped first, so "GMT+08:00" is read as "+08:00".
        if(timeZone.contains("GMT")) timeZone = timeZone.replace("GMT", "");
        if(timeZone.contains("CDT")) timeZone = timeZone.replace("CDT", "");
        if(timeZone.contains("CST")) timeZone = timeZone.replace("CST", "");
        if(!timeZone.startsWith("+") && !timeZone.startsWith("-")) return 22;
        if(!timeZone.contains(":")) return 33;
        char flag = timeZone.charAt(0);
        String[] sp = timeZone.substring(1).split(":");
        int second = 0;
        // For example, "+08:00" gives 8*3600 + 0*60 = 28800, and "-05:30" gives -19800.
        second += Integer.parseInt(sp[0]) * 60 * 60;
        second += Integer.parseInt(sp[1]) * 60;
        return flag == '+' ? second : -second;
    }

    /**
     * 转换时间进度格式
     * @param progress 进度毫秒数
     * @param dst 模板，支持 dd HH mm ss
     * @return dd 天数，不足2位补0
     *         HH 总小时数
     *         mm 分钟
     *         ss 秒
     */
    public static String toTimeProgressFormat(Locale locale, long progress,
                                              @NonNull String dst) {
        long second = progress / 1000;//转换为秒
        long s = second % 60;//秒
        long m = second / 60 % 60;//分钟
        // Hours are the total count, not hours within the day, so 90000000 ms gives 25 hours
        // alongside 1 day.
        long h = second / 3600;//小时
        long d = second / 24 / 3600;//天
        // The replacements run in order, and each one scans the output of the previous replace.
        return dst
                .replace("dd", String.format(locale, "%02d", d))
                .replace("HH", String.format(locale, "%02d", h))
                .replace("mm", String.format(locale, "%02d", m))
                .replace("ss", String.format(locale, "%02d", s));
    }

    /**
     * 转换时间进度格式
     */
    public static String toTimeProgressFormat(long progress, @NonNull String dst) {
        return toTimeProgressFormat(LocaleUtil.getLocale(), progress, dst);
    }

    /**
     * 将字符串的日期转为时间戳
     * @param datetime 待转换的字符串
     * @param args 日期模板
     */
    public static long parse(String datetime, @NonNull Locale locale, @NonNull String... args) {
        // API 26 and above use java.time, older versions SimpleDateFormat, both in the default
        // time zone. A pattern without a time of day reads as midnight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TemporalAccessor t = DateTimeFormatter.ofPattern(toPattern(args), locale).parse(datetime);
            LocalTime time = t.isSupported(ChronoField.HOUR_OF_DAY) ? LocalTime.from(t) : LocalTime.MIDNIGHT;
            // A field missing from the pattern reads as its first value, as on the pre-O path.
            LocalDate date = LocalDate.of(t.isSupported(ChronoField.YEAR) ? t.get(ChronoField.YEAR) : 1970,
                    t.isSupported(ChronoField.MONTH_OF_YEAR) ? t.get(ChronoField.MONTH_OF_YEAR) : 1,
                    t.isSupported(ChronoField.DAY_OF_MONTH) ? t.get(ChronoField.DAY_OF_MONTH) : 1);
            return date.atTime(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
        Date d = null;
        try {
            d = new SimpleDateFormat(toPattern(args), locale).parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // On the pre-O path a parse failure returns 0. The java.time path throws instead.
        return d == null ? 0 : d.getTime();
    }

    /**
     * 将字符串的日期转为时间戳
     * @param datetime 待转换的字符串
     * @param args:日期模板
     * @return 时间戳
     */
    public static long parse(String datetime, @NonNull String... args) {
        return parse(datetime, LocaleUtil.getLocale(), args);
    }

    /**
     * 将字符串的日期转为时间戳
     * @param datetime:待转换的字符串
     * @return 时间戳
     */
    public static long parse(String datetime) {
        return parse(datetime, getDefaultPattern());
    }

    /**
     * 将Unix时间戳转为字符串日期
     * @param timestamp 期望转换的时间戳
     * @param pattern 日期模板
     * @return 已转换的字符串
     */
    public static String parse(long timestamp, @NonNull Locale locale, @NonNull String pattern) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //不超过10位视为秒，否则视为毫秒；按默认时区
            timestamp = Long.toString(timestamp).length() <= 10 ?
                    timestamp * 1000 : timestamp;
            return Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault())
                                .format(DateTimeFormatter.ofPattern(pattern, locale));
        }
        // The SimpleDateFormat path treats the value as milliseconds only, with no seconds
        // detection.
        return new SimpleDateFormat(pattern, locale).format(timestamp);
    }

    /**
     * 将Unix时间戳转为字符串日期
     * @param timestamp 期望转换的时间戳
     * @param pattern 日期模板
     * @return 已转换的字符串
     */
    public static String parse(long timestamp, String... pattern) {
        return parse(timestamp, LocaleUtil.getLocale(), toPattern(pattern));
    }

    /**
     * 将Unix时间戳转为字符串日期
     * @param timestamp 时间戳
     * @return 日期指定模板字符串
     */
    public static String parse(long timestamp) {
        return parse(timestamp, getDefaultPattern());
    }

    /**
     * 与{@link DateTimeType} 检索对照<br/>
     * 使用 | 隔开参数
     * @param timestamp 时间戳
     * @return 日期指定模板列表 key模板 value日期
     */
    public static Map<String, String> parseOfList(long timestamp) {
        Map<String, String> data = new HashMap<>();
        String[] k = splitPatternsAll();
        // The patterns are joined with "|" into one format, and the output is split on the same
        // character. This relies on no formatted field containing "|".
        String[] v = parse(timestamp, k).split("\\|");
        // The key is the bare pattern, for example "yyyy" or "E".
        for(int i = 0; i < k.length; i++) data.put(k[i].replaceAll("\\|", ""), v[i]);
        return data;
    }

    /**
     * 当前时间转为指定日期模板列表
     * @return 与{@link DateTimeType} 检索对照<br/>
     * 使用 | 隔开参数
     */
    public static Map<String, String> nowOfList() {
        return parseOfList(currentTimeMillis());
    }

    /**
     * 当前时间转为指定日期模板字符串
     * @param pattern 日期模板
     * @return 当前时间指定日期模板字符串
     */
    public static String now(@NonNull Locale locale, @NonNull String pattern) {
        return parse(currentTimeMillis(), locale, pattern);
    }

    /**
     * 当前时间转为指定日期模板字符串
     * @param pattern 日期模板
     * @return 当前时间指定日期模板字符串
     */
    public static String now(@NonNull String pattern) {
        return now(LocaleUtil.getLocale(), pattern);
    }

    /**
     * 当前时间转为指定日期模板字符串
     * @param args 日期模板
     * @return 当前时间指定日期模板字符串
     */
    public static String nows(@NonNull String... args) {
        return parse(currentTimeMillis(), args);
    }

    /**
     * 当前时间转为指定日期模板字符串
     * @param dateSymbol 日期部分模板
     * @param centerSymbol 日期与时间中间部分
     * @param timeSymbol 时间部分模板
     * @return 当前时间指定日期模板字符串
     */
    public static String now(@NonNull String dateSymbol, @NonNull String centerSymbol,
                             @NonNull String timeSymbol) {
        return parse(currentTimeMillis(), dateSymbol, centerSymbol, timeSymbol);
    }

    /**
     * 当前时间转为默认日期模板字符串, 格式为
     * <br/>yyyy-MM-dd HH:mm:ss
     * @return 当前时间指定日期模板字符串
     */
    public static String now() {
        return parse(currentTimeMillis());
    }

    /**
     * 当前时间按指定模板转为毫秒
     * @param pattern 日期模板
     * @return 当前时间毫秒
     */
    public static long nowTimeMillis(@NonNull String... pattern) {
        // Formatting and then reparsing with the same pattern truncates the current time to the
        // fields in the pattern.
        return parse(parse(System.currentTimeMillis(), pattern), pattern);
    }

    /**
     * 当前时间按指定模板转为毫秒
     * @return 当前时间毫秒
     */
    public static long nowTimeMillis() {
        return nowTimeMillis(getDefaultPattern());
    }

    /**
     * 当前时间毫秒为AM/PM
     */
    public static String nowA() {
        return now(DateTimeType.A);
    }

    /**
     * 从指定时间戳中获取时间年月日等分量
     * @param timestamp 时间戳
     * @param field -->
     * {@link Calendar#YEAR}, {@link Calendar#MONTH},
     * {@link Calendar#WEEK_OF_YEAR}, {@link Calendar#WEEK_OF_MONTH}
     * {@link Calendar#DAY_OF_WEEK}, {@link Calendar#DAY_OF_WEEK_IN_MONTH}, {@link Calendar#DAY_OF_YEAR}
     * {@link Calendar#DAY_OF_MONTH}, {@link Calendar#HOUR_OF_DAY}, {@link Calendar#MINUTE},
     * {@link Calendar#MILLISECOND}, {@link Calendar#SECOND}
     */
    public static int get(long timestamp, int field) {
        // This uses the device's default time zone and locale, unlike the fixed-offset parse path.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        return c.get(field);
    }

    /**
     * 从指定时间戳中获取时间年月日等分量
     * @param datetime 时间
     * @param pattern 解析模板
     * @param field -->
     * {@link Calendar#YEAR}, {@link Calendar#MONTH},
     * {@link Calendar#WEEK_OF_YEAR}, {@link Calendar#WEEK_OF_MONTH}
     * {@link Calendar#DAY_OF_WEEK}, {@link Calendar#DAY_OF_WEEK_IN_MONTH}, {@link Calendar#DAY_OF_YEAR}
     * {@link Calendar#DAY_OF_MONTH}, {@link Calendar#HOUR_OF_DAY}, {@link Calendar#MINUTE},
     * {@link Calendar#MILLISECOND}, {@link Calendar#SECOND}
     */
    public static int get(String datetime, String pattern, int field) {
        return get(parse(datetime, pattern), field);
    }

    /**
     * 从指定时间戳中获取时间年月日等分量
     * @param timestamp 时间戳
     * @param field -->
     * {@link Calendar#YEAR}, {@link Calendar#MONTH},
     * {@link Calendar#WEEK_OF_YEAR}, {@link Calendar#WEEK_OF_MONTH}
     * {@link Calendar#DAY_OF_WEEK}, {@link Calendar#DAY_OF_WEEK_IN_MONTH}, {@link Calendar#DAY_OF_YEAR}
     * {@link Calendar#DAY_OF_MONTH}, {@link Calendar#HOUR}, {@link Calendar#HOUR_OF_DAY},
     * {@link Calendar#MINUTE}, {@link Calendar#MILLISECOND}, {@link Calendar#SECOND}
     */
    public static int get(String timestamp, int field) {
        return get(timestamp, getDefaultPattern(), field);
    }

    /**
     * 从指定时间戳中获取时间年某一份量
     * @param timestamp 可用时间戳或标准时间戳
     * @return 年份
     */
    public static int getYear(long timestamp) {
        return get(timestamp, Calendar.YEAR);
    }

    /**
     * 从指定时间戳中获取时间月某一份量
     * @param timestamp 可用时间戳或标准时间戳
     * @return 月份 （0-11）
     */
    public static int getMonth(long timestamp) {
        return get(timestamp, Calendar.MONTH);
    }

    /**
     * 从指定时间戳中获取时间周某一份量
     * @param timestamp 可用时间戳或标准时间戳
     * @return 当前年的第几周
     */
    public static int getWeekOfYear(long timestamp) {
        return get(timestamp, Calendar.WEEK_OF_YEAR);
    }

    /**
     * 从指定时间戳中获取时间周某一份量
     * @param timestamp 可用时间戳或标准时间戳
     * @return 当前月的第几周
     */
    public static int getWeekOfMonth(long timestamp) {
        return get(timestamp, Calendar.WEEK_OF_MONTH);
    }

    /**
     * 从指定时间戳中获取时间周某一份量
     * @param timestamp 可用时间戳或标准时间戳
     * @return 该月的第几个星期几
     */
    public static int getDayOfWeekInMonth(long timestamp) {
        return get(timestamp, Calendar.DAY_OF_WEEK_IN_MONTH);
    }

    /**
     * 从指定时间戳中获取当前天数-年
     * @param timestamp 可用时间戳或标准时间戳
     * @return 当前天数
     */
    public static int getDayOfYear(long timestamp) {
        return get(timestamp, Calendar.DAY_OF_YEAR);
    }

    /**
     * 从指定时间戳中获取当前天数-周
     * @param timestamp 可用时间戳或标准时间戳
     * @return 星期天返回1，2-7对应周一到周六
     */
    public static int getDayOfWeek(long timestamp) {
        return get(timestamp, Calendar.DAY_OF_WEEK);
    }

    /**
     * 从指定时间戳中获取当前天数-月
     * @param timestamp 可用时间戳或标准时间戳
     * @return 当前天数
     */
    public static int getDate(long timestamp) {
        return get(timestamp, Calendar.DATE);
    }

    /**
     * 从指定时间戳中获取当前小时-12小时
     * @param timestamp 可用时间戳或标准时间戳
     * @return 当前小时
     */
    public static int getHour(long timestamp) {
        return get(timestamp, Calendar.HOUR);
    }

    /**
     * 从指定时间戳中获取当前小时-24小时
     * @param timestamp 可用时间戳或标准时间戳
     * @return 当前小时
     */
    public static int getHourOfDay(long timestamp) {
        return get(timestamp, Calendar.HOUR_OF_DAY);
    }

    /**
     * 从指定时间戳中获取当前分钟
     * @param timestamp 可用时间戳或标准时间戳
     * @return 当前分钟
     */
    public static int getMinute(long timestamp) {
        return get(timestamp, Calendar.MINUTE);
    }

    /**
     * 从指定时间戳中获取当前毫秒
     * @param timestamp 可用时间戳或标准时间戳
     * @return 当前毫秒
     */
    public static int getMillis(long timestamp) {
        return get(timestamp, Calendar.MILLISECOND);
    }

    /**
     * 从指定时间戳中获取当前秒
     * @param timestamp 可用时间戳或标准时间戳
     * @return 当前秒
     */
    public static int getSecond(long timestamp) {
        return get(timestamp, Calendar.SECOND);
    }

    /**
     * 从指定时间戳中获取时间年某一份量
     * 等同于 {@link #getYear(long)}
     * @param timestamp 日期格式
     * @return 年份
     */
    public static int getYear(String timestamp) {
        return get(timestamp, Calendar.YEAR);
    }

    /**
     * 从指定时间戳中获取时间月某一份量
     * 等同于 {@link #getMonth(long)}
     * @param timestamp 日期格式
     * @return 月份 （0-11）
     */
    public static int getMonth(String timestamp) {
        return get(timestamp, Calendar.MONTH);
    }

    /**
     * 从指定时间戳中获取时间周某一份量
     * 等同于 {@link #getWeekOfYear(long)}
     * @param timestamp 日期格式
     * @return 当前年的第几周
     */
    public static int getWeekOfYear(String timestamp) {
        return get(timestamp, Calendar.WEEK_OF_YEAR);
    }

    /**
     * 从指定时间戳中获取时间周某一份量
     * 等同于 {@link #getWeekOfMonth(long)}
     * @param timestamp 日期格式
     * @return 当前月的第几周
     */
    public static int getWeekOfMonth(String timestamp) {
        return get(timestamp, Calendar.WEEK_OF_MONTH);
    }

    /**
     * 从指定时间戳中获取时间周某一份量
     * 等同于 {@link #getDayOfWeekInMonth(long)}
     * @param timestamp 日期格式
     * @return 该月的第几个星期几
     */
    public static int getDayOfWeekInMonth(String timestamp) {
        return get(timestamp, Calendar.DAY_OF_WEEK_IN_MONTH);
    }

    /**
     * 从指定时间戳中获取当前天数-周
     * 等同于 {@link #getDayOfWeek(long)}
     * @param timestamp 日期格式
     * @return 星期天返回1，2-7对应周一到周六
     */
    public static int getDayOfWeek(String timestamp) {
        return get(timestamp, Calendar.DAY_OF_WEEK);
    }

    /**
     * 从指定时间戳中获取当前天数-年
     * 等同于 {@link #getDayOfYear(long)}
     * @param timestamp 日期格式
     * @return 当前天数
     */
    public static int getDayOfYear(String timestamp) {
        return get(timestamp, Calendar.DAY_OF_YEAR);
    }

    /**
     * 从指定时间戳中获取当前天数-月
     * 等同于 {@link #getDate(long)}
     * @param timestamp 日期格式
     * @return 当前天数
     */
    public static int getDate(String timestamp) {
        return get(timestamp, Calendar.DATE);
    }

    /**
     * 从指定时间戳中获取当前小时-12小时
     * 等同于 {@link #getHour(long)}
     * @param timestamp 日期格式
     * @return 当前小时
     */
    public static int getHour(String timestamp) {
        return get(timestamp, Calendar.HOUR);
    }

    /**
     * 从指定时间戳中获取当前小时-24小时
     * 等同于 {@link #getHourOfDay(long)}
     * @param timestamp 日期格式
     * @return 当前小时
     */
    public static int getHourOfDay(String timestamp) {
        return get(timestamp, Calendar.HOUR_OF_DAY);
    }

    /**
     * 从指定时间戳中获取当前分钟
     * 等同于 {@link #getMinute(long)}
     * @param timestamp 日期格式
     * @return 当前分钟
     */
    public static int getMinute(String timestamp) {
        return get(timestamp, Calendar.MINUTE);
    }

    /**
     * 从指定时间戳中获取当前毫秒
     * 等同于 {@link #getMillis(long)}
     * @param timestamp 日期格式
     * @return 当前毫秒
     */
    public static int getMillis(String timestamp) {
        return get(timestamp, Calendar.MILLISECOND);
    }

    /**
     * 从指定时间戳中获取当前秒
     * 等同于 {@link #getSecond(long)}
     * @param timestamp 日期格式
     * @return 当前秒
     */
    public static int getSecond(String timestamp) {
        return get(timestamp, Calendar.SECOND);
    }

    // 当前时间
    /**
     * 当前年份
     * @return 年份
     */
    public static int nowYear() {
        return getYear(currentTimeMillis());
    }

    /**
     * 当前月份
     * @return 月份 （0-11）
     */
    public static int nowMonth() {
        return getMonth(currentTimeMillis());
    }

    /**
     * 当前周数
     * @return 当前年的第几周
     */
    public static int nowWeekOfYear() {
        return getWeekOfYear(currentTimeMillis());
    }

    /**
     * 当前周数-月
     * @return 当前月的第几周
     */
    public static int nowWeekOfMonth() {
        return getWeekOfMonth(currentTimeMillis());
    }

    /**
     * 当前周数-星期
     * @return 星期天返回1，2-7对应周一到周六
     */
    public static int nowDayOfWeek() {
        return getDayOfWeek(currentTimeMillis());
    }

    /**
     * 当前天数-周比例数
     * @return 返回当前星期比例（1,2,3，4，5等）表示该月的第几个星期几
     */
    public static int nowDayOfWeekInMonth() {
        return getDayOfWeekInMonth(currentTimeMillis());
    }

    /**
     * 当前天数-年
     * @return 当前天数
     */
    public static int nowDayOfYear() {
        return getDayOfYear(currentTimeMillis());
    }

    /**
     * 当前天数-月
     * @return 当前天数
     */
    public static int nowDate() {
        return getDate(currentTimeMillis());
    }

    /**
     * 当前小时 -12
     * @return 当前小时
     */
    public static int nowHour() {
        return getHour(currentTimeMillis());
    }

    /**
     * 当前小时 -24
     * @return 当前小时
     */
    public static int nowHourOfDay() {
        return getHourOfDay(currentTimeMillis());
    }

    /**
     * 当前分钟
     * @return 当前分钟
     */
    public static int nowMinute() {
        return getMinute(currentTimeMillis());
    }

    /**
     * 当前秒
     * @return 当前秒
     */
    public static int nowSecond() {
        return getSecond(currentTimeMillis());
    }

    /**
     * 当前毫秒
     * @return 当前毫秒
     */
    public static int nowMillis() {
        return getMillis(currentTimeMillis());
    }

    /**
     * 当前时间毫秒
     * @return 当前时间毫秒
     */
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 默认日期格式
     */
    public static String getDefaultPattern() {
        return String.format("%s-%s-%s %s:%s:%s", DateTimeType.YEAR, DateTimeType.MONTH, DateTimeType.DAY,
                DateTimeType.HOUR, DateTimeType.MINUTE, DateTimeType.SECOND);
    }

    /**
     * 转为日期模板
     */
    public static String toPattern(@NonNull String... args) {
        StringBuilder sb = new StringBuilder();
        for(String arg : args) sb.append(arg);
        return sb.toString();
    }

    /**
     * 所有日期模板
     * 直接从 {@link DateTimeType} 映射到字符串参数
     */
    private static String[] splitPatternsAll() {
        String[] s = new String[]{
                DateTimeType.YEAR, DateTimeType.MONTH, DateTimeType.DAY, DateTimeType.HOUR,
                DateTimeType.MINUTE, DateTimeType.SECOND, DateTimeType.MILLIS, DateTimeType.WEEK_OF_YEAR,
                DateTimeType.WEEK_LONG, DateTimeType.A
        };
        // A separator goes after every entry except the last, so the joined format does not end
        // with "|".
        for(int i = 0;i < s.length && i < s.length - 1;i++) s[i] += "|";//开启分割项
        return s;
    }
}
