/*
 * Exercises a two-slot ParallelBlockingBuffer: first-in first-out order, a refused non-blocking
 * insert when full, a timed get returning null when empty, and a blocking get woken by an insert
 * from another thread.
 */
package PellaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The bounded buffer. */
public class ParallelBlockingBufferTest {

    @Test(timeout = 5000)
    public void firstInFirstOutRefusesWhenFullWaitsAndTimesOut() throws Exception {
        final ParallelBlockingBuffer buffer = new ParallelBlockingBuffer(2, false);
        assertTrue(buffer.nonBlockingInsert("a"));
        assertTrue(buffer.blockingInsert("b"));
        // Capacity is 2, so the third item is refused instead of waiting.
        assertFalse(buffer.nonBlockingInsert("c"));
        assertEquals("a", buffer.blockingGet());
        assertEquals("b", buffer.nonBlockingGet());
        assertNull(buffer.timedGet(50));

        // The 100 ms delay makes blockingGet wait before "d" arrives.
        new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            buffer.nonBlockingInsert("d");
        }).start();
        assertEquals("d", buffer.blockingGet());
    }
}
