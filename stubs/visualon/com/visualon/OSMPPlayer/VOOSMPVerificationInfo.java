/*
 * Stand-in for the VisualOn OSMP+ player SDK, which is not served; the stand-in verifies no DRM.
 */
package com.visualon.OSMPPlayer;

public class VOOSMPVerificationInfo {

    public void setDataFlag(int dataFlag) {
    }

    public void setVerificationString(String verificationString) {
    }
}
