/*
 * Holds a single id string, set only through the constructor.
 */
package com.sytetor.anbattery.warn;

public class DeleteID
{
    private String id;

    public DeleteID(String id){
        this.id = id;
    }
}
