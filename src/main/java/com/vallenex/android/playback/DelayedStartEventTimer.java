package com.vallenex.android.playback;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds back the "started" event of a stream that resumes at a position until its seek has
 * completed, or until a timeout (longer for a recording that is still being made).
 */
public class DelayedStartEventTimer {
    static final long TIMEOUT_MILLIS = 5000;
    static final long ONGOING_RECORDING_TIMEOUT_MILLIS = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;
    private boolean seekCompleted;
    private final Runnable timeout = this::fire;

    public void start(boolean isOngoingRecording, Runnable onStart) {
        handler.removeCallbacks(timeout);
        pending = onStart;
        seekCompleted = false;
        handler.postDelayed(timeout, isOngoingRecording ? ONGOING_RECORDING_TIMEOUT_MILLIS : TIMEOUT_MILLIS);
    }

    public void setSeekCompleted(boolean completed) {
        seekCompleted = completed;
    }

    public void checkStart() {
        if (seekCompleted) {
            fire();
        }
    }

    private void fire() {
        handler.removeCallbacks(timeout);
        Runnable onStart = pending;
        pending = null;
        if (onStart != null) {
            onStart.run();
        }
    }
}
