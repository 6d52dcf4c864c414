package com.vallenex.android.constants;

/**
 * Where a cast item comes from: the back office, or one of the recording sources.
 */
public enum ExternalSourceType {
    BACKOFFICE, RECORDING, SERIES_RECORDING
}
