/*
 * Checks LooperCenter, the singleton that runs named looper threads. A task posted right after
 * createLooper runs after the looper's prepare callback, in posting order, on a thread named after
 * the looper. Posting to a name never created, or to a looper already quit, returns false and the
 * task never runs. Each task records its own name and the name of its thread.
 */
package com.zalvilor.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LooperCenterTest {

    /**
     * Synchronized because the tasks add to it from the looper thread while the test thread reads
     * it.
     */
    private final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
    private final LooperCenter center = LooperCenter.getInstance();

    @After
    public void tearDown() {
        // Loopers live in the singleton, so they are quit after every test.
        center.quitAllLoopers();
    }

    private Runnable record(final String name) {
        return new Runnable() {
            @Override
            public void run() {
                ran.add(name + "@" + Thread.currentThread().getName());
            }
        };
    }

    @Test
    public void tasksPostedRightAfterCreationRunOnTheLooperInOrder() {
        // Starts with no loopers in case one is still running from another test.
        center.quitAllLoopers();
        center.createLooper(LooperCenter.IO_LOOPER_NAME, record("prepared"));
        assertTrue(center.post(LooperCenter.IO_LOOPER_NAME, record("first")));
        // The assertion that follows reads the list at once, so it depends on postAndWait
        // returning only after its task has run.
        assertTrue(center.postAndWait(LooperCenter.IO_LOOPER_NAME, record("second")));
        assertEquals("[prepared@io, first@io, second@io]", ran.toString());
    }

    @Test
    public void missingOrQuitLoopersRefuseTasks() {
        assertFalse(center.post("none", record("lost")));
        center.createLooper(LooperCenter.TIMER_LOOPER_NAME, null);
        center.quitLooper(LooperCenter.TIMER_LOOPER_NAME);
        // Even with no delay, a quit looper refuses the task.
        assertFalse(center.postDelayed(LooperCenter.TIMER_LOOPER_NAME, record("lost"), 0));
        assertEquals(0, ran.size());
    }
}
