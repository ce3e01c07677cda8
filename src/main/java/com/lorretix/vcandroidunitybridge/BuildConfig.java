package com.lorretix.vcandroidunitybridge;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
