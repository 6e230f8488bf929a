/*
 * Checks ColorUtils' colour extraction, bitmap conversion and text-gradient helpers against
 * bitmaps drawn with native graphics, so pixel reads return real colours. Bitmaps from
 * ResUtil.drawToBitmap are passed to the vibrant and muted colour pickers, to thumbnail, file,
 * MediaStore and byte-array conversions, and to the drawable overloads. MediaStore inserts go
 * through TestProvider, which refuses them until its accept flag is set. The gradient test reads
 * the LinearGradient endpoints back by reflection and checks each direction against the view's
 * measured size.
 */
package com.ellevik.ybutils.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void vibrantAndMutedColours() {
        Bitmap red = ResUtil.drawToBitmap(Color.rgb(200, 30, 30), 40, 40);
        // A strong red (200, 30, 30) maps to pure Color.RED as the vibrant colour and to hue 0,
        // saturation 0.1, value 1 as the muted one.
        assertEquals(Color.RED, ColorUtils.getVibrantColor(red, Color.BLUE));
        assertEquals(Color.HSVToColor(new float[]{0, 0.1f, 1}), ColorUtils.getMutedColor(red, Color.BLUE));
        Bitmap grey = ResUtil.drawToBitmap(Color.GRAY, 40, 40);
        // A grey bitmap yields the fallback colour passed in, BLUE.
        assertEquals(Color.BLUE, ColorUtils.getVibrantColor(grey, Color.BLUE));
        float[] hsv = new float[3];
        // This overload writes into the hsv array: hue 0 from the red bitmap, with saturation and
        // value taken from the two 0.5 arguments.
        ColorUtils.getVibrantColor(red, hsv, 0.5f, 0.5f, Color.BLUE);
        assertArrayEquals(new float[]{0, 0.5f, 0.5f}, hsv, 0.001f);

        BitmapDrawable drawable = new BitmapDrawable(app.getResources(), red);
        // The drawable overloads with null as the second argument give the same results as the
        // bitmap ones.
        assertEquals(Color.RED, ColorUtils.getVibrantColor(drawable, null, Color.BLUE));
        assertEquals(Color.HSVToColor(new float[]{0, 0.1f, 1}), ColorUtils.getMutedColor(drawable, null, Color.BLUE));
        // A colour drawable has no size of its own.
        assertEquals(Color.RED, ColorUtils.getVibrantColor(new ColorDrawable(Color.RED), null, Color.BLUE));
    }

    @Test
    public void bitmapConversions() throws Exception {
        Bitmap red = ResUtil.drawToBitmap(Color.RED, 40, 20);
        Bitmap fromDrawable = ColorUtils.toBitmap(new BitmapDrawable(app.getResources(), red));
        // The bitmap from the drawable keeps the 40-pixel width and the red pixels.
        assertEquals(red.getWidth(), fromDrawable.getWidth());
        assertEquals(Color.RED, fromDrawable.getPixel(5, 5));

        File file = new File(app.getCacheDir(), "c.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Robolectric's MediaStore.getBitmap answers with a stand-in bitmap, so only its presence is checked.
        assertTrue(ColorUtils.toBitmap(app, Uri.fromFile(file)) != null);
        // A thumbnail is 500 wide by default, and the 40x20 source keeps its 2:1 ratio at 500x250.
        assertEquals(500, ColorUtils.getThumbnail(app, Uri.fromFile(file)).getWidth());
        Bitmap thumb = ColorUtils.getThumbnail(red);
        assertEquals(500, thumb.getWidth());
        assertEquals(250, thumb.getHeight());
        // For the 40x20 source the expected width of 100 is twice 50, matching the source's 2:1
        // ratio.
        assertEquals(100, ColorUtils.getThumbnail(red, 50, false).getWidth());

        // While TestProvider refuses inserts on the MediaStore authority, toUri returns null; once
        // accept is set the insert succeeds and gives a Uri with authority "media".
        TestProvider.install(MediaStore.AUTHORITY, false);
        assertNull(ColorUtils.toUri(app, red));
        TestProvider.accept = true;
        Uri stored = ColorUtils.toUri(app, red);
        assertEquals("media", stored.getAuthority());

        // bmpToByteArray recycles the bitmap it is given, so a copy is passed to keep red usable;
        // the overload with false leaves red unrecycled.
        Bitmap copy = red.copy(Bitmap.Config.ARGB_8888, false);
        byte[] bytes = ColorUtils.bmpToByteArray(copy);
        assertTrue(copy.isRecycled());
        assertTrue(bytes.length > 0);
        assertTrue(ColorUtils.bmpToByteArray(red, false).length > 0);
        assertTrue(!red.isRecycled());
    }

    /**
     * Reads the gradient's start and end points from LinearGradient's private mX0, mY0, mX1 and
     * mY1 fields into {x0, y0, x1, y1}; the cast fails if the paint holds another kind of shader.
     */
    private static float[] ends(TextView view) throws Exception {
        LinearGradient shader = (LinearGradient) view.getPaint().getShader();
        float[] out = new float[4];
        String[] names = {"mX0", "mY0", "mX1", "mY1"};
        for (int i = 0; i < 4; i++) {
            Field f = LinearGradient.class.getDeclaredField(names[i]);
            f.setAccessible(true);
            out[i] = f.getFloat(shader);
        }
        return out;
    }

    @Test
    public void textGradientsAndCancel() throws Exception {
        TextView view = new TextView(app);
        view.setText("gradient");
        int[] colors = {Color.RED, Color.BLUE};
        ColorUtils.setTextGradientOfVertical(view, colors);
        // The measured size is read once after the first gradient call, and each direction is
        // compared with zero tolerance: vertical (0,0) to (0,h), horizontal (0,0) to (w,0),
        // diagonal (0,0) to (w,h), reverse diagonal (w,0) to (0,h).
        int w = view.getMeasuredWidth(), h = view.getMeasuredHeight();
        assertArrayEquals(new float[]{0, 0, 0, h}, ends(view), 0);
        ColorUtils.setTextGradientOfHorizontal(view, colors, new float[]{0f, 1f});
        assertArrayEquals(new float[]{0, 0, w, 0}, ends(view), 0);
        ColorUtils.setTextGradientOfDiagonal(view, colors);
        assertArrayEquals(new float[]{0, 0, w, h}, ends(view), 0);
        ColorUtils.setTextGradientOfReverseDiagonal(view, colors);
        assertArrayEquals(new float[]{w, 0, 0, h}, ends(view), 0);

        // Green is set first, so the check shows that cancelTextGradient both drops the shader and
        // resets the colour to colorDefBtn.
        view.setTextColor(Color.GREEN);
        ColorUtils.cancelTextGradient(view);
        assertNull(view.getPaint().getShader());
        assertEquals(app.getColor(R.color.colorDefBtn), view.getCurrentTextColor());
        // The overload taking 0 also leaves the colour at colorDefBtn.
        ColorUtils.cancelTextGradient(view, 0);
        assertEquals(app.getColor(R.color.colorDefBtn), view.getCurrentTextColor());
    }
}
