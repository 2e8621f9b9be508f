package com.miviren.flower;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
