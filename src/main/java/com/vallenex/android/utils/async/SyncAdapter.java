package com.vallenex.android.utils.async;

public class SyncAdapter {

    /**
     * Waits for the promise and returns its value, or throws its error.
     */
    public static <T> T valueForPromise(Promise<T> promise) throws Exception {
        return promise.get();
    }
}
