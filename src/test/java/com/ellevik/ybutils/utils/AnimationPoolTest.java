/*
 * Robolectric tests of AnimationPool, in which queued holders move a view from one anchor view's
 * position to another's. setUp places a 20x20 source at the content origin and a target at margins
 * (200, 300), then pauses the Choreographer. From then on, time and frames advance only through
 * idle calls. The test builder records every created view in animViews and every bound holder id
 * in bound, and the tests read these as the run order. After each test, the pool entry for the
 * activity's window is released, since the pool is a single shared instance.
 */
package com.ellevik.ybutils.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnimationPoolTest {
    private Activity activity;
    private FrameLayout content;
    private View from, to;
    /**
     * Views in creation order, so index 0 belongs to the first holder that was bound.
     */
    private final List<View> animViews = new ArrayList<>();
    /**
     * Ids of bound holders in binding order; a holder shows up here when it starts.
     */
    private final List<Long> bound = new ArrayList<>();

    /**
     * Shared by every holder in these tests. It sizes each moving view at 10x10, uses DEFAULT
     * alignment and binds by returning the holder unchanged.
     */
    private final AnimationPool.OnAnimationBuilder builder = new AnimationPool.OnAnimationBuilder() {
        @NonNull @Override
        public View onCreateAnimView(@NonNull Context context, @NonNull AnimationPool.AnimationHolder holder, int type) {
            View view = new View(context);
            animViews.add(view);
            return view;
        }
        @Override
        public void onAnimViewLayoutParams(@NonNull AnimationPool.AnimationHolder holder, @NonNull ViewGroup.LayoutParams lp, int type) {
            lp.width = 10;
            lp.height = 10;
        }
        @Nullable @Override
        public AnimationPool.AnimationHolder onBindHolder(@NonNull AnimationPool.AnimationHolder holder, @NonNull View animView,
                                                          @Nullable Object data, int type, @NonNull Consumer<AnimationPool.AnimationHolder> callback) {
            bound.add(holder.getId());
            return holder;
        }
        @Override public int onEnableFromAlign(int type) { return AlignType.DEFAULT; }
        @Override public int onEnableToAlign(int type) { return AlignType.DEFAULT; }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        from = new View(activity);
        to = new View(activity);
        content.addView(from, new FrameLayout.LayoutParams(20, 20));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(20, 20);
        lp.leftMargin = 200;
        lp.topMargin = 300;
        content.addView(to, lp);
        // Runs pending main-looper work so both anchors are laid out before frames are paused.
        idle(0);
        // From here animation frames run only as the tests advance the clock: one frame per idle.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
    }

    @After
    public void release() {
        // Clears this window's holders and moving views so no queue carries over into the next
        // test.
        AnimationPool.get().release(activity.getWindow());
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs posted starts, then the first animation frame, which fixes the animators' start time. */
    private static void begin() {
        idle(0);
        idle(1);
        idle(1);
    }

    /**
     * Builds a holder that moves from `from` to `to` with separate X and Y durations. Only X gets
     * a LinearInterpolator, so X positions can be checked exactly, while Y keeps the holder's own
     * interpolator.
     */
    private AnimationPool.AnimationHolder holder(long id, long xMillis, long yMillis) {
        AnimationPool.AnimationHolder holder = new AnimationPool.AnimationHolder(id, builder);
        holder.setFromView(from);
        holder.setToView(to);
        holder.setXDuration(xMillis);
        holder.setYDuration(yMillis);
        holder.setXInterpolator(new LinearInterpolator());
        return holder;
    }

    private AnimationPool.AnimationBuilder queue(AnimationPool.AnimationHolder... holders) {
        // Each call adds to the pool entry for the activity's window and creates a queue from it.
        return AnimationPool.get().with(activity.getWindow()).addAnimationHolderAll(holders).createQueue();
    }

    /** Where a view sits in the content view (which is below the action bar), the frame the moving views use. */
    private int[] inContent(View view) {
        int[] xy = new int[2], contentXY = new int[2];
        view.getLocationInWindow(xy);
        content.getLocationInWindow(contentXY);
        // If the content view sat at (0, 56) in the window and `to` at (200, 356), this would
        // return (200, 300).
        return new int[]{xy[0] - contentXY[0], xy[1] - contentXY[1]};
    }

    @Test
    public void holdersFlyFromViewToViewOneAfterTheOther() {
        int[] start = inContent(from), end = inContent(to);
        // Holder 1 takes 100 ms in X and 300 ms in Y; holder 2 takes 100 ms on both axes.
        queue(holder(1, 100, 300), holder(2, 100, 100)).startQueue();
        begin();
        View anim = animViews.get(0);
        assertSame(content, anim.getParent());
        assertEquals(View.VISIBLE, anim.getVisibility());
        assertEquals(1f, anim.getAlpha(), 0);
        assertEquals(start[0], anim.getX(), 1);
        assertEquals(start[1], anim.getY(), 1);
        assertEquals(List.of(1L), bound);

        // 150 ms is past holder 1's 100 ms X duration but short of its 300 ms Y duration.
        idle(150);
        // X has arrived, Y is still on its way: the holder is not done yet.
        assertEquals(end[0], anim.getX(), 0);
        assertTrue(anim.getY() < end[1]);
        assertEquals(View.VISIBLE, anim.getVisibility());
        assertEquals(List.of(1L), bound);

        // 150 + 200 = 350 ms passes the 300 ms Y duration. Holder 1 ends, its view goes GONE and
        // holder 2 is bound.
        idle(200);
        assertEquals(end[1], anim.getY(), 0);
        assertEquals(View.GONE, anim.getVisibility());
        assertEquals(List.of(1L, 2L), bound);
        // begin plus 150 ms outlasts holder 2's 100 ms on both axes. With no third holder, bound
        // stays [1, 2].
        begin();
        idle(150);
        assertEquals(List.of(1L, 2L), bound);
        assertEquals(View.GONE, animViews.get(1).getVisibility());
        // Once the queue has finished, its moving views have left the content view.
        assertNull(anim.getParent());
        assertNull(animViews.get(1).getParent());
    }

    @Test
    public void syncStartsAllAtOnceAndPostWaitsForTheLooper() {
        // startQueueSyncPost binds nothing until the looper runs, and then both holders bind in
        // the same pass instead of one after the other.
        queue(holder(1, 100, 100), holder(2, 100, 100)).startQueueSyncPost();
        assertTrue(bound.isEmpty());
        begin();
        assertEquals(List.of(1L, 2L), bound);
        idle(100);
        assertEquals(View.GONE, animViews.get(1).getVisibility());

        // startQueuePost defers the start; holder 3 has a Y duration of 0 ms.
        queue(holder(3, 50, 0)).startQueuePost();
        // The views that left the content view asked for a layout pass, which runs on the next frame first.
        idle(1);
        assertEquals(List.of(1L, 2L, 3L), bound);
        // startQueueSync binds at once, with no looper step, so bound has its fourth entry right
        // after the call.
        queue(holder(4, 50, 0)).startQueueSync();
        assertEquals(4L, (long) bound.get(3));
    }

    @Test
    public void pauseCancelAndStop() {
        AnimationPool.AnimationBuilder q = queue(holder(1, 200, 200), holder(2, 200, 200));
        q.startQueue();
        begin();
        idle(50);
        // Paused after 50 of 200 ms. X read now must still match after another 100 ms.
        q.pauseQueue();
        assertTrue(q.isPause());
        View anim = animViews.get(0);
        float x = anim.getX();
        idle(100);
        assertEquals(x, anim.getX(), 0);

        // Cancelling keeps holder 2 from starting: even 500 ms later, far past 200 ms, bound is
        // still [1].
        q.cancelQueue();
        assertTrue(q.isCancel());
        idle(500);
        assertEquals(List.of(1L), bound);
        // The second holder stays queued.
        assertEquals(1, q.getCount());
    }

    @Test
    public void aResumedQueueStartsHoldersAddedLater() {
        AnimationPool.AnimationBuilder q = queue(holder(1, 200, 200));
        q.startQueueSync();
        begin();
        idle(50);
        q.pauseQueue();
        View anim = animViews.get(0);
        float x = anim.getX();
        // startQueueSync on a paused queue resumes it, and X moves on within the next 50 ms.
        q.startQueueSync();
        assertFalse(q.isPause());
        idle(50);
        assertTrue(anim.getX() > x);

        // Holder 2 joins the same window entry after the queue was created, and the next
        // startQueueSync binds it at once.
        AnimationPool.get().with(activity.getWindow()).addAnimationHolder(holder(2, 50, 50));
        q.startQueueSync();
        assertEquals(List.of(1L, 2L), bound);
    }

    @Test
    public void stopEndsTheRunningHolderAndHalts() {
        int[] end = inContent(to);
        AnimationPool.AnimationBuilder q = queue(holder(1, 200, 200), holder(2, 200, 200));
        q.startQueue();
        begin();
        idle(50);
        // After 50 of 200 ms, stopQueue moves the running view straight to the target X, and
        // holder 2 never starts.
        q.stopQueue();
        assertTrue(q.isStop());
        View anim = animViews.get(0);
        assertEquals(end[0], anim.getX(), 0);
        idle(500);
        assertEquals(List.of(1L), bound);
    }

    @Test
    public void releaseCancelsAndRemovesTheViews() {
        AnimationPool.AnimationHolder first = holder(1, 200, 200);
        queue(first, holder(2, 200, 200)).startQueue();
        begin();
        idle(50);
        // Release in the middle of a run clears the first holder's from view and removes its
        // moving view from the content view.
        AnimationPool.get().release(activity.getWindow());
        idle(0);
        assertNull(first.getFromView());
        assertEquals(-1, content.indexOfChild(animViews.get(0)));
        idle(500);
        assertEquals(List.of(1L), bound);
    }

    @Test
    public void shadowHoldersAreStaggeredAndFade() {
        // The shadow holder yields four holders, ids 10 to 13, each with a 5 ms from-delay and 20
        // ms between shadows. All four bind during the synchronous start.
        AnimationPool.AnimationShadowHolder shadows = new AnimationPool.AnimationShadowHolder(3, true) {
            @NonNull @Override
            public AnimationPool.AnimationHolder onCreateHolder(int index) {
                AnimationPool.AnimationHolder h = holder(10 + index, 100, 100);
                h.setFromDelayMillis(5);
                return h;
            }
            @Override public int onShadowIntervalDuration(int index) { return 20; }
        };
        AnimationPool.get().with(activity.getWindow()).addAnimationHolder(shadows).createQueue().startQueueSync();
        assertEquals(List.of(10L, 11L, 12L, 13L), bound);
        idle(5);
        assertEquals(1f, animViews.get(0).getAlpha(), 0);
        assertEquals(0f, animViews.get(1).getAlpha(), 0);
        idle(20);
        // The expected alphas 0.5, 1/3 and 0.25 equal 1 / (index + 1) for indices 1, 2 and 3.
        assertEquals(0.5f, animViews.get(1).getAlpha(), 0.001f);
        assertEquals(0f, animViews.get(2).getAlpha(), 0);
        idle(40);
        assertEquals(1f / 3, animViews.get(2).getAlpha(), 0.001f);
        assertEquals(0.25f, animViews.get(3).getAlpha(), 0.001f);
    }

    @Test
    public void animationXYOnItsOwnAndCentreOffsets() {
        View view = new View(activity);
        // Used on its own, without a queue or holder: the view is driven straight from values and
        // duration.
        AnimationPool.AnimationXY xy = AnimationPool.AnimationXY.create().update(0, 0, 100, 50, new int[]{40}, null);
        xy.setDuration(100);
        xy.setInterpolator(new LinearInterpolator());
        xy.startValues(view);
        idle(1);
        idle(25);
        assertEquals(20, view.getX(), 1);
        // Pausing keeps X at 20 through a further 50 ms.
        xy.pause();
        idle(50);
        assertEquals(20, view.getX(), 1);
        xy.resume();
        // Stopping after resume jumps straight to the end point (100, 50).
        xy.stop();
        assertEquals(100, view.getX(), 0);
        assertEquals(50, view.getY(), 0);
        xy.updateX(0, 10).startValues(view);
        // A started then cancelled animation leaves the view visible.
        xy.cancel();
        assertEquals(View.VISIBLE, view.getVisibility());

        AnimationPool pool = AnimationPool.get();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(200, 80);
        assertArrayEquals(new int[]{100, 40}, pool.getCenterAlign(lp, true).clone());
        assertEquals(50, pool.getCenterAlignOfWidth(lp));
        assertEquals(20, pool.getCenterAlignOfHeight(lp));
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, a size with no pixel value, and it yields 0.
        assertEquals(0, pool.getCenterAlign(-2, true));
    }
}
