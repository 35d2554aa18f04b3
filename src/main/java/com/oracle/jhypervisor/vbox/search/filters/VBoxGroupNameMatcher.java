/*
 * Matches a VM group name against a user pattern. Null matches only null; otherwise it tries an
 * exact match that tolerates a missing leading slash, then a full regular-expression match.
 */
package com.oracle.jhypervisor.vbox.search.filters;

import java.util.function.BiPredicate;
import java.util.regex.PatternSyntaxException;

public class VBoxGroupNameMatcher implements BiPredicate<String, String> {

    public VBoxGroupNameMatcher() {
    }

    @Override
    public final boolean test(String groupName, String pattern) {

        if (groupName == null) {
            return pattern == null;
        }

        if (pattern == null) {
            return false;
        }

        // trim leading and trailing whitespaces if any
        pattern = pattern.trim();

        // For example, group "/dev" with pattern " dev " trims to "dev", and "/" + "dev" equals
        // "/dev", so it matches.
        if (groupName.startsWith("/") && !pattern.startsWith("/")) {
            if (groupName.equals("/" + pattern)) {
                return true;
            }
        } else {
            if (groupName.equals(pattern)) {
                return true;
            }
        }

        // The regex must match the whole name, and a malformed pattern counts as no match instead
        // of throwing.
        try {
            return groupName.matches(pattern);
        } catch (PatternSyntaxException e) {
            return false;
        }

    }
}
