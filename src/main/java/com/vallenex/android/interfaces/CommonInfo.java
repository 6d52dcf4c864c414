package com.vallenex.android.interfaces;

import com.vallenex.android.constants.ItvObjectType;

/**
 * The common model of the back office's items: channels, programmes, VOD, recordings and apps.
 */
public interface CommonInfo {
    ItvObjectType getType();

    String getUri();

    int getAdult();

    boolean isRestricted();

    String getTitle();

    String getContentId();

    String getDescription();

    String getRating();

    boolean isTechnicallyPlayable();
}
