package com.sytetor.anbattery.entity;

/**
 * 开机间隔时间
 */
public class EnableTimeBean extends BaseEntity {
}
