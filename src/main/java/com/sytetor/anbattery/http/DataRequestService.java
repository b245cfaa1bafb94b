package com.sytetor.anbattery.http;

import com.sytetor.anbattery.entity.BatteryBean;
import com.sytetor.anbattery.entity.EnableTimeBean;
import com.sytetor.anbattery.entity.LocationListBean;
import com.sytetor.anbattery.entity.LoginDataBean;
import com.sytetor.anbattery.entity.TrickCountBean;
import com.sytetor.anbattery.entity.UserProviderBean;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * MVP 使用的接口, 地址相对 Currency.BASE_URL
 */
public interface DataRequestService {

    /**
     * 用户登录
     */
    @POST("login")
    Observable<LoginDataBean> userLogin(@Body RequestBody body);

    /**
     * 服务商信息
     */
    @POST("user/findProvider")
    Observable<UserProviderBean> findUserProvider(@Body RequestBody body);

    /**
     * 车辆列表
     */
    @POST("user/findAllUser")
    Observable<List<LocationListBean>> findAllBattery(@Body RequestBody body);

    /**
     * 电池信息
     */
    @GET("battery")
    Observable<BatteryBean> findBatteryData(@Query("id") String id);

    /**
     * 历史轨迹 (分页)
     */
    @POST("track/findByTime")
    Observable<TrickCountBean> findTrackByTime(@Body RequestBody body);

    /**
     * 开机间隔时间
     */
    @GET("device/enableTime")
    Observable<EnableTimeBean> getEnableTime(@Query("terminalID") String terminalID);
}
