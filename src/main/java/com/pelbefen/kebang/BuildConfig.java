package com.pelbefen.kebang;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
