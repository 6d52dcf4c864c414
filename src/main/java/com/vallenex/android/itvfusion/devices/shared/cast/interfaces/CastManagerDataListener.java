/*
 * Receives a cast parental check's outcome: item, hide flag, EPG timestamp, restriction, device
 * id, session.
 */
package com.vallenex.android.itvfusion.devices.shared.cast.interfaces;

import com.google.android.gms.cast.framework.CastSession;
import com.vallenex.android.interfaces.CommonInfo;

public interface CastManagerDataListener {
    void receivedData(CommonInfo info, boolean hideItem, long epgTimestamp, boolean isCurrentItemRestricted, String deviceId, CastSession session);
}
