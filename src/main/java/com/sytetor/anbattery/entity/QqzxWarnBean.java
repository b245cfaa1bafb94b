/*
 * Gson request body that maps a terminal to a person who receives its alarms. It carries the
 * device phone, the user phone, an app tag, and the user's id, nickname and car number.
 */
package com.sytetor.anbattery.entity;

/**
 * 上报终端与报警接收人的对应关系
 */
public class QqzxWarnBean {
    private String terminalID;
    private String appTag;
    private String deviceTelephone;
    private String userTelephone;
    private String user_id;
    private String nickname;
    private String carNumber;

    /**
     * deviceTelephone comes before userTelephone, and both are Strings, so swapped arguments still
     * compile.
     */
    public QqzxWarnBean(String terminalID, String appTag, String deviceTelephone, String userTelephone,
                        String user_id, String nickname, String carNumber) {
        this.terminalID = terminalID;
        this.appTag = appTag;
        this.deviceTelephone = deviceTelephone;
        this.userTelephone = userTelephone;
        this.user_id = user_id;
        this.nickname = nickname;
        this.carNumber = carNumber;
    }
}
