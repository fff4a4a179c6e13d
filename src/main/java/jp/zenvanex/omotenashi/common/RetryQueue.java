package jp.zenvanex.omotenashi.common;

import android.content.Context;

import java.util.LinkedList;

/**
 * FIFO of requests waiting for a retry, kept in memory.
 */
public class RetryQueue {
    private static RetryQueue instance = null;
    private final LinkedList<RetryData> queue = new LinkedList<RetryData>();

    private RetryQueue() {
    }

    /**
     * One queue per process, created on the first call. Entries live only in memory and are lost
     * when the process ends.
     */
    public synchronized static RetryQueue getInstance(Context context) {
        if (instance == null) {
            instance = new RetryQueue();
        }
        return instance;
    }

    /**
     * dequeue takes from the head, so requests are retried in the order they were queued.
     */
    public synchronized void enqueue(RetryData data) {
        queue.addLast(data);
    }

    public synchronized int count() {
        return queue.size();
    }

    /** The oldest entry, or null when empty. */
    public synchronized RetryData dequeue() {
        return queue.pollFirst();
    }
}
