/*
 * Declares the two OCR endpoints as Retrofit calls, resolved against the base Url set in
 * YTServerAPI; each posts a JSON body and takes the signature as the Authorization header.
 */
package com.renbevia.tnpd.youtu;

import com.renbevia.tnpd.youtu.bean.CreditcardocrBean;
import com.renbevia.tnpd.youtu.bean.IdcardocrBean;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface YTService {

    /**
     * 银行卡识别
     */
    @Headers("Content-Type:text/json")
    @POST("creditcardocr")
    Call<CreditcardocrBean> creditcardocr(@Header("Authorization") String authorization,
                                          @Body RequestBody json);

    /**
     * 身份证识别
     */
    @Headers("Content-Type:text/json")
    @POST("idcardocr")
    Call<IdcardocrBean> idcardocr(@Header("Authorization") String authorization,
                                          @Body RequestBody json);

}
