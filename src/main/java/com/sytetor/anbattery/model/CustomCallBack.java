/*
 * Single callback that delivers any result as an Object, which receivers must cast.
 */
package com.sytetor.anbattery.model;

public interface CustomCallBack {

    void ObjectCallback(Object obj);


}
