package de.rallevel.a0000030;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
