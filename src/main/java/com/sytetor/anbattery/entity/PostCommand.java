/*
 * Gson body for one command record: the terminal, the command text sent, who sent it and the
 * device reply.
 */
package com.sytetor.anbattery.entity;

/**
 * 指令记录
 */
public class PostCommand {
    private String terminalID;
    private String content;//发送的指令
    private String username;
    private String response;//设备回复

    public PostCommand(String terminalID, String content, String username, String response) {
        this.terminalID = terminalID;
        this.content = content;
        this.username = username;
        this.response = response;
    }

    /**
     * Leaves response null. Gson omits null fields by default, so the reply key is absent from the
     * JSON.
     */
    public PostCommand(String terminalID, String content, String username) {
        this.terminalID = terminalID;
        this.content = content;
        this.username = username;
    }
}
