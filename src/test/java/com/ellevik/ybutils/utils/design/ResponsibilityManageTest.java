/*
 * Tests the shared ResponsibilityManage singleton, which keeps chains of AbsLogger steps under
 * long ids. Running a chain calls each step's write in order until one returns true. It then hands
 * the id once to the chain's finish callback and to the registered finish listeners, and drops the
 * chain.
 */
package com.ellevik.ybutils.utils.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResponsibilityManageTest {
    private final List<String> written = new ArrayList<>();

    /**
     * Each step records its name and returns stop, so true ends the chain after this step.
     */
    private AbsLogger logger(String name, boolean stop) {
        return new AbsLogger() {
            @Override public boolean write() { written.add(name); return stop; }
        };
    }

    @Test
    public void chainRunsInOrderAndFinishesOnce() {
        ResponsibilityManage manage = ResponsibilityManage.get();
        List<Long> finished = new ArrayList<>();
        List<Long> listened = new ArrayList<>();
        Consumer<Long> listener = listened::add;
        manage.addOnLoggerFinishListener(listener);

        // Id 0 asks for a new positive id. Passing that id again adds to the same chain, and
        // appendLogger returns true while the chain exists.
        long id = manage.addLogger(0L, logger("a", false), finished::add);
        assertTrue(id > 0);
        assertEquals(id, manage.addLogger(id, logger("b", false)));
        assertTrue(manage.appendLogger(id, logger("c", false)));
        assertTrue(manage.runLogger(id));
        assertEquals(List.of("a", "b", "c"), written);
        assertEquals(List.of(id), finished);
        assertEquals(List.of(id), listened);
        // Once finished the chain is gone, so running it again returns false.
        assertFalse(manage.haveLogger(id));
        assertFalse(manage.runLogger(id));
        manage.removeOnLoggerFinishListener(listener);
    }

    @Test
    public void oneStepChainAndEarlyStopStillFinish() {
        ResponsibilityManage manage = ResponsibilityManage.get();
        List<Long> finished = new ArrayList<>();
        long single = manage.addLogger(0L, logger("only", false), finished::add);
        manage.runLogger(single);
        assertEquals(List.of(single), finished);
        assertFalse(manage.haveLogger(single));

        // A step returning true stops the chain before "never" is written, yet the finish callback
        // still gets the id.
        long stopped = manage.addLogger(0L, logger("first", true), finished::add);
        manage.appendLogger(stopped, logger("never", false));
        manage.runLogger(stopped);
        assertEquals(List.of("only", "first"), written);
        assertEquals(List.of(single, stopped), finished);

        long skip = manage.addLogger(0L, logger("skipped", false), finished::add);
        manage.appendLogger(skip, logger("next", false));
        // nextLogger passes over the current step without writing it and runs the next one. The
        // chain then ends, so appending to it returns false.
        assertTrue(manage.nextLogger(skip));
        assertEquals("next", written.get(written.size() - 1));
        assertFalse(written.contains("skipped"));
        assertFalse(manage.appendLogger(skip, logger("x", false)));
    }

    @Test
    public void aListenerMayRemoveItselfWhenCalled() {
        ResponsibilityManage manage = ResponsibilityManage.get();
        List<Long> finished = new ArrayList<>();
        // The array cell lets the lambda refer to itself, so it can unregister during its own call
        // while finishing still completes.
        Consumer<Long>[] once = new Consumer[1];
        once[0] = id -> manage.removeOnLoggerFinishListener(once[0]);
        manage.addOnLoggerFinishListener(once[0]);
        long id = manage.addLogger(0L, logger("a", false), finished::add);
        manage.runLogger(id);
        assertEquals(List.of(id), finished);
        assertFalse(manage.haveLogger(id));
    }

    @Test
    public void idsStayUniqueAndExplicitIdsWin() {
        ResponsibilityManage manage = ResponsibilityManage.get();
        long first = manage.addLogger(0L, logger("1", false));
        long second = manage.addLogger(0L, logger("2", false));
        assertNotEquals(first, second);
        assertTrue(first > 0 && second > 0);
        // An id given to the AbsLogger constructor wins over a request for 0, an explicit 5 is
        // kept, and a null logger gives 0. The chains are run at the end to clear them from the
        // singleton.
        AbsLogger own = new AbsLogger(77L) {
            @Override public boolean write() { return false; }
        };
        assertEquals(77L, manage.addLogger(0L, own));
        assertEquals(5L, manage.addLogger(5L, logger("5", false), null, false));
        assertEquals(0L, manage.addLogger(0L, null));
        manage.runLogger(first);
        manage.runLogger(second);
        manage.runLogger(77L);
        manage.runLogger(5L);
    }
}
