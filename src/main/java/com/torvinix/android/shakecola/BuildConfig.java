package com.torvinix.android.shakecola;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
