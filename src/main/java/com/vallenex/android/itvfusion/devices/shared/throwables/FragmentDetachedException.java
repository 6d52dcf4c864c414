package com.vallenex.android.itvfusion.devices.shared.throwables;

/**
 * Thrown when a fragment is used while it has no activity.
 */
public class FragmentDetachedException extends Exception {
    public FragmentDetachedException(String message) {
        super(message);
    }
}
