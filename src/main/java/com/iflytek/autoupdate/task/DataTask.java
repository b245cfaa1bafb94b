/*
 * A task that fetches data from a URL and reports it to a DataListener.
 */
package com.iflytek.autoupdate.task;

import com.iflytek.autoupdate.listener.DataListener;

public interface DataTask extends BaseTask {
    void setDataListener(DataListener listener);
    void downloadData(String url, byte[] data);
}
