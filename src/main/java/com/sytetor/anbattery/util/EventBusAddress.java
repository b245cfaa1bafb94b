/*
 * Carries two address strings and a position together as one value, set only through the
 * constructor and read through getters.
 */
package com.sytetor.anbattery.util;

public class EventBusAddress {

    public EventBusAddress(String nvAddress, String myAddress,int psotion) {
        this.nvAddress = nvAddress;
        this.myAddress = myAddress;
        this.psotion=psotion;
    }
    public int getPsotion() {
        return psotion;
    }

    int psotion;
    public String getNvAddress() {
        return nvAddress;
    }

    String nvAddress;
    String myAddress;
    public String getMyAddress() {
        return myAddress;
    }


}
