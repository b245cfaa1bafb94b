package com.sytetor.anbattery.entity;

/**
 * MVP 返回结果的基类
 */
public class BaseEntity {
}
