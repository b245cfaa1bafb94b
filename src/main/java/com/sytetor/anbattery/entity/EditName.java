/*
 * Request body carrying a user's id, role and new account name.
 */
package com.sytetor.anbattery.entity;

/**
 * 修改账号请求
 */
public class EditName {
    private int id;
    private int role;
    private String username;

    public EditName(int id, int role, String username) {
        this.id = id;
        this.role = role;
        this.username = username;
    }
}
