/*
 * GlideUrl subclass built from a plain URL string that adds no behavior.
 */
package com.sytetor.anbattery.util;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * Glide 加载车辆图片用的地址
 */
public class MyGlideUrl extends GlideUrl {

    public MyGlideUrl(String url) {
        super(url);
    }
}
