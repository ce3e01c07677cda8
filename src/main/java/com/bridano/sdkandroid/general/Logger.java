package com.bridano.sdkandroid.general;

import android.util.Log;

class Logger {
    public enum LOG_STATE {
        LOG_ERROR, LOG_INFO, LOG_VERBOSE, LOG_DEV
    }

    /**
     * This is constant false, so LOG_DEV messages are never printed.
     */
    private final static boolean logDev = false;

    public static void log(boolean verbose, String TAG, String LOG, LOG_STATE state) {
        // With verbose false nothing is logged at any level.
        if (verbose) {
            switch (state) {
                case LOG_ERROR:
                    Log.e(TAG, LOG);
                    break;
                case LOG_INFO:
                    Log.i(TAG, LOG);
                    break;
                case LOG_VERBOSE:
                    Log.v(TAG, LOG);
                    break;
                case LOG_DEV:
                    if (logDev) {
                        Log.v(TAG, LOG);
                    }

                    break;
            }
        }
    }
}
