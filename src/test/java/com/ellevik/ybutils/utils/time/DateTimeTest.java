/*
 * Checks DateTime formatting, parsing, calendar fields, relative-time buckets, message texts, zone
 * names and ages. The default zone is pinned to Asia/Kolkata, which has a fixed +05:30 offset, so
 * results do not depend on the machine. setZone saves the JVM-wide default and restoreZone puts it
 * back after each test. TS is one fixed instant, and the unit constants are in milliseconds.
 */
package com.ellevik.ybutils.utils.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateTimeTest {
    /** 2023-11-14 22:13:20 UTC, 2023-11-15 03:43:20 in Kolkata. */
    private static final long TS = 1700000000000L;
    /**
     * Millisecond units used to build offsets from TS and from now.
     */
    private static final long MINUTE = 60_000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    private static final String FULL = "yyyy-MM-dd HH:mm:ss";
    private TimeZone saved;

    @Before
    public void setZone() {
        // Kept so restoreZone can return the process-wide default to other tests.
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void formatAndParseInTheDefaultZone() {
        assertEquals("2023-11-15 03:43:20", DateTime.parse(TS, Locale.US, FULL));
        // Passing TS/1000 formats to the same text, so a seconds timestamp is accepted as well as
        // milliseconds.
        assertEquals("2023-11-15 03:43:20", DateTime.parse(TS / 1000));
        // The varargs alternate DateTimeType fields and literal separators, building yyyy/MM/dd.
        assertEquals("2023/11/15", DateTime.parse(TS, DateTimeType.YEAR, "/", DateTimeType.MONTH, "/", DateTimeType.DAY));
        assertEquals(TS, DateTime.parse("2023-11-15 03:43:20"));
        // 1699986600000 is TS minus 3 h 43 m 20 s, which is midnight on 2023-11-15 in Kolkata.
        assertEquals(1699986600000L, DateTime.parse("2023-11-15", "yyyy-MM-dd"));
        assertEquals("yyyy-MM", DateTime.toPattern("yyyy", "-", "MM"));

        // New York is UTC-5 in November, so 22:13:20 UTC reads 17:13:20. In July it is UTC-4, so
        // 14:40 UTC on July 10 reads 10:40, and parsing reverses it.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        assertEquals("2023-11-14 17:13:20", DateTime.parse(TS));
        assertEquals("2023-07-10 10:40:00", DateTime.parse(1689000000000L));
        assertEquals(1689000000000L, DateTime.parse("2023-07-10 10:40:00"));
    }

    @Test
    public void parseOfListAndNow() {
        // The map is keyed by pattern letters, with values taken in the default zone.
        Map<String, String> fields = DateTime.parseOfList(TS);
        assertEquals("2023", fields.get("yyyy"));
        assertEquals("11", fields.get("MM"));
        assertEquals("15", fields.get("dd"));
        assertEquals("03", fields.get("HH"));
        assertEquals("43", fields.get("mm"));

        // Today's midnight in the default zone; a date-only pattern makes nowTimeMillis truncate
        // to the start of the day.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(midnight.getTimeInMillis(), DateTime.nowTimeMillis("yyyy-MM-dd"));
        // The tolerances allow for the clock moving between the two calls.
        assertTrue(Math.abs(DateTime.nowTimeMillis() - System.currentTimeMillis()) < 2000);
        assertTrue(Math.abs(DateTime.currentTimeMillis() - System.currentTimeMillis()) < 1000);
        assertEquals(String.valueOf(midnight.get(Calendar.YEAR)), DateTime.now("yyyy"));
        assertEquals(DateTime.now("yyyy-MM"), DateTime.nows("yyyy", "-", "MM"));
    }

    @Test
    public void millisecondTimestampsKeepTheirMillis() {
        assertEquals("2023-11-15 03:43:20.12", DateTime.parse(TS + 123, Locale.US, FULL + ".SS"));
    }

    @Test
    public void aPatternWithoutADayReadsTheFirstOfTheMonth() {
        Calendar first = Calendar.getInstance();
        // clear() zeroes every field, so the expected value is 2024-03-01 00:00 in the default
        // zone.
        first.clear();
        first.set(2024, Calendar.MARCH, 1);
        assertEquals(first.getTimeInMillis(), DateTime.parse("2024-03", "yyyy-MM"));
        first = Calendar.getInstance();
        // The expected value is the first of the current month at 00:00:00.000.
        first.set(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1, 0, 0, 0);
        first.set(Calendar.MILLISECOND, 0);
        assertEquals(first.getTimeInMillis(), DateTime.nowTimeMillis("yyyy", "-", "MM"));
    }

    @Test
    public void calendarFields() {
        assertEquals(2023, DateTime.getYear(TS));
        // getMonth returns the zero-based Calendar constant. Local TS falls on Wednesday 15
        // November.
        assertEquals(Calendar.NOVEMBER, DateTime.getMonth(TS));
        assertEquals(15, DateTime.getDate(TS));
        assertEquals(3, DateTime.getHourOfDay(TS));
        assertEquals(43, DateTime.getMinute(TS));
        assertEquals(20, DateTime.getSecond(TS));
        assertEquals(Calendar.WEDNESDAY, DateTime.getDayOfWeek(TS));
        assertEquals(2023, DateTime.getYear("2023-11-15 03:43:20"));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), DateTime.nowYear());
    }

    private static void assertLead(LeadTime lt, int type, long diff, int state) {
        // toString of the LeadTime is used as the assertion message to show the whole value on
        // failure.
        assertEquals(lt.toString(), type, lt.getTimeType());
        assertEquals(lt.toString(), diff, lt.getDiffTime());
        assertEquals(lt.toString(), state, lt.getTimeState());
    }

    @Test
    public void leadTimeBuckets() {
        // Local TS is 03:43, so 3 h back (00:43) is still today, but 5 h back (22:43 on the 14th)
        // is flagged yesterday. 40 h back gives 1 day with no flag. 20 days back reaches October
        // and is flagged last month. 90 days gives 3 months, and 800 days gives 2 years flagged
        // yesteryear.
        assertLead(DateTime.toLeadTime(TS, TS - 30_000), TimeType.TYPE_SECOND, 30, TimeStateType.TYPE_RECENTLY);
        assertLead(DateTime.toLeadTime(TS, TS - 5 * MINUTE), TimeType.TYPE_MINUTE, 5, TimeStateType.TYPE_NONE);
        assertLead(DateTime.toLeadTime(TS, TS - 3 * HOUR), TimeType.TYPE_HOUR, 3, TimeStateType.TYPE_NONE);
        assertLead(DateTime.toLeadTime(TS, TS - 5 * HOUR), TimeType.TYPE_HOUR, 5, TimeStateType.TYPE_YESTERDAY);
        assertLead(DateTime.toLeadTime(TS, TS - 40 * HOUR), TimeType.TYPE_DAY, 1, TimeStateType.TYPE_NONE);
        assertLead(DateTime.toLeadTime(TS, TS - 3 * DAY), TimeType.TYPE_DAY, 3, TimeStateType.TYPE_NONE);
        assertLead(DateTime.toLeadTime(TS, TS - 20 * DAY), TimeType.TYPE_DAY, 20, TimeStateType.TYPE_LAST_MONTH);
        assertLead(DateTime.toLeadTime(TS, TS - 90 * DAY), TimeType.TYPE_MONTH, 3, TimeStateType.TYPE_NONE);
        assertLead(DateTime.toLeadTime(TS, TS - 800 * DAY), TimeType.TYPE_YEAR, 2, TimeStateType.TYPE_YESTERYEAR);
        // Across a month boundary: Dec 1 10:00 against Nov 30 20:00 is yesterday.
        long dec1 = DateTime.parse("2023-12-01 10:00:00");
        assertLead(DateTime.toLeadTime(dec1, dec1 - 14 * HOUR), TimeType.TYPE_HOUR, 14, TimeStateType.TYPE_YESTERDAY);
        // Dec 1 23:00 against Nov 30 01:00 is 46 hours apart yet still yesterday, because the flag
        // follows the calendar day.
        assertLead(DateTime.toLeadTime(dec1 + 13 * HOUR, dec1 - 33 * HOUR), TimeType.TYPE_HOUR, 46, TimeStateType.TYPE_YESTERDAY);
    }

    @Test
    public void messageTimeWithTheDefaultTexts() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // These cases use the real clock, so every input is an offset from now.
        long now = System.currentTimeMillis();
        assertEquals("Recently", DateTime.toMessageTime(res, now - 10_000));
        // Five minutes plus a second still reads "5 minutes ago", so part minutes are dropped.
        assertEquals("5 minutes ago", DateTime.toMessageTime(res, now - 5 * MINUTE - 1000));
        assertEquals("Yesterday", DateTime.toMessageTime(res, now - DAY));
        assertEquals("3 days ago", DateTime.toMessageTime(res, now - 3 * DAY));
        // A 60-day-old time shows MM/dd, while one over a year old shows yyyy/MM/dd.
        assertEquals(DateTime.parse(now - 60 * DAY, "MM/dd"), DateTime.toMessageTime(res, now - 60 * DAY));
        assertEquals(DateTime.parse(now - 400 * DAY, "yyyy/MM/dd"), DateTime.toMessageTime(res, now - 400 * DAY));
        // The String overload accepts the formatted text of now and still reads "Recently".
        assertEquals("Recently", DateTime.toMessageTime(res, DateTime.parse(now)));
    }

    @Test
    public void aNullStyleTextFallsBackToTheFullDate() {
        // With the first and last style texts null, the seconds-old case and the days-old case
        // fall back to yyyy/MM/dd, while the minute text "m" is still used.
        MessageTimeStyle style = new MessageTimeStyle(null, "m", "h", "y", null);
        long now = System.currentTimeMillis();
        assertEquals(DateTime.parse(now - 5000, "yyyy/MM/dd"), DateTime.toMessageTime(now - 5000, style));
        assertEquals("2m", DateTime.toMessageTime(now - 2 * MINUTE - 1000, style));
        assertEquals(DateTime.parse(now - 3 * DAY, "yyyy/MM/dd"), DateTime.toMessageTime(now - 3 * DAY, style));
    }

    @Test
    public void timeZoneNamesAndSeconds() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        // currentStandardTimeZone keeps only the hours of the +05:30 offset.
        assertEquals("+05", DateTime.currentStandardTimeZone());
        assertEquals("+05:30", DateTime.currentTimeZone(false, true, false, true));
        assertEquals("GMT+05:30", DateTime.currentTimeZone(false, true, true, true));
        // timeZoneToSecond turns +05:30 into 5 × 3600 + 30 × 60 = 19800, +08:00 into 28800 and
        // -05:30 into -19800.
        assertEquals(19800, DateTime.timeZoneToSecond(DateTime.currentTimeZone(false, true, true, true)));
        assertEquals(28800, DateTime.timeZoneToSecond("+08:00"));
        assertEquals(-19800, DateTime.timeZoneToSecond("-05:30"));
        assertEquals(11, DateTime.timeZoneToSecond("+08"));
        assertEquals(22, DateTime.timeZoneToSecond("0800"));
        assertEquals(33, DateTime.timeZoneToSecond("+0800"));
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        assertEquals("Eastern Daylight Time", DateTime.currentTimeZone(true, false, true, true));
    }

    @Test
    public void progressFormatAndAges() {
        // 90,061,000 ms is 1 day, 1 h, 1 min and 1 s. dd shows 01 while HH shows the total of 25
        // hours.
        assertEquals("01 25:01:01", DateTime.toTimeProgressFormat(Locale.US, 90_061_000L, "dd HH:mm:ss"));
        // 125,000 ms is 2 minutes and 5 seconds.
        assertEquals("02:05", DateTime.toTimeProgressFormat(125_000L, "mm:ss"));
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -20);
        c.add(Calendar.DATE, -1);
        // Twenty years and one day ago gives age 20. Two days later it is one day short of twenty
        // years, which gives 19.0, and now gives 0.
        assertEquals(20, DateTime.calcArgs(c.getTimeInMillis()));
        c.add(Calendar.DATE, 2);
        assertEquals(19.0, DateTime.calcArgsOfDouble(c.getTimeInMillis()), 0);
        assertEquals(0, DateTime.calcArgs(System.currentTimeMillis()));
    }
}
