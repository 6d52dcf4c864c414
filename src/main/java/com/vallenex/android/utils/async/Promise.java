/*
 * Runs a Callable on a shared daemon thread pool and fans the result or error out to callbacks.
 * subscribe, subscribeRecurring and get start the work if it is not done. run stores the outcome
 * under the lock, wakes blocked get calls, drops one-shot subscribers and keeps recurring ones. A
 * generation counter lets reset and cancel discard a task that finishes late.
 */
package com.vallenex.android.utils.async;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.vallenex.android.utils.ItvLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A value computed off the UI thread. Subscribers get it once ({@link #subscribe}) or on every
 * load ({@link #subscribeRecurring}); {@link UICallback}s get it on the UI thread while their
 * owner lives.
 */
public class Promise<T> {
    private static final String TAG = "Promise";
    /**
     * In a cached pool, threads are made on demand and reused; daemon threads do not keep the
     * process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "promise");
        t.setDaemon(true);
        return t;
    });

    private final Callable<T> task;
    private final List<Callback<T>> once = new ArrayList<>();
    private final List<Callback<T>> recurring = new ArrayList<>();
    private T value;
    private Exception error;
    private boolean done;
    private boolean running;
    private Future<?> future;
    /**
     * Raised on each start; a run whose number is no longer current drops its result.
     */
    private int generation;

    public Promise(Callable<T> task) {
        this.task = task;
    }

    public static <T> Promise<T> forValue(T value) {
        // Marked done at once, so subscribers get the value without any task running.
        Promise<T> promise = new Promise<>(null);
        promise.value = value;
        promise.done = true;
        return promise;
    }

    public void subscribe(Callback<T> callback) {
        synchronized (this) {
            if (!done) {
                once.add(callback);
                start();
                return;
            }
        }
        // When the value is already there, the callback runs at once on the calling thread,
        // outside the lock.
        callback.dispatch(value, error);
    }

    public void subscribeRecurring(Callback<T> callback) {
        synchronized (this) {
            if (!recurring.contains(callback)) {
                recurring.add(callback);
            }
            if (!done) {
                start();
                return;
            }
        }
        // Even a recurring subscriber gets the current value right away when there is one.
        callback.dispatch(value, error);
    }

    public synchronized void unsubscribe(Callback<T> callback) {
        once.remove(callback);
        recurring.remove(callback);
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized void cancel() {
        once.clear();
        recurring.clear();
        // The subscribers are gone and running is cleared, so the interrupted task's result is
        // ignored; done stays as it was.
        if (future != null && running) {
            future.cancel(true);
            running = false;
        }
    }

    /**
     * Drops the value, so the next subscriber loads it again; recurring subscribers get the new
     * value at once.
     */
    public synchronized void reset() {
        if (running && future != null) {
            future.cancel(true);
            running = false;
        }
        done = false;
        value = null;
        error = null;
        if (!recurring.isEmpty()) {
            // Only recurring subscribers trigger an immediate reload; otherwise the next subscribe
            // or get does.
            start();
        }
    }

    /**
     * Blocks until the value is there.
     */
    public T get() throws Exception {
        synchronized (this) {
            start();
            while (!done) {
                // wait releases the monitor, so run can store the result and call notifyAll.
                wait();
            }
            if (error != null) {
                throw error;
            }
            return value;
        }
    }

    private void start() {
        // Nothing starts when the value is there or a task is in flight, so concurrent subscribers
        // share one run.
        if (!done && !running) {
            running = true;
            final int current = ++generation;
            future = EXECUTOR.submit(() -> run(current));
        }
    }

    protected T compute() throws Exception {
        return task.call();
    }

    private void run(int current) {
        T result = null;
        Exception failure = null;
        try {
            result = compute();
        } catch (Exception e) {
            failure = e;
            ItvLog.d(TAG, "promise failed", e);
        }
        List<Callback<T>> targets;
        synchronized (this) {
            // When the run was cancelled or superseded by a reset, the result is dropped and
            // nobody is notified.
            if (!running || current != generation) {
                return;
            }
            value = result;
            error = failure;
            done = true;
            running = false;
            targets = new ArrayList<>(once);
            targets.addAll(recurring);
            // One-shot subscribers are removed; recurring ones stay for later reloads.
            once.clear();
            notifyAll();
        }
        // Dispatch happens after the lock is released, so callbacks may subscribe again without
        // blocking.
        for (Callback<T> callback : targets) {
            callback.dispatch(result, failure);
        }
    }

    public abstract static class Callback<T> {
        protected abstract void onArrival(T result);

        protected void onError(Exception e) {
            ItvLog.w(TAG, "unhandled promise error", e);
        }

        void dispatch(T result, Exception e) {
            if (e != null) {
                onError(e);
            } else {
                onArrival(result);
            }
        }
    }

    /**
     * Delivers on the UI thread, and only while its owner (an activity or fragment) is alive.
     */
    public abstract static class UICallback<T> extends Callback<T> {
        private static Handler handler;
        private final WeakReference<Object> owner;

        public UICallback(Object owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        void dispatch(T result, Exception e) {
            synchronized (UICallback.class) {
                // One main-looper handler is created lazily and shared by every UI callback.
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
            handler.post(() -> {
                // The owner is checked when the post runs, so a screen closed in the meantime gets
                // nothing.
                if (isOwnerAlive()) {
                    super.dispatch(result, e);
                }
            });
        }

        private boolean isOwnerAlive() {
            Object o = owner.get();
            if (o instanceof Activity) {
                // An activity counts as alive until it is finishing or destroyed, a fragment while
                // it is added, and any other owner until it is garbage-collected.
                return !((Activity) o).isFinishing() && !((Activity) o).isDestroyed();
            }
            if (o instanceof Fragment) {
                return ((Fragment) o).isAdded();
            }
            return o != null;
        }
    }

    /**
     * Holds the owner that callbacks made for a screen are tied to.
     */
    public static class Holder {
        private final Object fragile;

        public Holder(Object fragile) {
            this.fragile = fragile;
        }

        public Object getFragile() {
            return fragile;
        }
    }
}
