package com.rennevia.squarecookie;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    /** Whether to show debug output. */
    public final static boolean DEBUG = false;
}
