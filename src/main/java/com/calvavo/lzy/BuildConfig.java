package com.calvavo.lzy;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.calvavo.lzy";
}
