/*
 * Robolectric tests that ToastManage shows a toast carrying the given text and duration in a
 * ToastXView, and that a null Build falls back to the shared default from getBuild(). They also
 * check how ToastXView paints its fill, border, rounded corners and shadow. The draw helper
 * renders each view into a fixed 200x100 bitmap, and the tests sample single pixels from it.
 */
package com.ellevik.ybutils.utils.toast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToastManageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Measuring with EXACTLY specs and laying out at the origin gives the view its 200x100 size
     * before drawing. ARGB_8888 keeps per-pixel alpha, so transparent corners and the shadow can
     * be told apart from the fill.
     */
    private static Bitmap draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void showsTheTextAsAShapedToast() {
        ToastManage.get().showToast(app, "Hello", new Build().setDuration(Toast.LENGTH_LONG));
        // Runs pending main-looper work before the latest toast is read from ShadowToast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        // The cast also asserts that the toast's view is a ToastXView.
        ToastXView view = (ToastXView) toast.getView();
        assertEquals("Hello", view.getText().toString());

        ToastManage.get().showToast(app, "Default", null);
        assertEquals("Default", ShadowToast.getTextOfLatestToast());
        // Passing a null Build makes the duration come from the manager's shared Build.
        assertEquals(ToastManage.get().getBuild().getDuration(), ShadowToast.getLatestToast().getDuration());
        Bitmap bitmap = draw(ShadowToast.getLatestToast().getView());
        // A non-zero alpha inside the default view shows that its background was painted.
        assertNotEquals(0, Color.alpha(bitmap.getPixel(30, 50)));
    }

    @Test
    public void drawsRoundedShapeBorderAndShadow() {
        ToastXView view = new ToastXView(app);
        new Build().setRadius(30).setBorderSize(4).setBorderColor(Color.RED)
                .setShadowRadius(8).setShadowOffsetY(2).apply(view);
        Bitmap bitmap = draw(view);
        // Shadow 8 (+2 down) and an inset border of 4: the shape spans x 12..188, y 14..86.
        assertEquals(0xE6333333, bitmap.getPixel(30, 50));
        // OR-ing in full alpha compares only the RGB channels, since the border pixel's alpha may
        // vary at x 9, just outside the fill.
        assertEquals(Color.RED, bitmap.getPixel(9, 50) | 0xFF000000);
        // Point (13,15) sits inside the 30-pixel corner radius, so the rounding leaves it mostly
        // clear.
        assertTrue(Color.alpha(bitmap.getPixel(13, 15)) < 0x40);
        // y 96 is below the shape's bottom edge, where only the shadow, shifted down by 2, can
        // reach.
        int shadow = bitmap.getPixel(100, 96);
        assertTrue(Integer.toHexString(shadow), Color.alpha(shadow) > 0);
    }

    @Test
    public void withoutARadiusTheViewStillShows() {
        // No radius, border or shadow is set, so the fill covers the whole view, including the
        // pixel at (0,0).
        ToastXView view = new ToastXView(app);
        view.setText("square");
        Bitmap bitmap = draw(view);
        assertEquals(0xE6333333, bitmap.getPixel(5, 5));
        assertEquals(0xE6333333, bitmap.getPixel(0, 0));
    }
}
