package com.obverio.yongbingtuan.mi;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
