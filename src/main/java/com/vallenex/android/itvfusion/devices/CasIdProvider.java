/*
 * Fixed names for the DRM native library and for the HLS and DASH libraries with their API entry
 * names. Each getter returns a constant.
 */
package com.vallenex.android.itvfusion.devices;

/**
 * The DRM libraries that the player loads for each protocol.
 */
public class CasIdProvider {

    public static String getDRMLibrarySOName() {
        return "vodrm";
    }

    public static String getHLSDRMLibraryName() {
        return "vodrm_hls";
    }

    public static String getHLSDRMLibraryAPIName() {
        return "voGetDRMHLSAPI";
    }

    public static String getDASHDRMLibraryName() {
        return "vodrm_dash";
    }

    public static String getDASHDRMLibraryAPIName() {
        return "voGetDRMDASHAPI";
    }
}
