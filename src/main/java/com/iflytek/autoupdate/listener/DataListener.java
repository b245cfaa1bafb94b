/*
 * Callback contract that delivers a data task's bytes, or an error code and message.
 */
package com.iflytek.autoupdate.listener;

import com.iflytek.autoupdate.task.DataTask;

public interface DataListener {
    void onData(byte[] data, DataTask task);
    void onError(int errorCode, String errorMessage, DataTask task);
}
