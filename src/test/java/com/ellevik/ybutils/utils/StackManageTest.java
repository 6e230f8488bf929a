/*
 * Robolectric tests for StackManage, which keeps the activities and services added to its exit
 * stack. It finishes them by kind, by class name or all but one, kills the app's processes,
 * restarts the app, sends the home intent and handles pressing back twice to exit. Its steps are
 * reported as DOM result ids, which the test's listener records in order. setUp clears the
 * back-press timer, registers the listener, and creates and adds two activities and a service.
 * tearDown clears the handler's queued messages, unregisters, removes the three components and
 * clears the exit hint.
 */
package com.ellevik.ybutils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import com.ellevik.ybutils.utils.handler.Handler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StackManageTest {
    /**
     * Empty component classes exist only to give distinct class names for name-based checks and
     * exits.
     */
    public static class First extends Activity {}
    public static class Second extends Activity {}
    public static class Worker extends Service {
        @Override public IBinder onBind(Intent intent) { return null; }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every test instance calls init with the application before using the stack.
     */
    private final StackManage stack = StackManage.get().init(app);
    private final List<Integer> events = new ArrayList<>();
    /**
     * Only the result id is recorded; the data is ignored.
     */
    private final DOM.OnResultListener listener = (id, data) -> events.add(id);
    private First first;
    private Second second;
    private Worker worker;

    /** Starts a fresh two-second back-press window. */
    private static void resetBackWindow() throws Exception {
        // firstTime is a static long, so it outlives each StackManage and each test; zeroing it
        // makes the next press count as the first.
        Field time = StackManage.class.getDeclaredField("firstTime");
        time.setAccessible(true);
        time.setLong(null, 0);
    }

    @Before
    public void setUp() throws Exception {
        resetBackWindow();
        DOM.getInstance().registerResult(listener);
        first = Robolectric.buildActivity(First.class).create().get();
        second = Robolectric.buildActivity(Second.class).create().get();
        worker = Robolectric.buildService(Worker.class).create().get();
        stack.addExitStack(first);
        stack.addExitStack(second);
        stack.addExitStack(worker);
    }

    /** Drops the queued System.exit, which the test never lets run. */
    @After
    public void tearDown() throws Exception {
        // mHandler is private, so reflection fetches it; passing null to
        // removeCallbacksAndMessages clears every pending message and callback of that handler.
        Field handler = StackManage.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        ((Handler) handler.get(stack)).removeCallbacksAndMessages(null);
        DOM.getInstance().unRegisterResult(listener);
        stack.removeExitStack(first);
        stack.removeExitStack(second);
        stack.removeExitStack(worker);
        stack.setDoubleBackPressedExitHint(null);
    }

    @Test
    public void tracksActivitiesAndServices() {
        // Skipping first still leaves second, but also skipping Second by class name leaves no
        // activity.
        assertTrue(stack.isHaveExistActivity());
        assertTrue(stack.isHaveExistService());
        assertTrue(stack.isHaveExistActivityOfSkip(first));
        assertFalse(stack.isHaveExistActivityOfSkip(first, Second.class.getName()));
        // With both activities skipped, the service still counts.
        assertTrue(stack.isHaveExistAllOfSkip(first, second));
        // The worker is the only service, so skipping it leaves none.
        assertFalse(stack.isHaveExistServiceOfSkip(worker));
        assertTrue(stack.isHaveExistAll(worker));
        stack.removeExitStack(worker);
        assertFalse(stack.isHaveExistService());
        stack.removeExitStack(first);
        stack.removeExitStack(second);
        assertFalse(stack.isHaveExistAll());
    }

    @Test
    public void finishesComponentsByKindNameOrKeep() {
        // Only activities are finished; the service is untouched until exitServiceAll, which stops
        // it with stopSelf.
        stack.exitActivityAll(app);
        assertTrue(first.isFinishing() && second.isFinishing());
        assertFalse(shadowOf(worker).isStoppedBySelf());
        stack.exitServiceAll(app);
        assertTrue(shadowOf(worker).isStoppedBySelf());

        First other = Robolectric.buildActivity(First.class).create().get();
        Second keep = Robolectric.buildActivity(Second.class).create().get();
        stack.addExitStack(other);
        stack.addExitStack(keep);
        // Exit by class name finishes only the First instance.
        stack.exit(First.class.getName());
        assertTrue(other.isFinishing());
        assertFalse(keep.isFinishing());
        stack.addExitStack(other);
        // exitKeep leaves the given instance running.
        stack.exitKeep(keep);
        assertFalse(keep.isFinishing());
        stack.exit(keep);
        assertTrue(keep.isFinishing());
    }

    @Test
    public void exitAppFinishesAllSendsTheEventAndKillsThePackage() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // A fake process table: this package's ":remote" process (4242), another app's (4343) and
        // this process.
        processes.add(new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":remote", 4242, null));
        processes.add(new ActivityManager.RunningAppProcessInfo("other.app", 4343, null));
        processes.add(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null));
        shadowOf(am).setProcesses(processes);
        ShadowProcess.clearKilledProcesses();

        // With a 60,000 argument nothing is finished or killed right away.
        stack.exitApp(app, 60_000);
        assertFalse(first.isFinishing());
        assertFalse(ShadowProcess.wasKilled(4242));

        stack.exitApp(app);
        assertTrue(first.isFinishing() && second.isFinishing());
        assertTrue(shadowOf(worker).isStoppedBySelf());
        assertTrue(events.contains(DOMConstant.DOM_EXIT_APP));
        // The package's ":remote" process and this process are killed; the other app's is not.
        assertTrue(ShadowProcess.wasKilled(4242));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(ShadowProcess.wasKilled(4343));
    }

    @Test
    public void restartStartsTheActivityAndKillsThisProcess() {
        ShadowProcess.clearKilledProcesses();
        // Restarting starts the given activity in a new task, kills this process and sends
        // DOM_RESTART_APP.
        stack.reStartApp(app, First.class);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(First.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(events.contains(DOMConstant.DOM_RESTART_APP));
    }

    @Test
    public void backTwiceToExit() {
        // The first press shows a toast with the app name and sends only
        // DOM_DOUBLE_BACK_EXIT_START.
        stack.doubleBackPressedExit(first);
        assertEquals(app.getString(R.string.stringDoubleBackText, AppUtil.getAppName(app)),
                ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(DOMConstant.DOM_DOUBLE_BACK_EXIT_START), events);
        assertFalse(first.isFinishing());
        // A second press inside the window sends END, then EXIT_APP, and finishes the activity.
        stack.doubleBackPressedExit(first, "hint");
        assertEquals(List.of(DOMConstant.DOM_DOUBLE_BACK_EXIT_START, DOMConstant.DOM_DOUBLE_BACK_EXIT_END,
                DOMConstant.DOM_EXIT_APP), events);
        assertTrue(first.isFinishing());
    }

    @Test
    public void backTwiceCallbackCanVetoAndHintsApply() throws Exception {
        List<Boolean> asked = new ArrayList<>();
        // With a callback that returns false, the first press shows no toast.
        stack.doubleBackPressedExit(first, "first hint", exit -> { asked.add(exit); return false; });
        assertNull(ShadowToast.getTextOfLatestToast());
        stack.doubleBackPressedExit(first, "x", exit -> { asked.add(exit); return false; });
        // The callback receives false on the first press and true on the second; returning false
        // on both sends no DOM event and finishes nothing.
        assertEquals(List.of(false, true), asked);
        assertTrue(events.isEmpty());
        assertFalse(first.isFinishing());

        resetBackWindow();
        // A hint set here wins over the one passed with the call.
        stack.setDoubleBackPressedExitHint("set hint");
        stack.doubleBackPressedExit(first, "ignored");
        assertEquals("set hint", ShadowToast.getTextOfLatestToast());
        // Null contexts, with or without a callback, must not throw.
        stack.doubleBackPressedExit(null, exit -> true);
        stack.doubleBackPressedExit((Context) null);
    }

    @Test
    public void homeAndForegroundCheck() {
        // Sends an ACTION_MAIN intent in the HOME category and reports DOM_BACK_PRESSED_HOME.
        stack.backPressedHome(first);
        Intent home = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(List.of(DOMConstant.DOM_BACK_PRESSED_HOME), events);

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // With no running tasks it is false; it is true only when the top task's activity belongs
        // to another package, such as a launcher.
        assertFalse(stack.isGotoHome(app));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.android.launcher", "Launcher");
        shadowOf(am).setTasks(List.of(task));
        assertTrue(stack.isGotoHome(app));
        task.topActivity = new ComponentName(app.getPackageName(), First.class.getName());
        assertFalse(stack.isGotoHome(app));
    }
}
