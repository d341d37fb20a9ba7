package PellaLor;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ParallelBlockingBuffer {

	private ArrayBlockingQueue<Object> q;

	public ParallelBlockingBuffer(int bufferLength, boolean fairScheduling) {
		// A non-positive length falls back to 20 slots, because ArrayBlockingQueue rejects a
		// capacity below 1.
		if (bufferLength<=0)
			bufferLength=20;
		q=new ArrayBlockingQueue<Object>(bufferLength,fairScheduling);
	}

	/**
	 * This operation is for the producer and the caller won't be blocked.
	 * If the link is full then false value is returned
	 * @param data
	 * @return wrote or not
	 */
	public boolean nonBlockingInsert(Object data) {
		boolean inserted=false;
		try {
			// offer returns false at once when the buffer is full. It throws on null data, and the
			// catch turns that into a false result.
			inserted=q.offer(data);
		} catch (Exception e) {
			
		}
		return inserted;
	}

	/**
	 * This operation is for the producer and the caller will be blocked if the link is full.
	 * Returns only when the link is write.
	 * @param data
	 * @return true if there were no error
	 */
	public boolean blockingInsert(Object data) {
		boolean inserted = false;
		try {
			// put waits for free space. An interrupt or null data leaves inserted false.
			q.put(data);
			inserted=true;
		} catch (Exception e) {
		}
		return inserted;
	}

	/**
	 * This operation is for the consumer and the caller may be blocked at infinite time
	 */
	public Object blockingGet() {
		Object obj = null;
		try {
			// take never yields null, so a null return means the wait was interrupted.
			obj = q.take();
		} catch (Exception ex) {
		}
		return obj;
	}
	/**
	 * This operation is for the consumer and the caller will not be blocked
	 */
	public Object nonBlockingGet() {
		return q.poll();
	}

	/**
	 * get the item from the buffer else return null if time out occurs
	 * @param timeoutms
	 */
	public Object timedGet(int timeoutms) {
        Object o = null;
        try {
            // Null means either the timeout elapsed with the buffer empty or the wait was
            // interrupted.
            o = q.poll(timeoutms, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
        }
        return o;

    }
	
}
