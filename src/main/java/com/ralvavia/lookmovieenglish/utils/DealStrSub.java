package com.ralvavia.lookmovieenglish.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Picks a piece out of a page's HTML. */
public final class DealStrSub {
    private DealStrSub() {
    }

    /** The first group of the first match of regex in src, or "" if nothing matches. */
    public static String getSubUtilSimple(String src, String regex) {
        // A null source gives "", the same as no match.
        if (src == null) {
            return "";
        }
        Matcher m = Pattern.compile(regex).matcher(src);
        // Without a group in the regex the whole match is returned. A group that did not take part
        // gives null.
        return m.find() ? (m.groupCount() >= 1 ? m.group(1) : m.group()) : "";
    }
}
