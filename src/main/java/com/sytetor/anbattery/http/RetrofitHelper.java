/*
 * Supplies the RxJava-returning DataRequestService, which parses with Gson and runs on
 * NewHttpUtils.CLIENT. Sharing that client means these calls carry the session cookies set by the
 * login made through NewHttpUtils. getInstance rebuilds the helper by comparing the stored baseUrl
 * with the current address.
 */
package com.sytetor.anbattery.http;

import android.content.Context;

import com.sytetor.anbattery.order.NewHttpUtils;
import com.sytetor.anbattery.util.Currency;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 单例, 创建时读取 Currency.BASE_URL; 地址改变后下次 getInstance 重新创建
 */
public class RetrofitHelper {

    private static RetrofitHelper instance;
    private final String baseUrl;
    private final DataRequestService service;

    private RetrofitHelper(Context context) {
        // Captured at build time. This is the value getInstance later compares against
        // Currency.BASE_URL.
        baseUrl = Currency.BASE_URL;
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(NewHttpUtils.CLIENT)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(DataRequestService.class);
    }

    /**
     * Synchronized so that concurrent callers build at most one instance and all get the same
     * reference.
     */
    public static synchronized RetrofitHelper getInstance(Context context) {
        if (instance == null || !instance.baseUrl.equals(Currency.BASE_URL)) {
            instance = new RetrofitHelper(context);
        }
        return instance;
    }

    public DataRequestService getService() {
        return service;
    }
}
