package com.dorrefen.bk;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
