/*
 * Reports the playing content to stream tracking. The constructor refuses to build without session
 * data and an edge manager, then sets up tracking on that edge manager. reportStreamingAsset sends
 * the content id with the device id, and release ends the tracked stream.
 */
package com.vallenex.android.itvfusion.devices;

import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.TrackingDataManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.visualon.OSMPPlayer.VOCommonPlayer;

import java.util.concurrent.ExecutionException;

/**
 * The player's stream reporting: the asset that plays is reported to the back office's stream
 * tracking, and released with the player.
 */
public class PlayerFeatures {
    private final ManagerHolder managers;
    private final TrackingDataManager tracking;

    public PlayerFeatures(VOCommonPlayer player, ManagerHolder managers) throws ExecutionException {
        // Both checks pass before any field is set, so managers.sessionData and the edge manager
        // are non-null when construction succeeds.
        if (managers.sessionData == null || ItvSession.getInstance().getEdgeManager() == null) {
            throw new ExecutionException(new IllegalStateException("no session to report streams to"));
        }
        this.managers = managers;
        this.tracking = TrackingDataManager.init(ItvSession.getInstance().getEdgeManager());
    }

    public void reportStreamingAsset(CommonInfo content) {
        // Null content is skipped without reporting.
        if (content != null) {
            tracking.reportStream(content.getContentId(), managers.sessionData.getDeviceId());
        }
    }

    public void release() {
        tracking.releaseStream();
    }
}
