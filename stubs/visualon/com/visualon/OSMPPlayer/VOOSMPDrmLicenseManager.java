/*
 * Stand-in for the VisualOn OSMP+ player SDK, which is not served: a plain player engine that
 * keeps its state, positions and tracks and reports events to its listener. It decodes nothing.
 */
package com.visualon.OSMPPlayer;

import java.util.HashMap;

public interface VOOSMPDrmLicenseManager {
    void addPreference(HashMap<String, Object> preference);
}
