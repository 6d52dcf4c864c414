package com.vallenex.android;

import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.interfaces.CommonInfo;

/**
 * Looks items up in the back office.
 */
public class AbsDataManager {

    public static CommonInfo get(String uri, ItvEdgeManager edge) throws Exception {
        return edge.getItem(uri);
    }
}
