/*
 * Mutable settings record for one terminal: relay state, buzzer and alarm switches, SOS and center
 * numbers, speed limit, move radius and timed relay. Each field has a plain getter and setter with
 * no checks, and the empty constructor lets a parser create an instance before filling its fields.
 */
package com.sytetor.anbattery.entity;

/**
 * 设备指令设置 (fastjson 解析)
 */
public class K100B {
    private String terminalID;
    private int relay;//1 断电 0 连接
    /**
     * Switch and alarm fields are kept as strings, not booleans, so whatever text the parser reads
     * is stored unchanged.
     */
    private String buzzer;
    private String powerAlarm;
    private String shakeAlarm;
    private String crawlAlarm;
    private String lowPowerAlarm;
    private String sos;//逗号分隔的号码, "" 表示无
    private String center;
    private String speedAlarm;
    /**
     * Stored as given; nothing in this class ties it to speedAlarm.
     */
    private int speedLimit;
    private String moveAlarm;
    /**
     * Stored as given; nothing in this class ties it to moveAlarm.
     */
    private int moveRadius;
    private String timerRelay;//"OFF" 或 "HH:mm"

    /**
     * A no-argument constructor lets a parser build the object first and set the fields
     * afterwards.
     */
    public K100B() {
    }

    public String getTerminalID() {
        return terminalID;
    }

    public void setTerminalID(String terminalID) {
        this.terminalID = terminalID;
    }

    /**
     * Returns the raw code, so callers compare it with 1 and 0 themselves.
     */
    public int getRelay() {
        return relay;
    }

    public void setRelay(int relay) {
        this.relay = relay;
    }

    public String getBuzzer() {
        return buzzer;
    }

    public void setBuzzer(String buzzer) {
        this.buzzer = buzzer;
    }

    public String getPowerAlarm() {
        return powerAlarm;
    }

    public void setPowerAlarm(String powerAlarm) {
        this.powerAlarm = powerAlarm;
    }

    public String getShakeAlarm() {
        return shakeAlarm;
    }

    public void setShakeAlarm(String shakeAlarm) {
        this.shakeAlarm = shakeAlarm;
    }

    public String getCrawlAlarm() {
        return crawlAlarm;
    }

    public void setCrawlAlarm(String crawlAlarm) {
        this.crawlAlarm = crawlAlarm;
    }

    public String getLowPowerAlarm() {
        return lowPowerAlarm;
    }

    public void setLowPowerAlarm(String lowPowerAlarm) {
        this.lowPowerAlarm = lowPowerAlarm;
    }

    public String getSos() {
        return sos;
    }

    /**
     * Any string is accepted; splitting the numbers on commas is left to whoever reads the value.
     */
    public void setSos(String sos) {
        this.sos = sos;
    }

    public String getCenter() {
        return center;
    }

    public void setCenter(String center) {
        this.center = center;
    }

    public String getSpeedAlarm() {
        return speedAlarm;
    }

    public void setSpeedAlarm(String speedAlarm) {
        this.speedAlarm = speedAlarm;
    }

    public int getSpeedLimit() {
        return speedLimit;
    }

    public void setSpeedLimit(int speedLimit) {
        this.speedLimit = speedLimit;
    }

    public String getMoveAlarm() {
        return moveAlarm;
    }

    public void setMoveAlarm(String moveAlarm) {
        this.moveAlarm = moveAlarm;
    }

    public int getMoveRadius() {
        return moveRadius;
    }

    public void setMoveRadius(int moveRadius) {
        this.moveRadius = moveRadius;
    }

    public String getTimerRelay() {
        return timerRelay;
    }

    /**
     * No format check is made: any string, not only OFF or an HH:mm time, is stored.
     */
    public void setTimerRelay(String timerRelay) {
        this.timerRelay = timerRelay;
    }
}
