/*
 * Robolectric tests for ResUtil, run with native graphics so drawn pixels can be read back. They
 * cover lookup of resource ids by name, typed getters that return null, zero or a given fallback
 * for unknown ids, and bitmaps built from drawables, views, layouts and plain colours. They also
 * cover Uris written through FileProvider, path resolution for file and content Uris, and HTML
 * that embeds drawables. A Before method empties FileProvider's static cache of roots, since each
 * test has a new data directory and a stale root would point at the last one.
 */
package com.ellevik.ybutils.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void lookupsByNameAndTypedGettersWithFallbacks() {
        // Lookups by name return the generated id, and 0 for a name that does not exist.
        assertEquals(R.string.stringRecently, ResUtil.getStringId(app, "stringRecently"));
        assertEquals(0, ResUtil.getStringId(app, "missing"));
        assertEquals(R.drawable.ic_notification_default, ResUtil.getDrawableId(app, "ic_notification_default"));
        assertEquals(R.xml.ybutils_file_paths, ResUtil.getXmlId(app, "ybutils_file_paths"));
        assertEquals(R.array.stringToMemorySize, ResUtil.getTextArrayId(app, "stringToMemorySize"));
        assertEquals(R.color.colorShadow, ResUtil.getColorId(app, "colorShadow"));

        assertEquals("Recently", ResUtil.getString(app, "stringRecently"));
        assertEquals("Press back again to exit X", ResUtil.getString(app, R.string.stringDoubleBackText, "X"));
        // String, text and drawable lookups by an unknown name return null.
        assertNull(ResUtil.getString(app, "missing"));
        assertEquals("Yesterday", ResUtil.getText(app, "stringYesterday").toString());
        assertNull(ResUtil.getText(app, "missing"));
        // 0x7f7f0001 has no resource behind it here, so getters taking a fallback return that
        // fallback unchanged.
        assertEquals("fallback", ResUtil.getText(app, 0x7f7f0001, "fallback"));
        assertEquals("KB", ResUtil.getTextArray(app, "stringToMemorySize")[1].toString());
        CharSequence[] def = {"def"};
        assertArrayEquals(def, ResUtil.getTextArray(app, 0x7f7f0001, def));
        assertNotNull(ResUtil.getDrawable(app, "ic_notification_default"));
        assertNull(ResUtil.getDrawable(app, "missing"));
        // The colour comes back as an ARGB int, alpha included; an unknown name gives 0.
        assertEquals(0x8FA1A0A1, ResUtil.getColorInt(app, "colorShadow"));
        assertEquals(0x8FA1A0A1, ResUtil.getColorInt(app, R.color.colorShadow, app.getTheme()));
        assertEquals(0, ResUtil.getColorInt(app, "missing"));
        assertNotNull(ResUtil.getColorStateList(app, R.color.colorDefBtn));
        assertNotNull(ResUtil.getXml(app, R.xml.ybutils_file_paths));

        assertEquals(app.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size),
                ResUtil.getDimensionPixelSize(app, android.R.dimen.app_icon_size));
        // Getters without a fallback return 0, false or null for the unknown id.
        assertEquals(0L, ResUtil.getDimension(app, 0x7f7f0001));
        assertEquals(app.getResources().getInteger(android.R.integer.config_shortAnimTime),
                ResUtil.getInt(app, android.R.integer.config_shortAnimTime));
        assertFalse(ResUtil.getBool(app, 0x7f7f0001));
        assertNotNull(ResUtil.getLayout(app, android.R.layout.simple_list_item_1));
        assertNull(ResUtil.getLayout(app, 0x7f7f0001));
        assertNull(ResUtil.getFont(app, 0x7f7f0001));

        assertEquals("hello asset", ResUtil.getAssetsString(app, "sample.txt"));
        // A missing asset gives an empty string rather than null.
        assertEquals("", ResUtil.getAssetsString(app, "missing.txt"));
    }

    @Test
    public void bitmapsFromDrawablesViewsLayoutsAndColours() {
        Bitmap icon = ResUtil.drawableToBitmap(app, R.drawable.ic_notification_default);
        // The notification icon renders 48 pixels wide, and its centre pixel is white.
        assertEquals(48, icon.getWidth());
        assertEquals(Color.WHITE, icon.getPixel(24, 24));
        assertEquals(96, ResUtil.drawableToBitmap(app, R.drawable.ic_notification_default, 96, 10).getWidth());
        assertEquals(48, ResUtil.drawableToBitmap(app, R.drawable.ic_notification_default, 96, 10).getHeight());

        TextView view = new TextView(app);
        view.setText("snapshot");
        view.setBackgroundColor(Color.BLUE);
        // The view was never measured or laid out, so the bitmap's width matching getMeasuredWidth
        // shows that drawToBitmap measures it first.
        Bitmap shot = ResUtil.drawToBitmap(view);
        assertEquals(view.getMeasuredWidth(), shot.getWidth());
        assertEquals(Color.BLUE, shot.getPixel(0, 0));

        // A 20x20 frame holds a 10x10 red child at its origin, then scrolls by 5 in each
        // direction.
        FrameLayout frame = new FrameLayout(app);
        View red = new View(app);
        red.setBackgroundColor(Color.RED);
        frame.addView(red, new FrameLayout.LayoutParams(10, 10));
        frame.measure(View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 20, 20);
        frame.scrollTo(5, 5);
        Bitmap scrolled = ResUtil.drawToBitmap(frame, 20, 20);
        // With the scroll applied, the red child covers only pixels 0 to 4, so (2,2) is red and
        // (7,7) is left transparent.
        assertEquals(Color.RED, scrolled.getPixel(2, 2));
        assertEquals(0, scrolled.getPixel(7, 7));
        // A zero width gives null instead of a bitmap.
        assertNull(ResUtil.drawToBitmap(frame, 0, 20));

        Bitmap layout = ResUtil.drawToBitmap(app, android.R.layout.simple_list_item_1, 120, 40);
        assertEquals(120, layout.getWidth());
        assertEquals(Color.GREEN, ResUtil.drawToBitmap(Color.GREEN, 4, 4).getPixel(3, 3));
        // Plain colour bitmaps follow the same rule: a zero side gives null.
        assertNull(ResUtil.drawToBitmap(Color.GREEN, 0, 4));

        Bitmap big = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        // 400x100 with a limit of 200 is scaled to 200x50, keeping the 4:1 ratio.
        Bitmap safe = ResUtil.toSafeBitmap(big, 200);
        assertEquals(200, safe.getWidth());
        assertEquals(50, safe.getHeight());
        // When the bitmap already fits the limit, the same instance is returned, not a copy.
        assertTrue(big == ResUtil.toSafeBitmap(big, 1000));
        assertTrue(ResUtil.getMaxTextureSize(2048) >= 2048);
        // ARGB_8888 stores 4 bytes per pixel: 400 × 100 × 4.
        assertEquals(400 * 100 * 4, ResUtil.getBitmapSize(big));

        Bitmap target = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        assertTrue(ResUtil.drawBitmap(new Canvas(target), ResUtil.drawToBitmap(Color.RED, 4, 4), new Paint()));
        assertEquals(Color.RED, target.getPixel(1, 1));
        // A null bitmap draws nothing and returns false.
        assertFalse(ResUtil.drawBitmap(new Canvas(target), (Bitmap) null, (Paint) null));

        // The right half of a shrunk bitmap is still named in the original's coordinates.
        Bitmap halves = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // The left half is red and the right half, clipped to x 20 to 40, is blue.
        new Canvas(halves).drawColor(Color.RED);
        Canvas right = new Canvas(halves);
        right.clipRect(20, 0, 40, 20);
        right.drawColor(Color.BLUE);
        assertTrue(ResUtil.drawBitmap(new Canvas(target), halves, null, new Rect(20, 0, 40, 20), new Rect(0, 0, 4, 4), 20));
        // Blue in the target shows the source rectangle picked the right half even though the
        // bitmap was reduced to 20 pixels before drawing.
        assertEquals(Color.BLUE, target.getPixel(1, 1));
    }

    /** FileProvider keeps each authority's roots in a static map, while every test gets a new data dir. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is a private static field, so it is reached by reflection and cleared through the
        // null instance.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void urisAndFilesThroughTheFileProvider() throws IOException {
        // Writes a real 8x6 PNG into the cache dir, so it can be decoded again through the Uri.
        File file = new File(app.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            ResUtil.drawToBitmap(Color.RED, 8, 6).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The Uri is a content Uri whose authority is the package name plus ".provider".
        Uri uri = ResUtil.fileToUri(app, file);
        assertEquals(ContentResolver.SCHEME_CONTENT, uri.getScheme());
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
        assertEquals(8, ResUtil.uriToBitmap(app, uri).getWidth());

        TextView view = new TextView(app);
        view.setText("to uri");
        // The view is rendered to a bitmap and saved, so decoding its Uri gives a non-null bitmap.
        Uri viewUri = ResUtil.viewToUri(app, view);
        assertNotNull(ResUtil.uriToBitmap(app, viewUri));
        Uri bitmapUri = ResUtil.bitmapToUri(app, ResUtil.drawToBitmap(Color.RED, 3, 3));
        assertEquals(3, ResUtil.uriToBitmap(app, bitmapUri).getHeight());
        // Bitmaps are written to a file named tmp_bitmap_to_uri.png.
        assertTrue(bitmapUri.getPath().endsWith("tmp_bitmap_to_uri.png"));

        Uri fileUri = Uri.fromFile(file);
        // isFile and isContent check the scheme and return false for null; isUri parses a string
        // and rejects one without a scheme.
        assertTrue(ResUtil.isFile(fileUri));
        assertTrue(ResUtil.isContent(uri));
        assertFalse(ResUtil.isFile(null));
        assertTrue(ResUtil.isUri("content://x/y"));
        assertFalse(ResUtil.isUri("plain"));
        assertEquals(file.getPath(), ResUtil.uriToImageFile(app, fileUri).getPath());
        assertEquals(file.getPath(), ResUtil.uriToFile(fileUri).getPath());
        assertEquals(file.getPath(), ResUtil.uriToPath(app, fileUri));
        assertEquals(file.length(), ResUtil.getFileSize(file));
        // A directory reports -1 instead of a length.
        assertEquals(-1, ResUtil.getFileSize(app.getCacheDir()));
        // A relative name under a directory that does not exist gives null.
        assertNull(ResUtil.bitmapToUri(app, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), 100, "no/such/dir.png"));
    }

    @Test
    public void urisWithoutADataColumnFallBackToTheirPath() {
        // Nothing is written; the FileProvider Uri alone is enough for this path test.
        Uri uri = ResUtil.fileToUri(app, new File(app.getCacheDir(), "pic one.png"));
        // With no _data column, the result is the Uri's own path, space decoded, under the
        // provider root name "cache".
        assertEquals("/cache/pic one.png", ResUtil.uriToPath(app, uri));
        // No file path can be found, so no file is returned.
        assertNull(ResUtil.uriToImageFile(app, uri));
    }

    @Test
    public void contentUrisResolveThroughTheDataColumn() {
        // A provider whose rows name a file by its _data column, as the media store does.
        TestProvider.install("data.test", false, MediaStore.MediaColumns.DATA);
        // TestProvider answers for the authority data.test with a single _data column, and the
        // static row field supplies the row it returns.
        Uri uri = Uri.parse("content://data.test/items/1");
        TestProvider.row = new Object[]{"/storage/pic.png"};
        assertEquals("/storage/pic.png", ResUtil.uriToPath(app, uri));
        // A non-empty _data value is used directly as the path and as the file.
        assertEquals("/storage/pic.png", ResUtil.uriToImageFile(app, uri).getPath());
        // An empty _data column asks GetPathFromUri4kitkat, which knows no path for a plain content Uri.
        TestProvider.row = new Object[]{""};
        assertNull(ResUtil.uriToImageFile(app, uri));
        // uriToPath and uriToFile both fall back to the Uri's own path.
        assertEquals("/items/1", ResUtil.uriToPath(app, uri));
        assertEquals("/items/1", ResUtil.uriToFile(uri).getPath());
    }

    @Test
    public void htmlWithResourceImages() {
        // The %s placeholder is filled with the named drawable, which becomes one ImageSpan shown
        // as the object replacement char U+FFFC.
        Spanned html = ResUtil.fromHtmlOfResImg(app, "<b>icon</b> %s", null, R.drawable.class,
                "ic_notification_default");
        assertEquals("icon \uFFFC", html.toString());
        ImageSpan[] images = html.getSpans(0, html.length(), ImageSpan.class);
        assertEquals(1, images.length);
        Drawable d = images[0].getDrawable();
        // The drawable's bounds are set to its intrinsic width.
        assertEquals(d.getIntrinsicWidth(), d.getBounds().width());
        // A source naming no drawable still produces an ImageSpan.
        Spanned unknown = ResUtil.fromHtmlOfResImg(app, "<img src='nope'/>", null, R.drawable.class);
        assertEquals(1, unknown.getSpans(0, unknown.length(), ImageSpan.class).length);
    }
}
