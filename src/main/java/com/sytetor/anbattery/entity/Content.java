/*
 * One track point: latitude and longitude, a UTC time, speed and heading.
 */
package com.sytetor.anbattery.entity;

/**
 * 轨迹点
 */
public class Content {
    private double bdLat;
    private double bdLon;
    /**
     * The time value is stored as received; this class does no conversion.
     */
    private long utcTime;
    private int speed;
    private int course;//方向, 正北为 0

    public double getBdLat() {
        return bdLat;
    }

    public double getBdLon() {
        return bdLon;
    }

    public long getUtcTime() {
        return utcTime;
    }

    public int getSpeed() {
        return speed;
    }

    public int getCourse() {
        return course;
    }
}
