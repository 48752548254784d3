package com.dorronor.dominate;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
