/*
 * Pins down the matchers the searches rely on. StringMatcher is checked for trimming, case and
 * whole-string regex. ListMatcher must accept on any entry and reject everything when its list is
 * empty. VBoxGroupNameMatcher is checked for a missing leading slash and for null.
 */
package com.oracle.jhypervisor.util;

import com.oracle.jhypervisor.vbox.search.filters.VBoxGroupNameMatcher;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.Function;

import org.junit.Test;

import static org.junit.Assert.*;

public class MatchersTest {

    /**
     * With the identity getter, the object under test is itself the value that gets matched.
     */
    private static final Function<String, String> SELF = s -> s;

    @Test
    public void stringMatcherComparesTrimmedThenByWholeRegex() {
        // From the cases below, the first flag ignores case and the second trims both sides.
        StringMatcher<String> trimmed = new StringMatcher<>(SELF, false, true);
        assertTrue(trimmed.test(" web1", "web1 "));
        // The pattern must match the whole value: "web.*" matches "webserver", but "web" alone
        // does not.
        assertTrue(trimmed.test("webserver", "web.*"));
        assertFalse(trimmed.test("webserver", "web"));
        assertFalse(trimmed.test("Web1", "web1"));
        // An invalid regex makes test return false rather than throw.
        assertFalse(trimmed.test("web[", "web[1"));
        // A null object never matches. An object whose getter yields null matches only a null
        // pattern, and not even ".*".
        assertFalse(trimmed.test(null, null));
        assertFalse(new StringMatcher<>(SELF, false, false).test(" web1", "web1"));
        assertTrue(new StringMatcher<>(SELF, true, false).test("Web1", "web1"));
        StringMatcher<String> nullValued = new StringMatcher<>(s -> null, false, true);
        assertTrue(nullValued.test("x", null));
        assertFalse(nullValued.test("x", ".*"));
    }

    @Test
    public void listMatcherMatchesAnyEntryAndNeverAnEmptyList() {
        ListMatcher<String> matcher = ListMatcher.getStringListMatcher(SELF, Arrays.asList("db1", "web.*"));
        assertTrue(matcher.test("db1"));
        assertTrue(matcher.test("web2"));
        assertFalse(matcher.test("app1"));
        // An empty pattern list matches nothing, rather than everything.
        assertFalse(ListMatcher.getStringListMatcher(SELF, Collections.<String>emptyList()).test("db1"));
    }

    @Test
    public void groupNameMatcherTakesExactPathsWithOptionalSlashOrRegex() {
        VBoxGroupNameMatcher matcher = new VBoxGroupNameMatcher();
        assertTrue(matcher.test("/dev", "/dev"));
        // Spaces are trimmed and the leading slash is optional, so " dev " matches "/dev".
        assertTrue(matcher.test("/dev", " dev "));
        assertTrue(matcher.test("/dev/web", "/dev/.*"));
        // A plain path must match exactly, so a subgroup does not match its parent's path.
        assertFalse(matcher.test("/dev/web", "/dev"));
        assertFalse(matcher.test("/dev", "/dev["));
        // A null group matches a null pattern, but a real group does not.
        assertTrue(matcher.test(null, null));
        assertFalse(matcher.test("/dev", null));
    }
}
