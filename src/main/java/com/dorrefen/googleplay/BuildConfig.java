package com.dorrefen.googleplay;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
