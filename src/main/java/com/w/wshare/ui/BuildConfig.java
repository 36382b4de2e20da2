package com.w.wshare.ui;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
