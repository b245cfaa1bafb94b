/*
 * Retrofit endpoint posting a caller-built body to deviceAlarms/save, declared as JSON, with the
 * reply returned as a raw, unparsed ResponseBody.
 */
package com.sytetor.anbattery.warn;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/*
 * 预警标记已读的接口请求
 * */
public interface PostReadService {
    @Headers({"Content-Type: application/json", "Accept: application/json"})//需要添加头
    @POST("deviceAlarms/save")  //接口地址
    Call<ResponseBody> getMessage(@Body RequestBody body);   //参数和返回值

}
