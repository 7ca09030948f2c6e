package com.torleto.calculator.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
