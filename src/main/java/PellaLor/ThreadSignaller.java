/*
 * Lets threads wait until another thread hands them a token through a SynchronousQueue, which
 * stores nothing, so a token only passes when a waiter and a signaller meet.
 */
package PellaLor;

import java.util.concurrent.SynchronousQueue;

public class ThreadSignaller {

    private SynchronousQueue<Object> threadLounge = null;
    private volatile int numWaitingThreads;

    public ThreadSignaller(boolean fairScheduling) {
        threadLounge = new SynchronousQueue<Object>(true);
        numWaitingThreads = 0;
    }

    /**
     * Blocks in take until some signaller hands over a token; returns false if interrupted while
     * waiting.
     */
    public boolean waitForSignal() {
        boolean unInterrupted = true;
        try {
            numWaitingThreads++;
            threadLounge.take();
            numWaitingThreads--;
        } catch (InterruptedException ex) {
            unInterrupted = false;
        }
        return unInterrupted;
    }

    /**
     * offer on a SynchronousQueue succeeds only if a thread is already waiting in take, so with no
     * waiter the signal is dropped and false is returned.
     */
    public boolean signal() {
        return threadLounge.offer(new Object());
    }

    public boolean blockingSignal() {
        boolean unInterrupted = true;
        try {
            threadLounge.put(new Object());
        } catch (Exception e) {
            unInterrupted = false;
        }
        return unInterrupted;
    }

    /**
     * Blocks for each token until a thread takes it and returns how many were taken; if the third
     * of three puts is interrupted, 2 is returned.
     */
    public int blockingSignalTo(final int numSignals) {
        int signalsGiven = 0;
        try {
            for (; signalsGiven < numSignals; signalsGiven++) {
                threadLounge.put(new Object());
            }

        } catch (Exception e) {
        }
        return signalsGiven;
    }

    /**
     * Offers until no thread is left waiting, releasing every thread parked at that moment.
     */
    public void signalAll() {
        while (threadLounge.offer(new Object())) {
        }
    }

    public int getNumberOfWaitingThreads() {
        return numWaitingThreads;
    }
}
