/*
 * Exercises the library's Handler wrapper under Robolectric. It checks that posts, delayed posts
 * and messages run in queue and time order on the chosen looper, that Callback and CallbackAdapter
 * receive what is sent, and that postCheck runs work inline only when the caller already stands on
 * the right looper. The async tests hand work to a background pool and wait for the result to come
 * back on the main looper. The tests drive the main looper by hand with idle and idleFor and
 * expect queued work to stay pending until then. Tests that start a HandlerThread quit it when
 * done.
 */
package com.ellevik.ybutils.utils.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import androidx.core.util.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HandlerTest {

    /** Idles the main looper until the condition holds, for at most five seconds. */
    public static void awaitMain(BooleanSupplier done) throws InterruptedException {
        // The deadline is fixed once before the loop. Each pass sleeps 10 ms so worker threads can
        // finish, then idles the main looper so results they posted get dispatched.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Runs only what is due at the current looper time; delayed entries stay queued until idleFor
     * moves the clock past them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postsAndMessagesRunOnTheMainLooper() {
        // The no-argument create binds to the main looper, as the assertions at the end of this
        // test confirm.
        Handler handler = HandlerManage.create();
        List<String> order = Collections.synchronizedList(new ArrayList<>());
        assertTrue(handler.post(() -> order.add("post")));
        // Posted second but expected first, because a front-of-queue post jumps ahead of the plain
        // post already waiting.
        assertTrue(handler.postAtFrontOfQueue(() -> order.add("front")));
        idle();
        assertEquals(List.of("front", "post"), order);

        Runnable later = () -> order.add("later");
        // Three timings are queued: a 100 ms delay, an absolute uptime 50 ms ahead, and the
        // zero-delay overload of post. A plain idle runs only the zero-delay one, which lands at
        // index 2 behind "front" and "post". idleFor(100) then runs atTime at 50 ms before later
        // at 100 ms.
        handler.postDelayed(later, 100);
        handler.postAtTime(() -> order.add("atTime"), SystemClock.uptimeMillis() + 50);
        handler.post(() -> order.add("zeroDelay"), 0);
        assertTrue(handler.hasCallbacks(later));
        idle();
        assertEquals("zeroDelay", order.get(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(List.of("front", "post", "zeroDelay", "atTime", "later"), order);

        handler.postDelayed(later, 100);
        // Removing the runnable before any idle leaves nothing queued under it, so hasCallbacks
        // turns false.
        handler.removeCallbacks(later);
        assertFalse(handler.hasCallbacks(later));
        assertSame(Looper.getMainLooper(), handler.getLooper());
        // getOsHandler exposes the underlying android.os.Handler on the same looper, while
        // getHandler returns the wrapper itself.
        assertSame(Looper.getMainLooper(), handler.getOsHandler().getLooper());
        assertSame(handler, handler.getHandler());
    }

    @Test
    public void callbackGetsHandleAndDispatch() {
        List<String> seen = new ArrayList<>();
        // The expected list shows that for each message handleMessage is called and then
        // dispatchMessage, even though handleMessage returns true.
        Callback call = new Callback() {
            @Override public boolean handleMessage(Message msg) { seen.add("handle" + msg.what); return true; }
            @Override public void dispatchMessage(Message msg) { seen.add("dispatch" + msg.what); }
        };
        Handler handler = HandlerManage.create(call);
        handler.sendEmptyMessage(1);
        // Message 2 is delayed and then removed before any idle, so it never reaches the callback
        // and "handle2" is absent from the result.
        handler.sendEmptyMessageDelayed(2, 50);
        assertTrue(handler.hasMessages(2));
        handler.removeMessages(2);
        assertFalse(handler.hasMessages(2));
        // The four-argument obtainMessage fills what, arg1, arg2 and obj.
        Message msg = handler.obtainMessage(3, 7, 8, "obj");
        assertEquals(7, msg.arg1);
        assertEquals("obj", msg.obj);
        handler.sendMessage(msg);
        idle();
        assertEquals(List.of("handle1", "dispatch1", "handle3", "dispatch3"), seen);

        List<String> os = new ArrayList<>();
        // createForOs takes a plain Message consumer. A message sent to the front of the queue
        // still arrives as "os5".
        Handler osHandler = HandlerManage.createForOs(m -> os.add("os" + m.what));
        osHandler.sendMessageAtFrontOfQueue(osHandler.obtainMessage(5));
        idle();
        assertEquals(List.of("os5"), os);
    }

    @Test
    public void handlersOnOtherLoopersAndViews() throws Exception {
        // A separate thread with its own looper, used to prove that posts land on the looper the
        // handler was built for.
        HandlerThread thread = new HandlerThread("other");
        thread.start();
        Looper looper = thread.getLooper();
        Handler handler = HandlerManage.create(looper);
        CountDownLatch ran = new CountDownLatch(1);
        AtomicReference<Thread> on = new AtomicReference<>();
        handler.post(() -> { on.set(Thread.currentThread()); ran.countDown(); });
        // The thread's looper is idled explicitly. The latch then confirms the runnable ran, and
        // the captured thread must be the HandlerThread itself.
        shadowOf(looper).idle();
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertSame(thread, on.get());
        thread.quitSafely();

        View view = new View(RuntimeEnvironment.getApplication());
        // A handler made from a View built on the test thread ends up on the main looper.
        assertSame(Looper.getMainLooper(), HandlerManage.create(view).getLooper());
        // createForMyLooper binds to the calling thread's looper, which is the main looper here.
        // The adapter is an empty subclass carrying the string "data".
        Handler mine = HandlerManage.createForMyLooper(new CallbackAdapter<String>("data") {});
        assertSame(Looper.getMainLooper(), mine.getLooper());
    }

    @Test
    public void callbackAdapterHoldsItsDataWeakly() {
        List<Object> got = new ArrayList<>();
        // The adapter receives a fresh Object that nothing else references, so only the adapter's
        // weak hold keeps it alive.
        CallbackAdapter<Object> adapter = new CallbackAdapter<Object>(new Object()) {
            @Override public boolean handleMessage(Message msg, Object data) { got.add(data); return false; }
        };
        // Up to ten garbage collection rounds, stopping early once getData returns null, so the
        // loop cannot spin forever.
        for (int i = 0; i < 10 && adapter.getData() != null; i++) {
            System.gc();
            Runtime.getRuntime().runFinalization();
        }
        assertNull(adapter.getData());
        Handler handler = HandlerManage.create(adapter);
        handler.sendEmptyMessage(1);
        idle();
        // The two-argument handleMessage is still called after the data is collected, and it
        // receives null.
        assertEquals(Collections.singletonList(null), got);
    }

    @Test
    public void postCheckRunsInlineOnItsLooperAndQueuesFromElsewhere() throws Exception {
        Handler handler = HandlerManage.create();
        boolean[] ran = {false};
        // Called on the main thread for a main-looper handler, postCheck runs the runnable inline
        // and returns true, so ran[0] is already set.
        assertTrue(handler.postCheck(() -> ran[0] = true));
        assertTrue(ran[0]);

        HandlerThread thread = new HandlerThread("looper");
        thread.start();
        boolean[] queued = {false};
        AtomicReference<Boolean> fromLooper = new AtomicReference<>();
        android.os.Handler other = new android.os.Handler(thread.getLooper());
        CountDownLatch done = new CountDownLatch(1);
        // From the other looper's thread, postCheck returns true but only queues onto the main
        // looper. queued[0] stays false until the main looper is idled.
        other.post(() -> { fromLooper.set(handler.postCheck(() -> queued[0] = true)); done.countDown(); });
        shadowOf(thread.getLooper()).idle();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(fromLooper.get());
        assertFalse(queued[0]);
        idle();
        assertTrue(queued[0]);

        // A handler on the thread's looper queues what the main thread hands it, unless the
        // main looper is named.
        Handler onThread = HandlerManage.create(thread.getLooper());
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        // The main thread is not onThread's looper, so the work is queued and runs only when the
        // thread's looper is idled.
        assertTrue(onThread.postCheck(() -> ranOn.set(Thread.currentThread())));
        shadowOf(thread.getLooper()).idle();
        assertSame(thread, ranOn.get());
        assertTrue(onThread.postCheck(Looper.getMainLooper(), () -> ranOn.set(Thread.currentThread())));
        assertSame(Thread.currentThread(), ranOn.get());
        thread.quitSafely();

        AtomicReference<Boolean> noLooper = new AtomicReference<>();
        boolean[] fromPlain = {false};
        // A plain thread has no looper at all. postCheck still returns true and queues onto the
        // handler's main looper, where the next idle runs it.
        Thread plain = new Thread(() -> noLooper.set(handler.postCheck(() -> fromPlain[0] = true)));
        plain.start();
        plain.join();
        assertTrue(noLooper.get());
        idle();
        assertTrue(fromPlain[0]);
    }

    @Test
    public void asyncWorkReturnsOnTheHandlersLooper() throws Exception {
        Handler handler = HandlerManage.create();
        AtomicReference<String> workThread = new AtomicReference<>();
        AtomicReference<String> result = new AtomicReference<>();
        AtomicReference<Thread> resultThread = new AtomicReference<>();
        // The Callable records the pool thread's name. The prefix check below shows that the work
        // ran off the main thread, while the consumer got the result on the main looper.
        Callable<String> work = () -> { workThread.set(Thread.currentThread().getName()); return "done"; };
        assertTrue(handler.postAsync(work, r -> { result.set(r); resultThread.set(Thread.currentThread()); }));
        awaitMain(() -> result.get() != null);
        assertTrue(workThread.get().startsWith("ybutils-async-"));
        assertSame(Looper.getMainLooper().getThread(), resultThread.get());

        AtomicReference<Integer> fromConsumer = new AtomicReference<>();
        // This overload hands the work a callback to report its result through. The third argument
        // is passed as false here.
        Consumer<Consumer<Integer>> deferred = call -> call.accept(42);
        handler.postAsync(deferred, fromConsumer::set, false);
        awaitMain(() -> fromConsumer.get() != null);
        assertEquals(42, (int) fromConsumer.get());

        AtomicReference<String> delayed = new AtomicReference<>();
        // After a plain idle and a real 50 ms sleep the result is still unset. idleFor(200) then
        // advances the main looper clock past the delay.
        handler.postDelayedAsync(() -> "late", delayed::set, 200L);
        idle();
        Thread.sleep(50);
        idle();
        assertNull(delayed.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        awaitMain(() -> delayed.get() != null);
        assertEquals("late", delayed.get());

        AtomicReference<String> delayedConsumer = new AtomicReference<>();
        // The cast selects the consumer-based overload with a flag and a 10 ms delay, which
        // idleFor(10) then covers.
        handler.postAsync((Consumer<Consumer<String>>) call -> call.accept("c"), delayedConsumer::set, true, 10L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        awaitMain(() -> delayedConsumer.get() != null);

        // The latch counts the two Runnable overloads, one immediate and one delayed by 30 ms.
        CountDownLatch runnable = new CountDownLatch(2);
        handler.postAsync(runnable::countDown);
        handler.postDelayedAsync(runnable::countDown, 30L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        assertTrue(runnable.await(5, TimeUnit.SECONDS));

        CountDownLatch pool = new CountDownLatch(1);
        ThreadPool.get().execute(pool::countDown);
        // Passing null to execute must not throw, and the task queued before it still runs.
        ThreadPool.get().execute(null);
        assertTrue(pool.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aThrowingCallableReportsNoResult() throws Exception {
        Handler handler = HandlerManage.create();
        AtomicReference<Throwable> uncaught = new AtomicReference<>();
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        // A default uncaught-exception handler is installed to catch anything that escapes a pool
        // thread. The saved one is put back before the assertions.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.set(e));
        AtomicReference<String> result = new AtomicReference<>("unset");
        // The Callable throws, so result must remain "unset", proving the consumer is never called
        // for a failed task.
        handler.postAsync(() -> { throw new IllegalStateException("boom"); }, (String r) -> result.set(r));
        AtomicReference<String> after = new AtomicReference<>();
        // The pause gives the failing task time to finish before the next one is queued.
        Thread.sleep(100);
        // A second task must still complete, which shows the pool keeps working after a failure.
        handler.postAsync(() -> "next", (String r) -> after.set(r));
        awaitMain(() -> after.get() != null);
        Thread.setDefaultUncaughtExceptionHandler(saved);
        assertEquals("unset", result.get());
        assertNotNull(after.get());
        assertNull(uncaught.get());
    }
}
