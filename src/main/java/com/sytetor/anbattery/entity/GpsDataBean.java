/*
 * Immutable latitude and longitude pair, both fixed at construction.
 */
package com.sytetor.anbattery.entity;

/**
 * 转换后的经纬度
 */
public class GpsDataBean {
    private double wgLat;
    private double wgLon;

    public GpsDataBean(double wgLat, double wgLon) {
        this.wgLat = wgLat;
        this.wgLon = wgLon;
    }

    public double getWgLat() {
        return wgLat;
    }

    public double getWgLon() {
        return wgLon;
    }
}
