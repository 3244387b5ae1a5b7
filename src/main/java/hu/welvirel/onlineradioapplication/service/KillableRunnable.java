package hu.welvirel.onlineradioapplication.service;

/**
 * A posted task that can be called off: once kill() is called, run() does nothing.
 */
public abstract class KillableRunnable implements Runnable {

    /**
     * volatile so a kill() from another thread is seen by run(); a doWork() already running is not
     * interrupted.
     */
    private volatile boolean killed = false;

    public void kill() {
        killed = true;
    }

    @Override
    public final void run() {
        if (!killed) {
            doWork();
        }
    }

    public abstract void doWork();
}
