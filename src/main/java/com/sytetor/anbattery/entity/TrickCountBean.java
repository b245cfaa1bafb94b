/*
 * One page of a track query: the points in content and totalPages for paging further, both set by
 * Gson.
 */
package com.sytetor.anbattery.entity;

import java.util.List;

/**
 * 分页轨迹查询结果
 */
public class TrickCountBean extends BaseEntity {
    private List<Content> content;
    private int totalPages;

    public List<Content> getContent() {
        return content;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
