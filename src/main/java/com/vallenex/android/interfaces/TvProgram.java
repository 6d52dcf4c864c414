/*
 * A programme is a common item that names its channel.
 */
package com.vallenex.android.interfaces;

public interface TvProgram extends CommonInfo {
    TvChannel getChannel();
}
