/*
 * Maps the login reply to a Meta result header plus the user record, filled by Gson because there
 * are no constructors. BaseOrderActivity takes data.username from the held copy in
 * Currency.myLoginDataBean when it records each sent command. In User, only username, telephone
 * and address have setters, so those three can change on the held copy while the rest stay as
 * returned.
 */
package com.sytetor.anbattery.entity;

/**
 * 登录返回
 */
public class LoginDataBean extends BaseEntity {
    /**
     * Result header. See Meta for how the success flag and message codes are read.
     */
    private Meta meta;
    private User data;

    public Meta getMeta() {
        return meta;
    }

    public User getData() {
        return data;
    }

    public static class User {
        private int id;
        private int role;
        private int user_id;//服务商id
        private String terminalID;
        private String username;
        private String nickname;
        private String telephone;
        private String address;

        public int getId() {
            return id;
        }

        public int getRole() {
            return role;
        }

        public int getUser_id() {
            return user_id;
        }

        public String getTerminalID() {
            return terminalID;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getNickname() {
            return nickname;
        }

        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }
}
