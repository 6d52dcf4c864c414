package com.vallenex.android.constants;

/**
 * The kind of image asked of an item: its poster, its channel logo, or its superhero art.
 */
public enum ImageUsage {
    POSTER, POSTER_HORIZONTAL, CH_LOGO, S_DESC
}
