package com.vallenex.android.cachers;

import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.R;

public class ImageRequest {

    public enum DeviceOrientation {
        Unknown, Portrait, Landscape
    }

    /**
     * The orientation that image requests name as a tag, as the build sets it; Unknown when none
     * is set.
     */
    public static DeviceOrientation getDefaultOrientation() {
        String orientation = ItvFusionApp.getInstance().getString(R.string.image_request_orientation);
        return orientation.isEmpty() ? DeviceOrientation.Unknown : DeviceOrientation.valueOf(orientation);
    }
}
