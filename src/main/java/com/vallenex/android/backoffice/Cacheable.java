package com.vallenex.android.backoffice;

import com.vallenex.android.PagerPromise;

public interface Cacheable {

    /**
     * A container whose children are loaded through a paging promise and expire.
     */
    interface Parent<T> {
        boolean isExpired(long seconds);

        void invalidateChildren();

        PagerPromise<T> getPagingPromise();
    }
}
