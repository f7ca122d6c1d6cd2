/*
 * Stand-in for the publisher SDK's text helper.
 */
package com.ms.sdk.base.router.compiler.utils;

public class TextUtils {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
