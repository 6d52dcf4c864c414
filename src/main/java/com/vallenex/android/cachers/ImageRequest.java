package com.vallenex.android.cachers;

public class ImageRequest {

    public enum DeviceOrientation {
        Unknown, Portrait, Landscape
    }

    private static DeviceOrientation defaultOrientation = DeviceOrientation.Unknown;

    /**
     * The orientation that image requests name as a tag; Unknown when none is set.
     */
    public static DeviceOrientation getDefaultOrientation() {
        return defaultOrientation;
    }
}
