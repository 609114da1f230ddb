package com.dalmevia.google.ultramanofficial;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
