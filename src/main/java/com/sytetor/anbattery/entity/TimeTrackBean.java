/*
 * Gson body for a paged track query on one terminal over a time window, filtered by fix type.
 */
package com.sytetor.anbattery.entity;

/**
 * 轨迹查询请求
 */
public class TimeTrackBean {
    private String terminalID;
    private long startTime;//UTC 毫秒
    private long endTime;
    private int size;//每页点数
    private int page;//从 1 开始
    private String type;//Gps/Bds/Lbs/Wifi

    /**
     * Nothing is checked here. startTime after endTime, page 0 or size 0 all go into the request
     * as given.
     */
    public TimeTrackBean(String terminalID, long startTime, long endTime, int size, int page, String type) {
        this.terminalID = terminalID;
        this.startTime = startTime;
        this.endTime = endTime;
        this.size = size;
        this.page = page;
        this.type = type;
    }

    /**
     * Lists every field. For page 2 of size 50 the output ends with ", size=50, page=2,
     * type='Gps'}".
     */
    @Override
    public String toString() {
        return "TimeTrackBean{terminalID='" + terminalID + "', startTime=" + startTime + ", endTime=" + endTime
                + ", size=" + size + ", page=" + page + ", type='" + type + "'}";
    }
}
