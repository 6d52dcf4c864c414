package com.vallenex.android.interfaces;

public interface Playable {
    /**
     * Position watched so far, in seconds.
     */
    long getPosition();
}
