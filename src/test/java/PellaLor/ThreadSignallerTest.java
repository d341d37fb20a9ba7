/*
 * Starts waiting threads that each release a semaphore permit when waitForSignal returns true. The
 * test then checks that blockingSignal, blockingSignalTo, signal and signalAll each let waiters
 * through.
 */
package PellaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Thread signals. */
public class ThreadSignallerTest {

    final ThreadSignaller signaller = new ThreadSignaller(true);
    final Semaphore released = new Semaphore(0);

    /**
     * A thread adds a permit only if its wait returns true, so counting permits counts released
     * waiters.
     */
    void waiters(int n) {
        for (int i = 0; i < n; i++) {
            new Thread(() -> {
                if (signaller.waitForSignal()) {
                    released.release();
                }
            }).start();
        }
    }

    @Test(timeout = 5000)
    public void eachKindOfSignalReleasesWaitingThreads() throws Exception {
        waiters(1);
        assertTrue(signaller.blockingSignal());
        assertTrue(released.tryAcquire(1, TimeUnit.SECONDS));

        waiters(2);
        assertEquals(2, signaller.blockingSignalTo(2));
        assertTrue(released.tryAcquire(2, 1, TimeUnit.SECONDS));

        waiters(1);
        // signal is retried until it returns true, since the new waiter may not be waiting yet on
        // the first call.
        while (!signaller.signal()) {
            Thread.sleep(10);
        }
        assertTrue(released.tryAcquire(1, TimeUnit.SECONDS));

        waiters(2);
        // signalAll is repeated until both permits appear, as either waiter may start waiting
        // after a given call.
        while (released.availablePermits() < 2) {
            signaller.signalAll();
            Thread.sleep(10);
        }
    }
}
