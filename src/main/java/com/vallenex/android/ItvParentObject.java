/*
 * Holds a category title and a paging promise for its children, and records when a page last
 * loaded so that a cache can expire them. The loader wrapper stamps loadedAt after each page;
 * invalidateChildren clears the stamp and resets the promise so the next read loads again.
 */
package com.vallenex.android;

import com.vallenex.android.backoffice.Cacheable;
import com.vallenex.android.interfaces.CommonInfo;

import java.util.List;

/**
 * A category: a title and its children, loaded from the back office a page at a time.
 */
public class ItvParentObject implements Cacheable.Parent<List<CommonInfo>> {

    private String title;
    private final PagerPromise<List<CommonInfo>> promise;
    /**
     * Zero means no page loaded yet or since the last invalidation; written by the page loader and
     * read by isExpired.
     */
    private volatile long loadedAt;

    public ItvParentObject(String title, PagerPromise.PageLoader loader) {
        this.title = title;
        this.promise = new PagerPromise<>((offset, limit) -> {
            List<?> page = loader.load(offset, limit);
            loadedAt = System.currentTimeMillis();
            return page;
        });
    }

    /**
     * The children of a back-office URI.
     */
    public ItvParentObject(final String uri, String title) {
        this(title, (offset, limit) -> ItvSession.getInstance().getEdgeManager().getItems(uri, offset, limit));
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean isExpired(long seconds) {
        // Example: loaded at 10,000 ms, checked at 75,000 ms with 60 seconds gives 65,000 >
        // 60,000, so expired; a parent never loaded never expires.
        return loadedAt > 0 && System.currentTimeMillis() - loadedAt > seconds * 1000;
    }

    @Override
    public void invalidateChildren() {
        loadedAt = 0;
        promise.reset();
    }

    @Override
    public PagerPromise<List<CommonInfo>> getPagingPromise() {
        return promise;
    }
}
