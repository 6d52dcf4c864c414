package com.vallenex.android.backoffice.tv;

import androidx.core.util.Pair;

import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.TvChannel;

/**
 * The channels' schedules.
 */
public class EpgDataManager {
    private final ItvEdgeManager edge;

    public EpgDataManager(ItvEdgeManager edge) {
        this.edge = edge;
    }

    /**
     * Scans the channel's schedule from now over the window: the first restricted programme gives
     * (its start, true), a time already past when it is on air; none gives (now + window, false).
     */
    public Pair<Long, Boolean> getParentalRestrictedUntil(long windowMillis, TvChannel channel) throws Exception {
        long now = System.currentTimeMillis();
        for (CommonInfo item : edge.getSchedule(channel.getUri(), now, now + windowMillis)) {
            if (item.isRestricted()) {
                return new Pair<>(((ItvTvAssetObject) item).getStartTime(), true);
            }
        }
        return new Pair<>(now + windowMillis, false);
    }
}
