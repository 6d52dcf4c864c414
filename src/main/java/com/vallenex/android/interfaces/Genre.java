/*
 * Items that carry a list of genre names.
 */
package com.vallenex.android.interfaces;

import java.util.List;

public interface Genre {
    List<String> getGenres();
}
