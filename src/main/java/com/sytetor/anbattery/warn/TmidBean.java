/*
 * Holds one terminalID string, set at construction and then readable or replaceable through its
 * getter and setter.
 */
package com.sytetor.anbattery.warn;

public class TmidBean {

    private String terminalID;

    public String getTerminalID() {
        return terminalID;
    }

    public void setTerminalID(String terminalID) {
        this.terminalID = terminalID;
    }

    public TmidBean(String terminalID) {
        this.terminalID = terminalID;
    }

}
