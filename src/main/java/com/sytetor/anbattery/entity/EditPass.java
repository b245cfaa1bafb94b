/*
 * Request body carrying a user's id, role and new password.
 */
package com.sytetor.anbattery.entity;

/**
 * 修改密码请求
 */
public class EditPass {
    private int id;
    private int role;
    private String password;

    public EditPass(int id, int role, String password) {
        this.id = id;
        this.role = role;
        this.password = password;
    }
}
