package org.jallanor.uctogether;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
