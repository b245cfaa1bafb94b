/*
 * Gson request body that links a terminal to an agent. It has no getters, so its fields matter
 * only when serialized, and user_id is a String.
 */
package com.sytetor.anbattery.entity;

/**
 * 上报代理商与终端的对应关系
 */
public class PostAgentBean {
    private String terminalID;
    private String user_id;//"ald_" + 用户id
    private String nickname;
    private String carNumber;

    public PostAgentBean(String terminalID, String user_id, String nickname, String carNumber) {
        this.terminalID = terminalID;
        this.user_id = user_id;
        this.nickname = nickname;
        this.carNumber = carNumber;
    }
}
