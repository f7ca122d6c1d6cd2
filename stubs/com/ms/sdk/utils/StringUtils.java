/*
 * Stand-in for the publisher SDK's string helper: null becomes "".
 */
package com.ms.sdk.utils;

public class StringUtils {
    public static String getVaildString(String text) {
        return text == null ? "" : text;
    }
}
