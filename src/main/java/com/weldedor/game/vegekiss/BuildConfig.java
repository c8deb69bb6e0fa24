package com.weldedor.game.vegekiss;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
