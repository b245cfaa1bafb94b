/*
 * Version-check response: a Meta status plus a Version object that holds the version number as
 * text and its description.
 */
package com.sytetor.anbattery.entity;

/**
 * 版本检查
 */
public class AppVersion {
    private Meta meta;
    private Version data;

    public Meta getMeta() {
        return meta;
    }

    public Version getData() {
        return data;
    }

    public static class Version {
        private String version;//整数版本号
        private String description;

        public String getVersion() {
            return version;
        }

        public String getDescription() {
            return description;
        }
    }
}
