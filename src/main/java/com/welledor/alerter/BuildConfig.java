package com.welledor.alerter;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
