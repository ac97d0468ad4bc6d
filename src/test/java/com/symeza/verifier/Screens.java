/*
 * Test helpers for work that finishes on background threads. waitFor keeps checking a condition,
 * each round advancing the paused main looper 20 ms and sleeping 20 ms of real time, and fails
 * after 15 seconds. waitForStart builds on it to wait for the activity to start a given screen.
 */
package com.symeza.verifier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the main looper and its clock, as the phone would, while background work goes on. */
final class Screens {
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idleFor runs main-thread tasks due within the next 20 ms, such as results posted
            // back by background threads. The real sleep gives those threads time to reach that
            // point.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Waits until the activity starts the screen, and gives the intent that starts it. */
    static Intent waitForStart(Activity activity, Class<?> screen) throws Exception {
        Intent[] started = new Intent[1];
        // Each check takes one recorded start off the queue, so starts of other screens are passed
        // over until the wanted class appears. The array lets the lambda hand that intent out.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && started[0].getComponent() != null
                && started[0].getComponent().getClassName().equals(screen.getName()));
        return started[0];
    }
}
