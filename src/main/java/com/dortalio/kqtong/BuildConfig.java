package com.dortalio.kqtong;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
