/*
 * Holds a device's reply to a command: the terminal id and the reply text; toString shows both.
 */
package com.sytetor.anbattery.entity;

/**
 * 设备命令回复
 */
public class CommandResponse {
    private String terminalID;
    private String content;

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "CommandResponse{terminalID='" + terminalID + "', content='" + content + "'}";
    }
}
