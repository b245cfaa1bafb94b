/*
 * Converts a BD-09 coordinate to GCJ-02 by removing fixed offsets, taking the polar radius and
 * angle with small sinusoidal corrections, and converting back through sin and cos.
 */
package com.sytetor.anbattery.util;

import com.sytetor.anbattery.entity.GpsDataBean;

/**
 * 坐标转换
 */
public class LatLngTransformation {

    /**
     * Scale factor applied to the coordinates inside the correction terms.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * 百度坐标 BD-09 -> 国测局坐标 GCJ-02 (高德)
     */
    public static GpsDataBean bd09_To_Gcj02(double bdLat, double bdLon) {
        double x = bdLon - 0.0065;
        double y = bdLat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new GpsDataBean(z * Math.sin(theta), z * Math.cos(theta));
    }
}
