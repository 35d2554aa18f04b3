package com.oracle.jhypervisor.util;

import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.regex.PatternSyntaxException;

/**
 * String matcher implementation for use in VM searching
 */
public class StringMatcher<T> implements BiPredicate<T, String> {

    private final boolean ignoreCase;
    private final boolean ignoreWhitespace;
    private final Function<T, String> valueGetter;

    public StringMatcher(Function<T, String> valueGetter, boolean ignoreCase,
            boolean ignoreWhitespace) {
        this.valueGetter = valueGetter;
        this.ignoreCase = ignoreCase;
        this.ignoreWhitespace = ignoreWhitespace;
    }

    /**
     * A null object never matches, not even a null value. Plain or case-insensitive equality is
     * tried first. Only if that fails is the value treated as a regular expression.
     */
    @Override
    public final boolean test(T object, String value) {
        if(object == null) {
            return false;
        }
        // Value against which to match
        String testVal = valueGetter.apply(object);
        // If test value itself is null then should match only null value
        if(testVal == null) {
            return value == null;
        }
        // If test value is not null and value is null, doesn't match
        if(value == null) {
            return false;
        }
        // Trim whitespace if requested
        if (ignoreWhitespace) {
            value = value.trim();
            testVal = testVal.trim();
        }
        if (ignoreCase ? testVal.equalsIgnoreCase(value) : testVal.equals(value)) {
            return true;
        }
        try {
            // matches() requires the whole string to match, so "web" does not match "webserver"
            // but "web.*" does. ignoreCase does not apply in this step.
            return testVal.matches(value);
        } catch (PatternSyntaxException pse) {
            // Value is not a pattern
            return false;
        }
    }


}
