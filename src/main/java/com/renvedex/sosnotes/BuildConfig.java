package com.renvedex.sosnotes;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
