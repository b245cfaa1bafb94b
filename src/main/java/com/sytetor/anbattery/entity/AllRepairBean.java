/*
 * Wraps the list of repair points carried in a response's data field.
 */
package com.sytetor.anbattery.entity;

import java.util.List;

/**
 * 维修点列表
 */
public class AllRepairBean {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }
}
