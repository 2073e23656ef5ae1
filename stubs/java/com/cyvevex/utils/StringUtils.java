// Stand-in for the cyvevex utils' StringUtils.
package com.cyvevex.utils;

public final class StringUtils {
    public static boolean isEmptyString(String s) {
        return s == null || s.trim().isEmpty();
    }
}
