/*
 * Plays frame sequences through FrameAnimation's builder and control objects on a real activity's
 * ImageView, moving time forward by advancing the paused main looper. The callback records each
 * shown frame index, tagging the initial frame with "i" and the end frame with "e", and counts
 * completions. Each test compares the exact sequence of frames against the frame time it set. The
 * builder takes frame time, loop count, start and end frames, and into() binds it to a view,
 * returning the control used for play, pause, stop and release.
 */
package com.ellevik.ybutils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameAnimationTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ImageView view = new ImageView(activity);
    private final Drawable[] frames = {new ColorDrawable(1), new ColorDrawable(2), new ColorDrawable(3)};
    private final List<String> shown = new ArrayList<>();
    private int completes;

    private final FrameAnimation.CallbackTarget callback = new FrameAnimation.CallbackTarget() {
        @Override
        public void onTarget(@NonNull View v, @NonNull Drawable drawable, int index, int length, int status) {
            // Index plus suffix: "i" for INIT, "e" for END, nothing otherwise, so frame 2 reported
            // as the end frame gives "2e".
            shown.add(index + (status == FrameAnimation.FrameStatus.INIT ? "i" : status == FrameAnimation.FrameStatus.END ? "e" : ""));
        }
        @Override
        public void onComplete(@NonNull View v, int length, int status) { completes++; }
    };

    /**
     * Runs the main looper tasks due within the next millis milliseconds; idle(0) runs only those
     * already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void loopsPlayEachFrameOnceAndStopOnTheEndFrame() {
        FrameAnimation.FrameControl control = FrameAnimation.create().time(10).loop(2).load(frames)
                .setCallbackTarget(callback).into(view);
        // into() shows the initial frame before play, once pending tasks run.
        idle(0);
        assertEquals(List.of("0i"), shown);
        assertSame(frames[0], view.getDrawable());
        control.play();
        idle(100);
        // Two loops of three 10 ms frames fit within 100 ms, then the end is reported on frame 2,
        // which stays on the view, and onComplete has run three times.
        assertEquals(List.of("0i", "0", "1", "2", "0", "1", "2", "2e"), shown);
        assertSame(frames[2], view.getDrawable());
        assertEquals(3, completes);
        assertTrue(control.isStop());
        idle(100);
        // Another 100 ms adds nothing, since the animation has stopped.
        assertEquals(8, shown.size());
    }

    @Test
    public void aPassEndsOnTheEndFrameAndPlayAfterPauseKeepsOneChain() {
        FrameAnimation.FrameControl control = FrameAnimation.create().time(10).loop(2).endFrameIndex(1).load(frames)
                .setCallbackTarget(callback).into(view);
        control.play();
        idle(100);
        // With endFrameIndex(1) each pass shows only frames 0 and 1, and the end is reported on
        // frame 1.
        assertEquals(List.of("0i", "0", "1", "0", "1", "1e"), shown);

        shown.clear();
        control = FrameAnimation.create().time(10).load(frames).setCallbackTarget(callback).into(view);
        control.play();
        idle(10);
        control.pause();
        // If play after pause started a second timing chain, extra frames would appear within the
        // next 30 ms.
        control.play();
        idle(30);
        // 0 at once and 1 after 10 ms; play shows 2 at once, then one frame every 10 ms.
        assertEquals(List.of("0i", "0", "1", "2", "0", "1", "2"), shown);
    }

    @Test
    public void pauseStopAndRelease() {
        FrameAnimation.FrameControl control = FrameAnimation.create().time(10).load(true, frames.clone())
                .setCallbackTarget(callback).into(view);
        control.play();
        idle(10);
        control.pause();
        assertTrue(control.isPause());
        idle(100);
        // A plain pause lets the pass run on and halts when it reaches the end frame.
        assertEquals(List.of("0i", "0", "1"), shown);
        // Frame 1 is left on the view once the pause takes hold.
        assertSame(frames[1], view.getDrawable());

        control.play();
        idle(10);
        // pauseNow halts at once: no frame appears in the next 100 ms.
        control.pauseNow();
        int count = shown.size();
        idle(100);
        assertEquals(count, shown.size());

        control.play();
        idle(10);
        // stop also halts further frames and sets isStop.
        control.stop();
        assertTrue(control.isStop());
        count = shown.size();
        idle(100);
        assertEquals(count, shown.size());

        control.stopNow();
        // stopNow and release on a stopped control must not throw, and release leaves isPause
        // false.
        control.release();
        assertFalse(control.isPause());
        FrameAnimation.FrameBuilder empty = FrameAnimation.create().load(new Drawable[0]);
        // With an empty frame array, into() throws NullPointerException.
        assertThrows(NullPointerException.class, () -> empty.into(view));
    }

    @Test
    public void resourceIdsStartFrameAndFullScreen() {
        // Frames loaded from resource ids, with startFrameIndex(1), report frame 1 as the initial
        // frame.
        FrameAnimation.create().time(25).startFrameIndex(1)
                .load(R.drawable.ic_notification_default, android.R.drawable.ic_delete)
                .setCallbackTarget(callback).into(view);
        idle(0);
        assertEquals(List.of("1i"), shown);

        // intoOfFullScreen shows frames as the background of the window's content view; frame 0 is
        // checked there.
        FrameAnimation.create().timeNormal().endFrameIndex(0).load(frames).intoOfFullScreen(activity.getWindow());
        idle(0);
        assertSame(frames[0], activity.findViewById(android.R.id.content).getBackground());

        ImageView named = new ImageView(activity);
        // Loading by name prefix over a numeric range finds no resource named no_such_frame_, so
        // even after play and a second of time no drawable is set.
        FrameAnimation.create().load(activity, "no_such_frame_", 1, 3, true).into(named).play();
        idle(1000);
        assertNull(named.getDrawable());
    }
}
