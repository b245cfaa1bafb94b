package com.sytetor.anbattery.order;

/**
 * Both results come as Object, so the receiver must cast them.
 */
public interface ResponseCallback {

    /**
     * 成功回调
     * @param object
     */
    void TaskCallBack(Object object);


    /**
     * 失败回调
     * @param error
     */
    void FailCallBack(Object error);

}
