/*
 * Declares Retrofit endpoints for the battery map, orders, repair records, device commands, user
 * accounts and agents. Each method returns a Call that sends nothing until the caller enqueues or
 * executes it. Paths are relative, so they resolve against the base URL of whichever Retrofit
 * instance creates the service. Most POST methods take a RequestBody and declare JSON content-type
 * and accept headers. Methods returning ResponseBody leave parsing of the raw body to the caller,
 * while the others rely on the Retrofit converter to build beans such as LoginDataBean or
 * EditResultBean.
 */
package com.sytetor.anbattery.order;

import com.sytetor.anbattery.entity.AllRepairBean;
import com.sytetor.anbattery.entity.EditResultBean;
import com.sytetor.anbattery.entity.LocationListBean;
import com.sytetor.anbattery.entity.LoginDataBean;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Query parameters are appended to the URL. For example, findAllRepair(3, 31.2, 121.5) sends GET
 * repair?remark=3&lat=31.2&lon=121.5, and findAllBattery("7") sends GET battery?id=7. A null mId
 * drops the id parameter entirely, because Retrofit omits null query values. The path repair is
 * shared: GET lists records and POST saves one, so the two must not be confused when editing.
 * loginOut is the only POST with neither a body nor declared headers. Every other POST needs a
 * non-null RequestBody, which Retrofit rejects when it is null.
 */
public interface CurrentOrderService {


    /**
     * 获取地图电池数据
     * @return
     */
    @GET("battery")
    Call<ResponseBody> findAllBattery(@Query("id")String mId);


    /**
     * 获取地图设备数据
     * @return
     */
    @POST("user/findAllUser")
    @Headers({"Content-Type: application/json","Accept: application/json"})
    Call<List<LocationListBean>> findAllDevice(@Body RequestBody params);

    /**
     * 查询订单
     * @return
     */
    @POST("order/find")
    @Headers({"Content-Type: application/json","Accept: application/json"})
    Call<ResponseBody> orderFindAll(@Body RequestBody params);


    /**
     * 保存维修记录
     * @param params
     * @return
     */
    @POST("repair")
    @Headers({"Content-Type: application/json","Accept: application/json"})
    Call<EditResultBean> postRepair(@Body RequestBody params);

    /**
     * 所有维修记录
     * @param codeNo
     * @param lat
     * @param lon
     * @return
     */
    @GET("repair")
    Call<AllRepairBean> findAllRepair(@Query("remark")int codeNo, @Query("lat")double lat, @Query("lon")double lon);



    /**
     * 发送命令
     * @param params
     * @return
     */
    @POST("command/insert")
    @Headers({"Content-Type: application/json","Accept: application/json"})
    Call<ResponseBody> commandInsert(@Body RequestBody params);


    /**
     * 订单保存
     * @param params
     * @return
     */
    @POST("order/save")
    @Headers({"Content-Type: application/json","Accept: application/json"})
    Call<ResponseBody> orderSave(@Body RequestBody params);


    /***
     * 编辑个人信息
     * @param params
     * @return
     */
    @POST("user/updateAppUser")
    @Headers({"Content-Type: application/json","Accept: application/json"})
    Call<ResponseBody> modifyInformation(@Body RequestBody params);


   /**
     * 注销
     * @return
     */
    @POST("logout")
    Call<ResponseBody> loginOut();

    /**
     * 用户登录服务
     * @return
     */
    @POST("login")
    @Headers({"Content-Type: application/json","Accept: application/json"})
    Call<LoginDataBean> userLogin(@Body RequestBody params);


    /**
     * 关联服务商
     * @param requestbody
     * @return
     */
    @POST("tracker_usr")
    @Headers({"Content-Type: application/json","Accept: application/json"})
    Call<ResponseBody> psotAgent(@Body RequestBody requestbody);


    /**
     * 写入指令
     * @return
     */
    @POST("tracker_cmd")
    @Headers({"Content-Type: application/json","Accept: application/json"})
    Call<ResponseBody> trackerCmdSend(@Body RequestBody params);

    /**
     * 查询设备指令设置
     * @param params
     * @return
     */
    @POST("tracker_cmd/find")
    @Headers({"Content-Type: application/json","Accept: application/json"})
    Call<ResponseBody> findCommand(@Body RequestBody params);

    /**
     * 验证断电密码
     * @param params
     * @return
     */
    @POST("user/checkPassword")
    @Headers({"Content-Type: application/json","Accept: application/json"})
    Call<ResponseBody> checkPassword(@Body RequestBody params);

    /**
     * 查询代理商列表
     * @param params
     * @return
     */
    @POST("user/findAgent")
    @Headers({"Content-Type: application/json","Accept: application/json"})
    Call<ResponseBody> findAgent(@Body RequestBody params);


}
