/*
 * Response with a Meta status and a Time object holding the last fix time and a state time, both
 * as long values.
 */
package com.sytetor.anbattery.entity;

/**
 * 开机间隔时间
 */
public class EnableTimeBean extends BaseEntity {
    private Meta meta;
    private Time data;

    public Meta getMeta() {
        return meta;
    }

    public Time getData() {
        return data;
    }

    public static class Time {
        private long utcTime;//最近一次定位时间
        private long stateTime;//状态时间

        public long getUtcTime() {
            return utcTime;
        }

        public long getStateTime() {
            return stateTime;
        }
    }
}
