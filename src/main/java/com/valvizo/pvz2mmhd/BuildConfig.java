package com.valvizo.pvz2mmhd;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
