/*
 * One point of a replayed track, created through its eight-argument constructor. It carries time,
 * speed, course, total distance and stop details. Distance, stop period and stop time are kept as
 * preformatted Strings, while longStopTime holds the raw duration. Only stopAddress can change
 * after construction.
 */
package com.sytetor.anbattery.entity;

/**
 * 轨迹回放点
 */
public class TrackUserBean {
    private long utcTime;//发生时间
    private int speed;
    private String distance;//总路程 km
    private String stopPeriod;//停止时间段
    private long longStopTime;//停止时长 ms
    private int course;
    private String stopAddress;
    private String stopTime;//停留起止时间

    /**
     * distance and stopPeriod are adjacent Strings, and so are stopAddress and stopTime, so
     * swapped arguments still compile.
     */
    public TrackUserBean(long utcTime, int speed, String distance, String stopPeriod, long longStopTime,
                         int course, String stopAddress, String stopTime) {
        this.utcTime = utcTime;
        this.speed = speed;
        this.distance = distance;
        this.stopPeriod = stopPeriod;
        this.longStopTime = longStopTime;
        this.course = course;
        this.stopAddress = stopAddress;
        this.stopTime = stopTime;
    }

    public long getUtcTime() {
        return utcTime;
    }

    public int getSpeed() {
        return speed;
    }

    public String getDistance() {
        return distance;
    }

    public String getStopPeriod() {
        return stopPeriod;
    }

    public long getLongStopTime() {
        return longStopTime;
    }

    public int getCourse() {
        return course;
    }

    public String getStopAddress() {
        return stopAddress;
    }

    /**
     * The only setter. Every other field is fixed at construction.
     */
    public void setStopAddress(String stopAddress) {
        this.stopAddress = stopAddress;
    }

    public String getStopTime() {
        return stopTime;
    }
}
