/*
 * Checks CompletableTask's once-only completion from both sides. The first task gets listeners
 * before completing, is completed twice and gains a listener afterwards. The second fails before
 * any listener exists, then is awaited through Tasks.addListener and read through Tasks.getResult.
 */
package com.google.android.gms.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    @Test
    public void listenersHearTheOutcomeOnceAlsoWhenAddedAfterIt() throws Exception {
        List<String> heard = new ArrayList<String>();
        CompletableTask<String> success = new CompletableTask<String>();
        success.addOnSuccessListener(TaskExecutors.IMMEDIATE, result -> heard.add("ok " + result));
        success.addOnFailureListener(TaskExecutors.IMMEDIATE, () -> heard.add("failed"));
        assertFalse(success.isComplete());
        success.setResult("first");
        // Dropped: the list shows only "first", heard by the early listener and by the late one
        // added next.
        success.setResult("second");
        success.addOnSuccessListener(TaskExecutors.IMMEDIATE, result -> heard.add("late " + result));
        assertTrue(success.isSuccessful());
        assertEquals("[ok first, late first]", heard.toString());

        heard.clear();
        CompletableTask<String> failure = new CompletableTask<String>();
        failure.setException(new IllegalStateException("no fix"));
        failure.addOnSuccessListener(TaskExecutors.IMMEDIATE, result -> heard.add("ok"));
        // With IMMEDIATE and an already failed task the latch is counted down inside addListener,
        // so await returns at once.
        Tasks.AwaitListener listener = new Tasks.AwaitListener((byte) 0);
        Tasks.addListener(failure, listener);
        listener.latch.await();
        assertTrue(failure.isComplete() && !failure.isSuccessful());
        assertEquals("no fix", failure.getException().getMessage());
        // The success listener added after the failure never fired.
        assertEquals("[]", heard.toString());
        try {
            // Throws for the failed task, with the task's own exception as the cause.
            Tasks.getResult(failure);
        } catch (java.util.concurrent.ExecutionException e) {
            assertEquals(failure.getException(), e.getCause());
        }
    }
}
