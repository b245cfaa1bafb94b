/*
 * One alarm record, with where and when it happened. It is Serializable, so it can be placed in an
 * Intent or Bundle.
 */
package com.sytetor.anbattery.entity;

import java.io.Serializable;

/**
 * 报警信息（设备报警与电池报警同一格式），time 为UTC毫秒，isRead 1 表示已读
 */
public class WarnBean implements Serializable {
    /**
     * A String here, unlike the int ids in the other beans.
     */
    private String id;
    private String terminalID;
    private String type;
    private String content;
    private long time;
    private double lat;
    private double lon;
    private int isRead;

    public String getId() {
        return id;
    }

    public String getTerminalID() {
        return terminalID;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public int getIsRead() {
        return isRead;
    }

    /**
     * The only setter. Marking an alarm read this way changes only this object.
     */
    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
