package com.example.sunstar;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
