/*
 * Holds only the Meta status of an edit or submit reply.
 */
package com.sytetor.anbattery.entity;

/**
 * 修改/提交结果
 */
public class EditResultBean {
    private Meta meta;

    public Meta getMeta() {
        return meta;
    }

    @Override
    public String toString() {
        return "EditResultBean{meta=" + meta + "}";
    }
}
