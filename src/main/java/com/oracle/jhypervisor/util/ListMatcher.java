package com.oracle.jhypervisor.util;

import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Tests whether an input object matches an item in a list
 * of objects as defined by a matching predicate
 */
public class ListMatcher<T> implements Predicate<T> {

    private final BiPredicate<T, String> entryMatcher;
    private final List<String> list;

    public ListMatcher(BiPredicate<T, String> entryMatcher, List<String> list) {
        this.entryMatcher = entryMatcher;
        this.list = list;
    }

    @Override
    public boolean test(T o) {
        // An empty list never matches. Entries are tried in list order and testing stops at the
        // first entry the predicate accepts.
        return list.stream().anyMatch((String e) -> entryMatcher.test(o, e));
    }

    /**
     * Matching is case-sensitive with surrounding whitespace trimmed, and each list entry may also
     * be a regular expression that must match the whole extracted string.
     */
    public static <T> ListMatcher<T> getStringListMatcher(Function<T, String> function, List<String> list) {
        return new ListMatcher<>(new StringMatcher<>(function, false, true), list);
    }

}
