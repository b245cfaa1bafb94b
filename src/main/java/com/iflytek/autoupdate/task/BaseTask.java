/*
 * Common task contract: stop, a type code and a task id.
 */
package com.iflytek.autoupdate.task;

public interface BaseTask {
	
	void stop();
    int getType();
    long getTaskId();
}
