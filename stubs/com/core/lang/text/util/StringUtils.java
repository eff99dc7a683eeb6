/*
 * Stand-in for the outside text helper library (not served by the registries here): the one
 * method the app calls.
 */
package com.core.lang.text.util;

public final class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
