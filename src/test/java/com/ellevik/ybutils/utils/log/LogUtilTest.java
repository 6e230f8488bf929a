/*
 * Checks LogUtil against Robolectric's ShadowLog. Nothing reaches logcat until debug is enabled,
 * tags join a global prefix to the caller's tag with an underscore, and the level, caller-info and
 * JSON options change the printed text. A separate test checks that records go to a listener and
 * are rotated into size-limited files. LogUtil's settings are static, so quiet() runs before each
 * test and reset() restores the global tag, minimum level and JSON options afterwards.
 */
package com.ellevik.ybutils.utils.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void quiet() {
        // Turns off debug, the call log and the listener, and clears captured output so every test
        // starts with empty logs.
        LogUtil.setDebugEnable(app, false);
        LogUtil.setCallLogEnable(false);
        LogUtil.setOnCallLogListener(null);
        ShadowLog.clear();
    }

    @After
    public void reset() {
        // The defaults are restored because settings made by one test would otherwise carry into
        // the next one in the same JVM.
        quiet();
        LogUtil.setTagOfGlobal("YB_TAG");
        LogUtil.setMinLogLevel(0);
        LogUtil.setCallerInfoEnable(true);
        LogUtil.setSkipLogPrintJson(true);
        LogUtil.clearLogPrintJsonClass();
    }

    private static List<ShadowLog.LogItem> logs(String tag) {
        // ShadowLog records every android.util.Log call; this helper keeps the entries for one
        // full tag such as "YB_TAG_Tag".
        return ShadowLog.getLogsForTag(tag);
    }

    @Test
    public void printsOnlyAfterDebugIsEnabled() {
        // With debug off, d prints nothing and returns -1.
        assertEquals(-1, LogUtil.d("Tag", "hidden"));
        assertTrue(logs("YB_TAG_Tag").isEmpty());

        LogUtil.setDebugEnable(app, true);
        // Five calls are made but only three carry the tag "Tag". i with a class uses the class's
        // simple name as its tag, and w with no tag uses the bare global tag.
        LogUtil.v("Tag", "v %s", 1);
        LogUtil.d("Tag", "d %s", 2);
        LogUtil.i(LogUtilTest.class, "i");
        LogUtil.w("plain w");
        LogUtil.e("Tag", (LogMessage) () -> "lazy e");
        List<ShadowLog.LogItem> items = logs("YB_TAG_Tag");
        assertEquals(3, items.size());
        assertEquals(Log.VERBOSE, items.get(0).type);
        // Each line carries a level marker such as "[V]" and then "[Tag]" followed by the
        // formatted text, here "v 1" after %s is filled.
        assertTrue(items.get(0).msg, items.get(0).msg.contains("[V]") && items.get(0).msg.contains("[Tag] v 1"));
        assertTrue(items.get(1).msg.contains("[D]"));
        assertEquals(Log.ERROR, items.get(2).type);
        assertTrue(items.get(2).msg.contains("lazy e"));
        // Caller info appends the frame of the test method that made the call.
        assertTrue(items.get(1).msg.contains("at com.ellevik.ybutils.utils.log.LogUtilTest.printsOnlyAfterDebugIsEnabled"));
        assertEquals(Log.INFO, logs("YB_TAG_LogUtilTest").get(0).type);
        assertEquals(Log.WARN, logs("YB_TAG").get(0).type);

        // setDebugEnableOfAuto derives the flag from the app, and under this test setup it comes
        // out false.
        LogUtil.setDebugEnableOfAuto(app);
        assertFalse(LogUtil.isDebug());
    }

    @Test
    public void optionsChangeWhatIsPrinted() {
        LogUtil.setDebugEnable(app, true);
        LogUtil.setTagOfGlobal("G");
        // With minimum level 3, d is filtered out and returns -1 while w still prints.
        LogUtil.setMinLogLevel(3);
        assertEquals(-1, LogUtil.d("T", "below"));
        LogUtil.setCallerInfoEnable(false);
        LogUtil.w("T", "kept");
        List<ShadowLog.LogItem> items = logs("G_T");
        assertEquals(1, items.size());
        // With caller info off, no "at" frame line follows the message.
        assertFalse(items.get(0).msg.contains("\n    at "));

        LogUtil.setMinLogLevel(0);
        Point p = new Point();
        // While JSON printing is skipped, %s uses toString, giving "point".
        LogUtil.d("T", "obj %s", p);
        assertTrue(logs("G_T").get(1).msg.endsWith("obj point"));
        LogUtil.setSkipLogPrintJson(false);
        // Point only becomes JSON after it is registered, giving {"x":3} from its getter. Json
        // implements ILogPrintJson and is printed as JSON without being registered.
        LogUtil.addLogPrintJsonClass(Point.class);
        LogUtil.d("T", "obj %s %s", p, new Json());
        assertTrue(logs("G_T").get(2).msg, logs("G_T").get(2).msg.endsWith("obj {\"x\":3} {\"name\":\"json\"}"));
        // A %d given a String cannot be formatted, so the raw pattern is logged followed by "|
        // format error" instead of the call throwing.
        LogUtil.d("T", "bad %d", "x");
        assertTrue(logs("G_T").get(3).msg.contains("bad %d | format error"));
    }

    @Test
    public void callbackGetsEachRecordAndRotatesFiles() throws Exception {
        File dir = new File(app.getCacheDir(), "rotate");
        LogUtil.setLogSavePath(dir, true);
        assertEquals(dir.getAbsolutePath(), LogUtil.getLogSavePath());
        // Each file is capped at 300 bytes and at most two files are kept. The one-hour interval
        // is long enough that no time-based rotation happens during the test.
        LogUtil.setLogSaveMaxFileBytes(300);
        LogUtil.setLogSaveMaxFileCount(2);
        LogUtil.setNewLogFileIntervalSecond(3600);
        LogUtil.setLogSaveCharset(StandardCharsets.UTF_8);
        LogUtil.setCallLogEnable(true);
        List<LogEntity> records = new CopyOnWriteArrayList<>();
        CountDownLatch last = new CountDownLatch(1);
        // The listener's return value decides whether a record is written: returning the entity
        // keeps it, while returning null for "sync" drops it, so "sync" never reaches a file.
        LogUtil.setOnCallLogListener(entity -> {
            records.add(entity);
            // Files are trimmed oldest first by modification time, so no two writes share a millisecond.
            try { Thread.sleep(3); } catch (InterruptedException ignored) { }
            // The writer runs one record after another, so every earlier write is done here.
            if (!entity.getMessage().contains("sync")) return entity;
            last.countDown();
            return null;
        });
        for (int i = 0; i < 8; i++) LogUtil.i("File", "record number " + i);
        LogUtil.i("File", "last");
        LogUtil.i("File", "sync");
        assertTrue(last.await(5, TimeUnit.SECONDS));
        // Ten records are expected: the eight numbered ones, "last" and "sync".
        assertEquals(10, records.size());
        // The entity's type for an i call is Log.INFO minus 2.
        assertEquals(Log.INFO - 2, records.get(0).getType());
        assertTrue(records.get(0).getMessage().contains("record number 0"));
        // Logcat stays silent while debug is off.
        assertTrue(logs("YB_TAG_File").isEmpty());

        // Rotation leaves exactly two files, each named log_ plus fourteen digits with an optional
        // _n suffix. The oldest records, including number 0, have been trimmed away.
        File[] files = dir.listFiles();
        assertEquals(2, files.length);
        for (File f : files) {
            assertTrue(f.getName().matches("log_\\d{14}(_\\d+)?\\.log"));
            assertTrue(f.length() <= 300);
        }
        String all = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8)
                + new String(Files.readAllBytes(files[1].toPath()), StandardCharsets.UTF_8);
        assertTrue(all.contains("record number 7") && all.contains("last"));
        assertFalse(all.contains("sync"));
        assertFalse(all.contains("record number 0"));
    }

    @Test
    public void savePathDefaultsAndMayBeUnset() {
        // A null path turns saving off, so the getter reports null.
        LogUtil.setLogSavePath((File) null, false);
        assertNull(LogUtil.getLogSavePath());
        // The Context overload uses a "logs" folder under the external cache dir and turns saving
        // on.
        LogUtil.setLogSavePath(app);
        assertEquals(new File(app.getExternalCacheDir(), "logs").getAbsolutePath(), LogUtil.getLogSavePath());
        assertTrue(LogUtil.isEnableSaveLog());
    }

    /**
     * Point does not implement ILogPrintJson, so it prints as JSON only once added with
     * addLogPrintJsonClass.
     */
    public static class Point {
        public int getX() { return 3; }
        @Override public String toString() { return "point"; }
    }

    /**
     * Json is printed through its getter, giving {"name":"json"}.
     */
    public static class Json implements ILogPrintJson {
        public String getName() { return "json"; }
    }
}
