package com.dorrefen.scarytribes;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
