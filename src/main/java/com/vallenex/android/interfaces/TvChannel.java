/*
 * A channel adds its number, call sign, default stream and list of streams to the common item
 * model.
 */
package com.vallenex.android.interfaces;

import java.util.List;

public interface TvChannel extends CommonInfo {
    String getChannelNumber();

    String getCallSign();

    PlayableResource getDefaultPlayableResource();

    List<PlayableResource> getMultiplePlayableResources();
}
