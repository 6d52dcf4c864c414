/*
 * Stand-in for the VisualOn OSMP+ player SDK, which is not served: a plain player engine that
 * keeps its state, positions and tracks and reports events to its listener. It decodes nothing.
 */
package com.visualon.OSMPPlayerImpl.OSMPLicenseManager;

import com.visualon.OSMPPlayer.VOOSMPDrmLicenseManager;

import java.util.HashMap;

/**
 * Keeps the DRM preferences it is given; the stand-in fetches no licence.
 */
public class VOOSMPLicenseManager implements VOOSMPDrmLicenseManager {
    private final HashMap<String, Object> preferences = new HashMap<>();

    public static VOOSMPDrmLicenseManager newLicenseManager() {
        return new VOOSMPLicenseManager();
    }

    @Override
    public void addPreference(HashMap<String, Object> preference) {
        preferences.putAll(preference);
    }
}
