package com.vallenex.android;

import com.vallenex.android.backoffice.session.SessionDataManager;

/**
 * The session's managers, handed to adapters and players.
 */
public class ManagerHolder {
    public final SessionDataManager sessionData;

    public ManagerHolder(ItvSession session) {
        this.sessionData = session.getSessionData();
    }
}
