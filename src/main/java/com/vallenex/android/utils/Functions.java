/*
 * Minimal function types, with a list map that keeps the collection's iteration order and an
 * equality that treats two nulls as equal.
 */
package com.vallenex.android.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Functions {

    public interface F1<R, A> {
        R apply(A a);
    }

    public interface Consumer<T> {
        void accept(T t);
    }

    public static <R, A> List<R> map(F1<R, A> f, Collection<A> items) {
        List<R> result = new ArrayList<>(items.size());
        for (A a : items) {
            result.add(f.apply(a));
        }
        return result;
    }

    public static boolean equals(Object a, Object b) {
        // Two nulls are equal, and a null never equals a non-null.
        return a == null ? b == null : a.equals(b);
    }
}
