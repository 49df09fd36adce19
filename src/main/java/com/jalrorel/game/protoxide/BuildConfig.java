package com.jalrorel.game.protoxide;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
