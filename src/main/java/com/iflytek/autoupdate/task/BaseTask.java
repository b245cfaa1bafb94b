package com.iflytek.autoupdate.task;

public interface BaseTask {
	
	void start();
    int getPercent();
    long getTotalBytes();
}
