/*
 * Retrofit endpoints for alarm lookups, device time updates, image upload and version checks; each
 * returns a Call that sends nothing until the caller executes or enqueues it.
 */
package com.sytetor.anbattery.warn;

import com.sytetor.anbattery.entity.AppVersion;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface QuerryWarnService {

    @Headers({"Content-Type: application/json", "Accept: application/json"})//预警信息
    @POST("deviceAlarms/findByTerminalID")  //接口地址
    Call<ResponseBody> getMessage(@Body RequestBody body);   //参数和返回值

    @Headers({"Content-Type: application/json", "Accept: application/json"})//延期
    @POST("device/updateTime")  //接口地址
    Call<ResponseBody> hireExpirationTime(@Body RequestBody body);   //参数和返回值

    @Headers({"Content-Type: application/json", "Accept: application/json"})//获取预警
    @POST("batAlarms/findByTerminalID")  //接口地址
    Call<ResponseBody> getbatAlarms(@Body RequestBody body);   //参数和返回值

    /**
     * Sends a multipart request with terminalID as a named part and the file as a part that
     * carries its own name and headers.
     */
    @Multipart
    @POST("user/exportPic")
    Call<ResponseBody> exportPic(@Part("terminalID") RequestBody returnType,
            @Part MultipartBody.Part file);//传递文件采用@Part、@PartMap这个注解。

    /**
     * The only method here with a typed result, so a converter must map the reply into AppVersion;
     * appName is sent as a URL query parameter.
     */
    @GET("version")
    Call<AppVersion> getAppVersion(@Query("appName") String appName);
}
