/*
 * Gives the cast framework the receiver application id from a string resource, with default
 * settings otherwise.
 */
package com.vallenex.android.itvfusion.devices.shared.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.vallenex.android.itvfusion.R;

import java.util.List;

/**
 * The cast framework's options: the receiver app that the app casts to.
 */
public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        return new CastOptions.Builder().setReceiverApplicationId(context.getString(R.string.cast_receiver_app_id)).build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Adds no session providers beyond the cast framework's own.
        return null;
    }
}
