/*
 * Retrofit endpoint posting a caller-built body to deviceAlarms/delete, declared as JSON; the
 * reply comes back as a raw ResponseBody for the caller to read.
 */
package com.sytetor.anbattery.warn;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/*删除单条预警*/
public interface DeleteIdService {

    @Headers({"Content-Type: application/json", "Accept: application/json"})//需要添加头
    @POST("deviceAlarms/delete")  //接口地址
    Call<ResponseBody> getMessage(@Body RequestBody body);   //参数和返回值

}
