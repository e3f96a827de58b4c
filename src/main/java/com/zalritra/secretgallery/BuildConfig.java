package com.zalritra.secretgallery;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
