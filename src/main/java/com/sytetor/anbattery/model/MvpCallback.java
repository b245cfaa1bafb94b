/*
 * Callback contract for model requests that report lifecycle steps, single or list results, and
 * errors back to a View.
 */
package com.sytetor.anbattery.model;

import com.sytetor.anbattery.entity.BaseEntity;
import com.sytetor.anbattery.entity.Content;
import com.sytetor.anbattery.entity.LocationListBean;
import com.sytetor.anbattery.view.View;

import java.util.List;

public interface MvpCallback {

    void onStart();

    void onSuccess(BaseEntity result);

    void onList(List<LocationListBean> results);

    void onTrackList(List<Content> results);

    void onError();

    /**
     * Unlike onError, this path carries a message string.
     */
    void onFailure(String error);

    void onCreate();

    void onComplete();

    void onStop();

    void attachView(View view);
}
