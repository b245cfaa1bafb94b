/*
 * Exposes server requests as rx Observables by forwarding each argument unchanged to the
 * same-named method of the service from RetrofitHelper. Each method returns that Observable as is,
 * with no threading, mapping or error handling added here.
 */
package com.sytetor.anbattery.http;

import android.content.Context;

import com.sytetor.anbattery.entity.BatteryBean;
import com.sytetor.anbattery.entity.EnableTimeBean;
import com.sytetor.anbattery.entity.LocationListBean;
import com.sytetor.anbattery.entity.LoginDataBean;
import com.sytetor.anbattery.entity.TrickCountBean;
import com.sytetor.anbattery.entity.UserProviderBean;

import java.util.List;

import okhttp3.RequestBody;

import rx.Observable;

public class DataManager {

    /**
     * Assigned only in the constructor and shared by every request method.
     */
    private DataRequestService dataRequestService;

    public DataManager(Context context) {
        // Fetched once per DataManager at construction, so each instance keeps the service it got
        // then.
        dataRequestService = RetrofitHelper.getInstance(context).getService();
    }


    /**
     * 用户登录服务
     *
     * @param requestBody
     * @return
     */
    public Observable<LoginDataBean> userLoginObservable(RequestBody requestBody) {
        return dataRequestService.userLogin(requestBody);
    }

    /**
     * 获取服务商服务
     *
     * @param requestBody
     * @return
     */
    public Observable<UserProviderBean> findUserProvider(RequestBody requestBody) {
        return dataRequestService.findUserProvider(requestBody);
    }

    /**
     * 获取服务列表服务
     *
     * @param requestBody
     * @return
     */
    public Observable<List<LocationListBean>> findAllBattery(RequestBody requestBody) {
        // Unlike the other calls, the response is a bare list of beans rather than one wrapper
        // bean.
        return dataRequestService.findAllBattery(requestBody);
    }

    /**
     * 获取电池信息服务
     *
     * @param id
     * @return
     */
    public Observable<BatteryBean> findBatteryData(String id) {
        // Takes a plain id string instead of a RequestBody.
        return dataRequestService.findBatteryData(id);
    }

    /**
     * 获取历史轨迹服务
     *
     * @param requestBody
     * @return
     */
    public Observable<TrickCountBean> findTrackByTime(RequestBody requestBody) {
        return dataRequestService.findTrackByTime(requestBody);
    }

    /**
     * 获取开机间隔时间
     *
     * @param terminalID
     * @return
     */
    public Observable<EnableTimeBean> getEnableTime(String terminalID) {
        // Like findBatteryData, this passes a bare string rather than a body.
        return dataRequestService.getEnableTime(terminalID);
    }



}
