/*
 * Result header of a server reply: a success flag and a message carrying a result code. toString
 * renders both, for example Meta{success=true, message='200'}.
 */
package com.sytetor.anbattery.entity;

/**
 * 服务器返回的结果头: message 为结果码 ("200"/"ok" 成功, "251"~"253" 重复)
 */
public class Meta {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Meta{success=" + success + ", message='" + message + "'}";
    }
}
