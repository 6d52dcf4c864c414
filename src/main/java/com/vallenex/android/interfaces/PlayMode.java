/*
 * The ways an item's playback can start.
 */
package com.vallenex.android.interfaces;

public enum PlayMode {
    LIVE, VOD, RESTART, CATCHUP, RECORDING
}
