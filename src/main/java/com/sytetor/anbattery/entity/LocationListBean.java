/*
 * Holds one vehicle (device) record with its identity, status, owner details, a nested last
 * position and a device reference. Gson fills it from the vehicle-list reply, since there is no
 * constructor. Instances travel between screens in a Bundle through Java serialization, which is
 * why both nested classes are Serializable as well. BaseOrderActivity reads terminalID, state and
 * location.deviceProtocol from the record kept in Currency.myLocationListBean to build device
 * commands.
 */
package com.sytetor.anbattery.entity;

import java.io.Serializable;

/**
 * 车辆(设备)信息, 随标记放入 Bundle
 */
public class LocationListBean implements Serializable {
    private int id;
    private String terminalID;
    /**
     * Only state 1 lets BaseOrderActivity.sendSetting send a command. Any other value, or no
     * selected vehicle, shows a toast and stops.
     */
    private int state;//1 在线 2/4 离线 3 未激活
    private boolean expire;
    private String carNumber;
    private String nickname;
    private String telephone;
    private String picture;
    private String address;
    /**
     * Last position. Its deviceProtocol is copied into every command body that sendSetting posts.
     */
    private Location location;
    private Device device;

    public int getId() {
        return id;
    }

    public String getTerminalID() {
        return terminalID;
    }

    public int getState() {
        return state;
    }

    public boolean isExpire() {
        return expire;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getPicture() {
        return picture;
    }

    public String getAddress() {
        return address;
    }

    /**
     * The only setter. Every other field keeps the value it was parsed with.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public Location getLocation() {
        return location;
    }

    public Device getDevice() {
        return device;
    }

    public static class Location implements Serializable {
        private double bdLat;
        private double bdLon;
        private int deviceProtocol;
        private long utcTime;//定位时间
        private long stateTime;//状态时间
        private int speed;
        private float voltage;
        private String locationType;

        public double getBdLat() {
            return bdLat;
        }

        public double getBdLon() {
            return bdLon;
        }

        public int getDeviceProtocol() {
            return deviceProtocol;
        }

        public long getUtcTime() {
            return utcTime;
        }

        public long getStateTime() {
            return stateTime;
        }

        public int getSpeed() {
            return speed;
        }

        public float getVoltage() {
            return voltage;
        }

        public String getLocationType() {
            return locationType;
        }
    }

    public static class Device implements Serializable {
        /**
         * Serializable like its outer class, since serializing a LocationListBean also writes this
         * object.
         */
        private int user_id;

        public int getUser_id() {
            return user_id;
        }
    }
}
