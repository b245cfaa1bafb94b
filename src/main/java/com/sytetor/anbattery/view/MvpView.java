/*
 * Callbacks a presenter drives on a screen: toggling a loading state, delivering one result,
 * reporting a failure with a message or a generic error, and delivering location or track-content
 * lists.
 */
package com.sytetor.anbattery.view;

import com.sytetor.anbattery.entity.BaseEntity;
import com.sytetor.anbattery.entity.Content;
import com.sytetor.anbattery.entity.LocationListBean;

import java.util.List;

public interface MvpView extends View {
    void showLoading();

    void hideLoading();

    void showData(BaseEntity entity);

    void showFilureMessage(String errorMessage);

    void showErrorMessage();

    void showList(List<LocationListBean> entities);


    void showTrackList(List<Content> entities);
}
