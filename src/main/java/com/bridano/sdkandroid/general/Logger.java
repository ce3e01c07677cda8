/*
 * Sends a message to the Android log level chosen by LOG_STATE, and prints nothing unless verbose
 * is true.
 */
package com.bridano.sdkandroid.general;

import android.util.Log;

class Logger {
    public enum LOG_STATE {
        LOG_ERROR, LOG_INFO, LOG_VERBOSE, LOG_DEV
    }

    private final static boolean logDev = false;

    public static void log(boolean verbose, String tag, String message, LOG_STATE state) {
        if (verbose) {
            switch (state) {
                case LOG_ERROR:
                    Log.e(tag, message);
                    break;
                case LOG_INFO:
                    Log.i(tag, message);
                    break;
                case LOG_VERBOSE:
                    Log.v(tag, message);
                    break;
                // LOG_DEV output also needs logDev, which is false, so dev messages are never
                // printed.
                case LOG_DEV:
                    if (logDev) {
                        Log.v(tag, message);
                    }

                    break;
            }
        }
    }
}
