package com.fendatia.texaspoker;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
