package com.vallenex.android.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class SharedUtils {

    /**
     * A copy made by writing the object to a parcel and reading it back.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T deepClone(T object) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(object, 0);
            parcel.setDataPosition(0);
            return (T) parcel.readParcelable(object.getClass().getClassLoader());
        } finally {
            parcel.recycle();
        }
    }
}
