/*
 * Robolectric tests of the WebpManager builder chain. They load a resource, a file path and a
 * Drawable either into an ImageView or through submit(), and check that download() hands back a
 * File. Empty, null and missing models, and a destroyed activity, are each expected to report
 * onError. Every callback appends to one shared results list, and the tests wait on it, or on the
 * view's drawable, with HandlerTest.awaitMain before asserting order and contents.
 */
package com.ellevik.ybutils.utils.webp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.GlideException;
import com.ellevik.ybutils.utils.R;
import com.ellevik.ybutils.utils.ResUtil;
import com.ellevik.ybutils.utils.handler.HandlerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebpManagerTest {
    /**
     * The controller runs setup() so the activity starts live; the last test drives it to
     * destroyed.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();
    /**
     * A copy-on-write list lets callbacks append while the test thread reads it.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();

    /**
     * Records a Drawable, a File, or "error:" plus the model, and returns false from each
     * callback.
     */
    private final WebpManager.RequestListener listener = new WebpManager.RequestListener() {
        @Override public boolean onReady(Drawable resource, Object model, boolean first) { results.add(resource); return false; }
        @Override public boolean onReadyDownload(File resource, Object model, boolean first) { results.add(resource); return false; }
        @Override public boolean onError(GlideException e, Object model, boolean first) { results.add("error:" + model); return false; }
    };

    /**
     * Writes a 12x8 red PNG to the same cache file on each call, overwriting any earlier one.
     */
    private File png() throws IOException {
        File file = new File(activity.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            ResUtil.drawToBitmap(Color.RED, 12, 8).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void loadsIntoAnImageViewAndSubmits() throws Exception {
        ImageView view = new ImageView(activity);
        WebpManager.with(view).load(R.drawable.ic_notification_default).override(24).loopCount(-1)
                .listener(listener).into(view);
        HandlerTest.awaitMain(() -> view.getDrawable() != null);
        // Loading into the view produced exactly one ready callback.
        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof Drawable);

        String path = png().getPath();
        WebpManager.with(activity).load(path).listener(listener).submit();
        HandlerTest.awaitMain(() -> results.size() == 2);
        // No override is set, so the width 12 is the PNG's own width.
        assertEquals(12, ((Drawable) results.get(1)).getIntrinsicWidth());

        ColorDrawable colour = new ColorDrawable(Color.BLUE);
        // A Drawable given directly as the model also reaches onReady, making it the third result.
        WebpManager.with(activity).load(colour).listener(listener).submit();
        HandlerTest.awaitMain(() -> results.size() == 3);
    }

    @Test
    public void downloadHandsOnTheFile() throws Exception {
        String path = png().getPath();
        // Download mode delivers the result through onReadyDownload as a File.
        WebpManager.with(activity).download().load(path).listener(listener).submit();
        HandlerTest.awaitMain(() -> !results.isEmpty());
        File file = (File) results.get(0);
        assertTrue(file.isFile());
        // The delivered file has the same byte length as the source PNG.
        assertEquals(new File(path).length(), file.length());

        ImageView view = new ImageView(activity);
        // Download mode with into() and no listener should still end with a drawable on the view.
        WebpManager.with(activity).download().load(path).override(12).into(view);
        HandlerTest.awaitMain(() -> view.getDrawable() != null);
    }

    @Test
    public void emptyModelsAndDestroyedActivitiesReportAnError() {
        ImageView view = new ImageView(activity);
        ColorDrawable fallback = new ColorDrawable(Color.GREEN);
        // These asserts run without waiting, so the empty-model error and the fallback drawable
        // take effect at once.
        WebpManager.with(activity).load("").defaults(fallback).listener(listener).into(view);
        // String concatenation of "" leaves just "error:", while a null model below gives
        // "error:null".
        assertEquals(List.of("error:"), results);
        assertSame(fallback, view.getDrawable());
        WebpManager.with(activity).load((String) null).listener(listener).submit();
        WebpManager.with(activity).load("missing.webp").listener(listener).submit();
        assertEquals(List.of("error:", "error:null", "error:missing.webp"), results);

        // Moves the activity through pause, stop and destroy before loading again.
        controller.pause().stop().destroy();
        ImageView late = new ImageView(activity);
        WebpManager.with(activity).load(R.drawable.ic_notification_default).placeholder(R.drawable.ic_notification_default)
                .listener(listener).into(late);
        // Index 3 follows the three earlier errors; the destroyed activity is reported as an error
        // whose model is the resource id.
        assertEquals("error:" + R.drawable.ic_notification_default, results.get(3));
        // The placeholder is still set on the view although the load itself fails.
        assertNotNull(late.getDrawable());
    }
}
