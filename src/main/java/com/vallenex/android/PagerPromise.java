/*
 * Computes its value by calling the page loader with growing offsets and joining the pages into
 * one list. A page shorter than the page size ends the loop, so when the last page is exactly
 * full, one more request returns an empty page.
 */
package com.vallenex.android;

import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;

import java.util.ArrayList;
import java.util.List;

/**
 * A promise of a list that is loaded a page at a time until a short page ends it.
 */
public class PagerPromise<T> extends Promise<T> {

    public interface PageLoader {
        List<?> load(int offset, int limit) throws Exception;
    }

    private final PageLoader loader;
    private int pageSize = 50;
    private String tag = "";

    public PagerPromise(PageLoader loader) {
        super(null);
        this.loader = loader;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T compute() throws Exception {
        List<Object> all = new ArrayList<>();
        while (true) {
            List<?> page = loader.load(all.size(), pageSize);
            all.addAll(page);
            // Example with a page size of 50 and 120 items: offsets 0, 50 and 100 return 50, 50
            // and 20 items, and the 20 stops the loop.
            if (page.size() < pageSize) {
                break;
            }
        }
        ItvLog.d("PagerPromise", tag + ": " + all.size() + " items");
        return (T) all;
    }
}
