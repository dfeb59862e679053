package com.android.tools.r8;

public class GeneratedOutlineSupport {
    /** The current time in milliseconds, as comments store it. */
    public static long outline4() {
        return System.currentTimeMillis();
    }
}
