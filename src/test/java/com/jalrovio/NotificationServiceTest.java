/*
 * Checks that creating NotificationService starts exactly one PullThread and that destroying the
 * service makes that thread end within two seconds.
 */
package com.jalrovio;

import com.jalrovio.notification.PullThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    /**
     * Scans every live thread in the JVM for PullThread instances.
     */
    private static Set<Thread> pullThreads() {
        Set<Thread> threads = new HashSet<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof PullThread && t.isAlive()) {
                threads.add(t);
            }
        }
        return threads;
    }

    @Test
    public void runsPullThreadUntilStopped() throws Exception {
        // Threads left alive by earlier tests are taken out, so only the thread this create
        // started is counted.
        Set<Thread> before = pullThreads();
        ServiceController<NotificationService> service =
                Robolectric.buildService(NotificationService.class).create();
        Set<Thread> started = pullThreads();
        started.removeAll(before);
        assertEquals(1, started.size());

        service.destroy();
        Thread pull = started.iterator().next();
        // join waits at most 2000 ms, so a thread that keeps running fails the test instead of
        // hanging it.
        pull.join(2000);
        assertFalse(pull.isAlive());
    }
}
