/*
 * One repair point with position, name, address and telephone; it implements Serializable, so
 * whole instances can be written out and read back.
 */
package com.sytetor.anbattery.entity;

import java.io.Serializable;

/**
 * 维修点
 */
public class Data implements Serializable {
    private double bdLat;
    private double bdLon;
    private String repairName;
    private String address;
    private String telephone;

    public double getBdLat() {
        return bdLat;
    }

    public double getBdLon() {
        return bdLon;
    }

    public String getRepairName() {
        return repairName;
    }

    public String getAddress() {
        return address;
    }

    public String getTelephone() {
        return telephone;
    }
}
