package com.xg.hw;

/** Automatically generated file. Do not modify! */
public final class R {
    public static final class string {
        /**  Application name. */
        public static final int app_name=0x7f080037;
    }
}
