/*
 * Supplies Retrofit CallService instances. Two are created lazily, cached in static fields and
 * point at two base URLs, each with a TokenInterceptor built from the caller's context. A third
 * uses no interceptor, is built anew on each call and is used to obtain a token.
 */
package com.renbevia.tnpd.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import xw.library.http.RetrofitFactory;

public  class ActionHelp {

    public static CallService callService;
    public static CallService jointCallService;

    /**
     * The first call creates and caches the service, so only the first caller's context reaches
     * the interceptor, and later context arguments are ignored.
     */
    public static CallService getCallService(Context context){  // 网络请求Services类
        if (callService == null){
            Retrofit retrofit = RetrofitFactory.createRetrofit(context,"https://sapi.freight.example",new TokenInterceptor(context));
            callService = retrofit.create(CallService.class);
        }

        return callService;
    }

    /**
     * Works like getCallService but uses a separate cached field and base URL.
     */
    public static CallService getJointCallService(Context context){  // 网络请求Services类
        if (jointCallService == null){
            Retrofit retrofit = RetrofitFactory.createRetrofit(context,"https://lgsapi.freight.example",new TokenInterceptor(context));
            jointCallService = retrofit.create(CallService.class);
        }

        return jointCallService;
    }

    // 获取token方法，没有拦截器
    public static CallService getCallTokenService() {
        // This service is built anew on every call and never cached. Its callbacks run on the main
        // thread, as Retrofit delivers them on a device.
        Retrofit retrofitToken = new Retrofit.Builder().baseUrl("https://sapi.freight.example").addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post).build();
        CallService callTokenService = retrofitToken.create(CallService.class);
        return callTokenService;
    }

}
