/*
 * Shared constants: refresh intervals, timing limits and widget preference keys.
 */
package com.jalvatec.internetowykantor.utils;

public class Const {
    // refresh mode
    public static final int REFRESH_NO = -1;
    /**
     * Values are milliseconds: normal is 10 s, long 30 s and short 1 s.
     */
    public static final int REFRESH_INTERVAL_NORMAL = 10 * 1000;
    public static final int REFRESH_INTERVAL_LONG = 30 * 1000;
    public static final int REFRESH_INTERVAL_SHORT = 1000;

    public static final long OUT_OF_SYNC_INTERVAL = 60001; // ms

    /**
     * 5 * 60 * 1000 = 300 000 ms, which is five minutes.
     */
    public static final long MAX_NO_ACTIVITY_TIME_MS = 5 * 60 * 1000;

    // widget prefs
    public static final String PREF_WIDGET_CURRENCY = "currency";
    public static final String PREF_WIDGET_MODE = "mode";
    public static final String PREF_WIDGET_TIMESTAMP = "timestamp";
}
