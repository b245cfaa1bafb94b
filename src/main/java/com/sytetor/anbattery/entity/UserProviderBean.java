/*
 * Reply of the service-provider lookup (DataRequestService.findUserProvider). It holds a Provider
 * with account name, contact person, phone and address. All fields are read-only and are set only
 * by Gson.
 */
package com.sytetor.anbattery.entity;

/**
 * 服务商信息
 */
public class UserProviderBean extends BaseEntity {
    private Provider data;

    public Provider getData() {
        return data;
    }

    public static class Provider {
        private String username;
        private String linkman;
        private String telephone;
        private String address;

        public String getUsername() {
            return username;
        }

        public String getLinkman() {
            return linkman;
        }

        public String getTelephone() {
            return telephone;
        }

        public String getAddress() {
            return address;
        }
    }
}
