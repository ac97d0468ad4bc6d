package com.google.android.gms.d;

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
        f<String> success = new f<String>();
        success.a(g.b, (c<String>) result -> heard.add("ok " + result));
        success.a(g.b, (b) () -> heard.add("failed"));
        assertFalse(success.a());
        success.b("first");
        success.b("second");
        success.a(g.b, (c<String>) result -> heard.add("late " + result));
        assertTrue(success.b());
        assertEquals("[ok first, late first]", heard.toString());

        heard.clear();
        f<String> failure = new f<String>();
        failure.a(new IllegalStateException("no fix"));
        failure.a(g.b, (c<String>) result -> heard.add("ok"));
        h.a listener = new h.a((byte) 0);
        h.a(failure, listener);
        listener.a.await();
        assertTrue(failure.a() && !failure.b());
        assertEquals("no fix", failure.d().getMessage());
        assertEquals("[]", heard.toString());
        try {
            h.a(failure);
        } catch (java.util.concurrent.ExecutionException e) {
            assertEquals(failure.d(), e.getCause());
        }
    }
}
