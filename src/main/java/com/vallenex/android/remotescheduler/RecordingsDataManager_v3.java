/*
 * Fetches a single recording by its URI through the edge manager, and passes on any exception that
 * call throws.
 */
package com.vallenex.android.remotescheduler;

import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.interfaces.CommonInfo;

/**
 * The account's recordings.
 */
public class RecordingsDataManager_v3 {
    private final ItvEdgeManager edge;

    public RecordingsDataManager_v3(ItvEdgeManager edge) {
        this.edge = edge;
    }

    public CommonInfo getRecording(String uri) throws Exception {
        return edge.getItem(uri);
    }
}
