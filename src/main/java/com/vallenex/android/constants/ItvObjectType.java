package com.vallenex.android.constants;

public enum ItvObjectType {
    TV_CHANNEL, TV_SCHEDULE, ASSET, TRAILER, SINGLE_RECORDING, BUNDLE, CATEGORY, VOD_SERIES,
    SEASON_RECORDING, SINGLE_SCHEDULE, SERIES_SCHEDULE, APP_LIBRARY_ITEM;

    /**
     * Containers whose poster shows as a stack of posters.
     */
    public boolean isStackOfPosters() {
        return this == BUNDLE || this == VOD_SERIES || this == SEASON_RECORDING || this == SERIES_SCHEDULE;
    }
}
