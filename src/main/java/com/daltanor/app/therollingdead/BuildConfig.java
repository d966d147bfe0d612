package com.daltanor.app.therollingdead;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
