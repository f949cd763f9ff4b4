package com.evtenia.wutong;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
