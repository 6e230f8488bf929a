/*
 * Robolectric tests drive LiveTime, a timer that runs per numeric id on the main looper, by
 * pausing that looper and moving its clock by hand. Every listener callback is logged as its kind
 * plus the id ("create500", "tick500") in one ordered list. Each test registers the listener,
 * optionally sets an interval and total run time for an id, starts it, advances the clock and
 * checks the logged counts. The After method removes the listener and releases LiveTime, so the
 * next test starts without this test's registration or running ids.
 */
package com.ellevik.ybutils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Instrumenting the library lets the paused looper's clock drive System.currentTimeMillis. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ellevik.ybutils.utils")
public class LiveTimeTest {
    /**
     * Ordered callback log; tests compare it as a whole list or count single entries with count().
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Value the shared listener returns from onLiveTime; only the last test sets it to true.
     */
    private boolean intercept;
    /**
     * One listener instance is used for every registration, so registering it twice exercises how
     * LiveTime handles duplicate listeners.
     */
    private final LiveTime.OnLiveTimeListener listener = new LiveTime.OnLiveTimeListener() {
        @Override public void onCreate(int id) { events.add("create" + id); }
        @Override public boolean onLiveTime(int id) { events.add("tick" + id); return intercept; }
        @Override public void onStop(int id) { events.add("stop" + id); }
        @Override public void onDestroy(int id) { events.add("destroy" + id); }
    };

    /**
     * Runs after each test, including failed ones, so a listener or running id cannot leak into
     * the next test.
     */
    @After
    public void release() {
        LiveTime.get().removeOnLiveTimeListener(listener);
        LiveTime.get().releaseLiveTime();
    }

    /**
     * idleFor moves the paused main looper's clock forward by the given span and runs every
     * message that falls due within it, so tick timing is exact rather than wall-clock based.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Counts exact matches, e.g. count("tick500") ignores "tick777" and "stop500".
     */
    private long count(String event) {
        return events.stream().filter(event::equals).count();
    }

    /**
     * With a 1000 ms interval and a 3500 ms run, ticks fall at 0, 1000, 2000, 3000 and 4000 ms;
     * the tick at 4000 is past the limit and the run ends with a single stop.
     */
    @Test
    public void ticksEveryIntervalUntilTheLiveTimeRunsOut() {
        LiveTime live = LiveTime.get();
        live.addOnLiveTimeListener(listener);
        // The log checked after the first idle holds one create and one tick, so the second
        // registration of the same listener adds no second set of callbacks.
        live.addOnLiveTimeListener(listener);
        live.updateLiveTimeIntervalMilliseconds(500, 1000);
        live.updateLiveTimeMilliseconds(500, 3500);
        live.startLiveTime(500);
        assertTrue(live.isRunnable(500));
        // idle() runs only what is already due without moving the clock, which here is the create
        // and the first tick at time zero.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("create500", "tick500"), events);
        // The clock is now at 3000 ms: the ticks at 1000, 2000 and 3000 join the first one for
        // four, and 3000 is still inside the 3500 ms run.
        advance(3000);
        assertEquals(4, count("tick500"));
        assertTrue(live.isRunnable(500));
        // At 4000 ms the fifth tick fires, and stop is logged after it as the last event.
        advance(1000);
        assertEquals(5, count("tick500"));
        assertEquals("stop500", events.get(events.size() - 1));
        assertEquals(1, count("stop500"));
        assertFalse(live.isRunnable(500));
    }

    /**
     * No interval is set, so the default applies; the counts below show one tick per 10-second
     * window once listeners are present.
     */
    @Test
    public void defaultIntervalKeepsGoingWithAnyListenerCount() {
        LiveTime live = LiveTime.get();
        live.startLiveTime(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Thirty seconds pass with no listener registered at all.
        advance(30000);
        // Without listeners the heartbeat keeps going.
        assertTrue(live.isRunnable(1000));
        live.addOnLiveTimeListener(listener);
        // This second listener logs nothing and returns false, so only the shared listener's ticks
        // are counted.
        live.addOnLiveTimeListener(new LiveTime.OnLiveTimeListener() {
            @Override public void onCreate(int id) {}
            @Override public boolean onLiveTime(int id) { return false; }
            @Override public void onStop(int id) {}
            @Override public void onDestroy(int id) {}
        });
        advance(10000);
        assertEquals(1, count("tick1000"));
        advance(10000);
        assertEquals(2, count("tick1000"));
    }

    /**
     * Stopping right after the first tick must drop the tick already scheduled, and checkLiveTime
     * later restarts the same id.
     */
    @Test
    public void stopCancelsThePendingTickAndCheckRestarts() {
        LiveTime live = LiveTime.get();
        live.addOnLiveTimeListener(listener);
        live.updateLiveTimeIntervalMilliseconds(777, 1000);
        live.startLiveTime(777);
        shadowOf(Looper.getMainLooper()).idle();
        // Called after idle(), so the first tick has run and the next one is pending on the
        // looper.
        live.stopLiveTime(777);
        advance(5000);
        assertEquals(1, count("tick777"));
        assertEquals(1, count("stop777"));
        assertFalse(live.isRunnable(777));
        List<List<Integer>> running = new ArrayList<>();
        // This overload hands the callback the ids, among those given, that are still running; 777
        // is stopped and 12345 was never started, so the list is empty.
        assertTrue(live.isRunnable(running::add, 777, 12345));
        assertEquals(List.of(), running.get(0));

        // On a stopped id this restarts it, which logs a second create and, after idle, a second
        // tick.
        live.checkLiveTime(777);
        assertTrue(live.isRunnable(777));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count("tick777"));
        // A second check while the id is already running adds no create, leaving the count at two.
        live.checkLiveTime(777);
        assertEquals(2, count("create777"));
        // Passing true stops the running id, which logs the second stop.
        live.checkLiveTime(true, 777);
        assertEquals(2, count("stop777"));

        // Releasing a single id ends with destroy and leaves it not runnable.
        live.releaseLiveTime(777);
        assertEquals("destroy777", events.get(events.size() - 1));
        assertFalse(live.isRunnable(777));
    }

    @Test
    public void aListenerReturningTrueEndsTheRunWithoutStop() {
        LiveTime live = LiveTime.get();
        live.addOnLiveTimeListener(listener);
        // With intercept set, the first onLiveTime returns true, which ends the run: five seconds
        // give no further tick and no stop.
        intercept = true;
        live.updateLiveTimeIntervalMilliseconds(300, 1000);
        live.startLiveTime(300);
        advance(5000);
        assertEquals(1, count("tick300"));
        assertEquals(0, count("stop300"));
    }
}
