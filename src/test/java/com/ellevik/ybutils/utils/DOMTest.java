/*
 * Drives the DOM singleton's listener registry and its delivery paths: direct, delayed, posted to
 * the main looper, and run off the main thread. One listener records each id:data pair and the
 * thread it ran on, in copy-on-write lists because some deliveries arrive from another thread.
 * Delayed deliveries are released by advancing the paused main looper. DOM's listeners are cleared
 * after each test because the singleton outlives it.
 */
package com.ellevik.ybutils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellevik.ybutils.utils.handler.HandlerTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DOMTest {
    private final List<String> got = new CopyOnWriteArrayList<>();
    private final List<Thread> threads = new CopyOnWriteArrayList<>();
    private final DOM.OnResultListener listener = (id, data) -> {
        got.add(id + ":" + data);
        threads.add(Thread.currentThread());
    };

    @After
    public void clear() {
        DOM.getInstance().clear();
    }

    @Test
    public void registeredListenerGetsResultsOnTheRightThread() throws Exception {
        DOM dom = DOM.getInstance();
        assertTrue(dom.registerResult(listener));
        // Registering the same listener a second time is refused with false.
        assertFalse(dom.registerResult(listener));
        dom.setResult(1, "a");
        dom.setResult(2);
        assertEquals(List.of("1:a", "2:null"), got);

        dom.setResult(3, "later", 100L);
        // The result delayed by 100 ms stays undelivered until the main looper is advanced by 100
        // ms.
        assertEquals(2, got.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("3:later", got.get(2));

        dom.setResultByIO(4, "io");
        HandlerTest.awaitMain(() -> got.size() == 4);
        // IO delivery runs the listener off the main thread, while post delivery runs it on the
        // main thread.
        assertNotSame(Looper.getMainLooper().getThread(), threads.get(3));

        dom.setResultByPost(5, "post");
        HandlerTest.awaitMain(() -> got.size() == 5);
        assertSame(Looper.getMainLooper().getThread(), threads.get(4));

        dom.setResultByPost(6, "p", 50L);
        dom.setResultByIO(7, "i", 50L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        HandlerTest.awaitMain(() -> got.size() == 7);

        assertTrue(dom.unRegisterResult(listener));
        dom.setResult(8);
        // After unregistering, further results reach no listener.
        assertEquals(7, got.size());
    }
}
