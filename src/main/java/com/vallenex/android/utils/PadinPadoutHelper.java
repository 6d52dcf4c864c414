package com.vallenex.android.utils;

import com.vallenex.android.ItvObject;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;

/**
 * A recording starts its pad-in seconds before the programme: progress is shifted by it and kept
 * within the programme.
 */
public class PadinPadoutHelper {

    public static int getPositionForProgress(CommonInfo item, int progress, int duration, int fallback) {
        if (item.getType() != ItvObjectType.SINGLE_RECORDING || !(item instanceof ItvObject)) {
            return fallback;
        }
        int padIn = ((ItvObject) item).getPadIn();
        return Math.max(0, Math.min(progress - padIn, duration));
    }
}
