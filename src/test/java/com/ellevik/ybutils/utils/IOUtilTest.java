/*
 * Exercises IOUtil's storage helpers: SharedPreferences maps, background deletion and saving of
 * files, log files, and bitmap encoding to files, to the Pictures directory and to MediaStore.
 * Asynchronous calls report through callbacks, so the tests wait with HandlerTest.awaitMain until
 * a condition those callbacks make true holds. Results go into copy-on-write lists or atomics
 * because the callbacks may write them from another thread. Before each test TestProvider is
 * installed on the MediaStore authority in refusing mode, so MediaStore writes fail until a test
 * sets its accept flag.
 */
package com.ellevik.ybutils.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import com.ellevik.ybutils.utils.handler.HandlerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IOUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mediaStore() {
        TestProvider.install(MediaStore.AUTHORITY, false);
    }

    /**
     * Reads the first n bytes of a file, failing the test if one read returns fewer.
     */
    private static byte[] head(File file, int n) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] b = new byte[n];
            assertEquals(n, in.read(b));
            return b;
        }
    }

    @Test
    public void sharedPreferencesWriteReadDelete() {
        Map<String, Object> data = new HashMap<>();
        data.put("i", 1);
        data.put("l", 2L);
        data.put("f", 1.5f);
        data.put("b", true);
        Set<Object> set = new HashSet<>();
        set.add(1);
        set.add(null);
        data.put("set", set);
        data.put("s", new StringBuilder("x"));
        data.put("n", null);
        assertTrue(IOUtil.writeSharedPreferences(app, "prefs", data));
        Map<String, Object> read = IOUtil.readSharedPreferences(app, "prefs");
        // Seven entries go in but six come back, because the entry with a null value is not
        // stored.
        assertEquals(6, read.size());
        // A long stays a Long on the way back.
        assertEquals(2L, read.get("l"));
        // The set {1, null} comes back as {"1"}: elements are stored as strings and the null
        // element is dropped.
        assertEquals(Set.of("1"), read.get("set"));
        // A StringBuilder comes back as its string content.
        assertEquals("x", read.get("s"));
        // Deleting keys i and l leaves four entries; the call with no keys removes every entry.
        assertTrue(IOUtil.deleteSharedPreferences(app, "prefs", "i", "l"));
        assertEquals(4, IOUtil.readSharedPreferences(app, "prefs").size());
        assertTrue(IOUtil.deleteSharedPreferences(app, "prefs"));
        assertTrue(IOUtil.readSharedPreferences(app, "prefs").isEmpty());
    }

    @Test
    public void deleteFilesReportsEachPathThenTheEnd() throws Exception {
        File a = new File(app.getCacheDir(), "a.tmp");
        File b = new File(app.getCacheDir(), "b.tmp");
        assertTrue(a.createNewFile() && b.createNewFile());
        List<String> results = new CopyOnWriteArrayList<>();
        // For each path the callback gets its position and 1 if it was deleted or 0 if not (the
        // missing file), then -1:-1 once the batch ends.
        IOUtil.deleteFile(app, (status, code) -> { results.add(status + ":" + code); return null; },
                a.getPath(), new File(app.getCacheDir(), "missing").getPath(), b.getPath());
        HandlerTest.awaitMain(() -> results.contains("-1:-1"));
        assertEquals(List.of("0:1", "1:0", "2:1", "-1:-1"), results);
        assertFalse(a.exists() || b.exists());

        File c = new File(app.getCacheDir(), "c.tmp");
        assertTrue(c.createNewFile());
        // The overload with a null callback still deletes the file.
        IOUtil.deleteFile(app, c.getPath(), null);
        HandlerTest.awaitMain(() -> !c.exists());

        // A call that joins while another still drains reports to its own callback.
        File d = new File(app.getCacheDir(), "d.tmp"), e = new File(app.getCacheDir(), "e.tmp"), f = new File(app.getCacheDir(), "f.tmp");
        assertTrue(d.createNewFile() && e.createNewFile() && f.createNewFile());
        // The first callback blocks on this latch, keeping the first batch busy so the second call
        // for e arrives while it is still draining.
        CountDownLatch held = new CountDownLatch(1);
        List<String> first = new CopyOnWriteArrayList<>(), second = new CopyOnWriteArrayList<>();
        IOUtil.deleteFile(app, (status, code) -> {
            first.add(status + ":" + code);
            try { held.await(); } catch (InterruptedException ignored) { }
            return null;
        }, d.getPath(), f.getPath());
        HandlerTest.awaitMain(() -> !first.isEmpty());
        IOUtil.deleteFile(app, (status, code) -> { second.add(status + ":" + code); return null; }, e.getPath());
        held.countDown();
        HandlerTest.awaitMain(() -> second.contains("-1:-1"));
        // Each callback hears only its own paths: d and f in the first, e in the second, each
        // closed by -1:-1.
        assertEquals(List.of("0:1", "1:1", "-1:-1"), first);
        assertEquals(List.of("0:1", "-1:-1"), second);
    }

    @Test
    public void saveFileAndLogFileReportTheirLength() throws Exception {
        String dir = new File(app.getCacheDir(), "saved").getPath();
        AtomicLong len = new AtomicLong();
        // The callback gets the file length after writing: 5 bytes for hello, then 7 once the
        // append flag adds two more.
        IOUtil.saveFile(dir, "f.txt", "hello".getBytes(StandardCharsets.UTF_8), l -> { len.set(l); return null; });
        HandlerTest.awaitMain(() -> len.get() == 5);
        len.set(0);
        IOUtil.saveFile(dir + "/f.txt", "!!".getBytes(StandardCharsets.UTF_8), true, l -> { len.set(l); return null; });
        HandlerTest.awaitMain(() -> len.get() == 7);
        assertEquals("hello!!", new String(Files.readAllBytes(new File(dir, "f.txt").toPath()), StandardCharsets.UTF_8));
        // A null directory fails at once with -1, so this is checked without waiting.
        IOUtil.saveFile((String) null, new byte[1], l -> { len.set(l); return null; });
        assertEquals(-1, len.get());

        AtomicReference<Boolean> saved = new AtomicReference<>();
        // The log text lands in a single .log file under logs in the app's external files
        // directory, holding just that text.
        IOUtil.saveLogFile(app, "log line", false, ok -> { saved.set(ok); return null; });
        HandlerTest.awaitMain(() -> saved.get() != null);
        assertTrue(saved.get());
        File[] logs = new File(app.getExternalFilesDir(null), "logs").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().endsWith(".log"));
        assertEquals("log line", new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8));
        // A directory path with or without a trailing slash gives the same File.
        assertEquals(new File(dir, "x"), IOUtil.getFile(dir, "x"));
        assertEquals(new File(dir + "/", "x"), IOUtil.getFile(dir + "/", "x"));
    }

    @Test
    public void bitmapsAreSavedByExtensionAndPictures() throws IOException {
        Bitmap bitmap = ResUtil.drawToBitmap(Color.RED, 10, 8);
        File jpg = new File(app.getCacheDir(), "p.jpg");
        File png = new File(app.getCacheDir(), "p.PNG");
        File webp = new File(app.getCacheDir(), "p.webp");
        // The format follows the extension, also for upper-case .PNG, and each file's leading
        // bytes prove it: FF D8 for JPEG, 89 PNG for PNG, and WEBP at offset 8 of the RIFF header.
        assertTrue(IOUtil.saveBitmap(app, bitmap, jpg));
        assertTrue(IOUtil.saveBitmap(app, bitmap, png, 80));
        assertTrue(IOUtil.saveBitmap(app, bitmap, webp));
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head(jpg, 2));
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head(png, 4));
        assertEquals("WEBP", new String(head(webp, 12), 8, 4, StandardCharsets.US_ASCII));
        // A null bitmap or a missing parent directory makes saveBitmap return false.
        assertFalse(IOUtil.saveBitmap(app, null, jpg));
        assertFalse(IOUtil.saveBitmap(app, bitmap, new File(app.getCacheDir(), "no/dir.jpg")));

        // The file is placed in the app's external Pictures directory; a null name gives null.
        File pictures = IOUtil.createPicturesFile(app, "shot.png");
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), pictures.getParentFile());
        assertNull(IOUtil.createPicturesFile(app, null));
        // The saved picture decodes back at width 10, and its path is handed to the media scanner.
        File saved = IOUtil.saveBitmapToPicture(app, bitmap, "shot.png");
        assertEquals(10, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        assertNull(IOUtil.saveBitmapToPicture(app, bitmap, null));

        byte[] bytes = IOUtil.bitmapToByteArray(bitmap);
        // The bytes decode back to a bitmap of the original height 8.
        assertEquals(8, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getHeight());
        assertNull(IOUtil.writeImageToDCIM(app, "title", "desc", bitmap));
        TestProvider.accept = true;
        assertTrue(IOUtil.writeImageToDCIM(app, "title", "desc", bitmap).startsWith("content://media/"));
    }
}
