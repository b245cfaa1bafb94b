/*
 * Request body for editing a user's profile; the three constructors set both telephone and
 * address, only address, or only telephone.
 */
package com.sytetor.anbattery.entity;

/**
 * 修改个人信息请求, 未设置的字段为 null, Gson 不输出
 */
public class EditInfo {
    private int id;
    private int role;
    private String telephone;
    private String address;

    public EditInfo(int id, int role, String telephone, String address) {
        this.id = id;
        this.role = role;
        this.telephone = telephone;
        this.address = address;
    }

    /**
     * 只改地址
     */
    public EditInfo(int id, int role, String address) {
        this.id = id;
        this.role = role;
        this.address = address;
    }

    /**
     * 只改手机
     */
    public EditInfo(int id, String telephone, int role) {
        this.id = id;
        this.role = role;
        this.telephone = telephone;
    }
}
