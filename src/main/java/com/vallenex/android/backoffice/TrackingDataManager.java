/*
 * Keeps one tracker per back-office client and sends it stream starts and ends through a
 * single-thread executor, so each report finishes before the next begins. reportStream keeps the
 * id the server returns, and releaseStream sends that id and clears it; the queue keeps a release
 * behind the report before it.
 */
package com.vallenex.android.backoffice;

import com.vallenex.android.utils.ItvLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Tells the back office which stream the device plays, so that it can count the account's
 * concurrent streams; the calls run off the UI thread, one after the other.
 */
public class TrackingDataManager {
    private static final String TAG = "TrackingDataManager";
    private static TrackingDataManager instance;

    private final ItvEdgeManager edge;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private String streamId;

    private TrackingDataManager(ItvEdgeManager edge) {
        this.edge = edge;
    }

    public static synchronized TrackingDataManager init(ItvEdgeManager edge) {
        // Clients are compared by identity, so the new client of a fresh login gets a new tracker.
        if (instance == null || instance.edge != edge) {
            instance = new TrackingDataManager(edge);
        }
        return instance;
    }

    public static synchronized boolean isInstantiated() {
        return instance != null;
    }

    public static synchronized TrackingDataManager getInstance() throws InstantiationException {
        if (instance == null) {
            throw new InstantiationException("TrackingDataManager is not initialised");
        }
        return instance;
    }

    public void reportStream(final String contentId, final String deviceId) {
        executor.execute(() -> {
            try {
                streamId = edge.request("POST", "/streams", new JSONObject().put("contentId", contentId).put("deviceId", deviceId)).getString("id");
            } catch (Exception e) {
                ItvLog.w(TAG, "reportStream failed", e);
            }
        });
    }

    public void releaseStream() {
        executor.execute(() -> {
            // With no stream id, as after a failed report, there is nothing to release.
            if (streamId == null) {
                return;
            }
            try {
                edge.request("POST", "/streams/release", new JSONObject().put("id", streamId));
                // Cleared only on success, so a failed release keeps the id for a later call.
                streamId = null;
            } catch (Exception e) {
                ItvLog.w(TAG, "releaseStream failed", e);
            }
        });
    }
}
