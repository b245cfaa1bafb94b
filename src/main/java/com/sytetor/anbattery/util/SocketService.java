/*
 * Keeps only the most recent message given to sendMsg; after onDestroy, later messages are
 * dropped.
 */
package com.sytetor.anbattery.util;

/**
 * 报警心跳通道: 记下最后发送的心跳包, onDestroy 后关闭, 不再发送
 */
public class SocketService {

    private String lastMsg;
    private boolean closed;

    public void sendMsg(String json) {
        if (!closed) {
            lastMsg = json;
        }
    }

    public void onDestroy() {
        closed = true;
    }
}
