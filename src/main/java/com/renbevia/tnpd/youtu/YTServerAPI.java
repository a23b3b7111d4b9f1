/*
 * Sends bank card and ID card images to the OCR service as base64 JSON and hands the parsed
 * results back through listeners. Each request shows a shared loading dialog and builds a new
 * Retrofit client through createYTService, which also refreshes the signature in mySign, then
 * enqueues the call. Callbacks run on the main thread and hide the dialog; for ID cards they also
 * show toasts for known error codes. One instance can serve both request kinds, since they share
 * the context and the dialog but use separate listeners.
 */
package com.renbevia.tnpd.youtu;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.view.dialog.LoadingDialog;
import com.renbevia.tnpd.youtu.bean.CreditcardocrBean;
import com.renbevia.tnpd.youtu.bean.IdcardocrBean;
import com.renbevia.tnpd.youtu.sign.Base64Util;
import com.renbevia.tnpd.youtu.sign.YoutuSign;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import xw.library.http.RetrofitFactory;

public class YTServerAPI {
    /**
     * These credentials are passed to YoutuSign; AppID also goes into each request body as app_id.
     */
    public static String AppID = "YOUR_YOUTU_APP_ID";
    public static String SecretID = "YOUR_YOUTU_SECRET_ID";
    public static String SecretKey = "YOUR_YOUTU_SECRET_KEY";
    public static String Url = "https://api.youtu.qq.com/youtu/ocrapi/";
    /**
     * Signature lifetime in seconds: 2592000 / 86400 = 30 days after the moment of signing.
     */
    private static int EXPIRED_SECONDS = 2592000;
    public Context context;
    /**
     * Filled by createRetrofit and read right after as the Authorization header; rebuilt on each
     * request.
     */
    StringBuffer mySign;

    public YTServerAPI(Context cxt) {
        this.context = cxt;
    }

    private YTService createYTService() {
        return createRetrofit().create(YTService.class);
    }

    private Retrofit createRetrofit() {
        // 1/ sign
        mySign = new StringBuffer();
        // The expiry is absolute, in Unix seconds: signing at 1,000,000,000 s gives 1,002,592,000.
        YoutuSign.appSign(
                AppID, SecretID, SecretKey, (System.currentTimeMillis() / 1000)
                        + EXPIRED_SECONDS, "", mySign);

        // 2/ Retrofit
        return new Retrofit.Builder().baseUrl(Url)
                .client(RetrofitFactory.getHttpClient(context, new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC)))
                .addConverterFactory(GsonConverterFactory.create())
                // The answers go to the listeners and dialogs on the main thread, as Retrofit does on a phone.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        new Handler(Looper.getMainLooper()).post(command);
                    }
                }).build();
    }

    private void showText(String str){
        // Must run on the main thread; the response callbacks that call it do, through the
        // callback executor.
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * 银行卡识别
     */
    CreditcardocrListener creditcardocrListener;
    /**
     * Created lazily by the first request of either kind and then shared by both.
     */
    LoadingDialog loadingDialog;
    public interface CreditcardocrListener {
        public void onCreditcardocrResponse(CreditcardocrBean creditcardocrBean);
    }

    public void setCreditcardocrListener(CreditcardocrListener creditcardocrListener) {
        this.creditcardocrListener = creditcardocrListener;
    }

    public void sendCreditcardocrRequest(String path){
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.showDialog();
        // request
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("image", GetBase64FromFile(path));
        jsonObject.addProperty("app_id", AppID);
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json"), jsonObject.toString());

        // createYTService() is evaluated before its argument, so mySign.toString() already holds
        // the signature made for this call.
        Call<CreditcardocrBean> creditcardocrBeanCall = createYTService().creditcardocr(mySign.toString(),requestBody);
        creditcardocrBeanCall.enqueue(new Callback<CreditcardocrBean>() {
            @Override
            public void onResponse(Call<CreditcardocrBean> call, Response<CreditcardocrBean> response) {
                // Retrofit gives a null body for a non-2xx reply; here it is passed to the
                // listener unchanged, and the listener runs before the dialog is hidden.
                CreditcardocrBean creditcardocrBean=response.body();
                creditcardocrListener.onCreditcardocrResponse(creditcardocrBean);
                loadingDialog.hideDialog();
            }

            @Override
            public void onFailure(Call<CreditcardocrBean> call, Throwable t) {
                // A network or parse failure only hides the dialog; the listener is not called.
                loadingDialog.hideDialog();
            }
        });
    }

    /**
     * 身份证识别
     */
    IdcardocrListener idcardocrListener;
    public interface IdcardocrListener {
        public void onIdcardocrResponse(IdcardocrBean idcardocrBean);
    }


    public void setIdcardocrListener(IdcardocrListener idcardocrListener) {
        this.idcardocrListener = idcardocrListener;
    }

    public void sendIdcardocrRequest(String path){
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.showDialog();
        // request
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("image", GetBase64FromFile(path));
        jsonObject.addProperty("app_id", AppID);
        jsonObject.addProperty("card_type", 0);//正反面，0正面，1反面
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json"), jsonObject.toString());

        Call<IdcardocrBean> idcardocrBeanCall = createYTService().idcardocr(mySign.toString(),requestBody);
        idcardocrBeanCall.enqueue(new Callback<IdcardocrBean>() {
            @Override
            public void onResponse(Call<IdcardocrBean> call, Response<IdcardocrBean> response) {
                IdcardocrBean idcardocrBean=response.body();
                // A null body, as for a non-2xx reply, ends the call here with a toast and no
                // listener call.
                if (idcardocrBean == null) {
                    loadingDialog.hideDialog();
                    showText("身份证信息自动识别失败");
                    return;
                }
                // Only these four codes show a toast. Every response with a body, whatever its
                // code, still reaches the listener.
                switch (idcardocrBean.getErrorcode()){
                    case -5109:
                        showText("照片模糊");
                        break;
                    case -5108:
                        showText("身份证信息不合规范");
                        break;
                    case -5107:
                        showText("输入图片不是身份证");
                        break;
                    case -5106:
                        showText("身份证边框不完整");
                        break;
                }
                idcardocrListener.onIdcardocrResponse(idcardocrBean);
                loadingDialog.hideDialog();
            }

            @Override
            public void onFailure(Call<IdcardocrBean> call, Throwable t) {
                // Network or parse errors get the same toast as a null body but never reach the
                // listener.
                loadingDialog.hideDialog();
                showText("身份证信息自动识别失败");
            }
        });
    }




    /**
     * @Title: GetBase64FromFile
     * @Description: 通过图片文件获得图片base64
     * @param img_path
     *            图片文件
     * @return String base64
     */
    private String GetBase64FromFile(final String img_path) {
        // Starts empty and is returned as is when the file is missing or reading fails, since the
        // IOException is caught and dropped.
        String img_base64 = "";
        File img = new File(img_path);
        try {
            if (!img.exists()) {
                throw new FileNotFoundException(img_path + " not exist");
            }

            InputStream is = new FileInputStream(img);
            // Sizes the buffer to the file length so a single read can hold the whole image.
            byte data[] = new byte[(int) img.length()];
            is.read(data);
            is.close();
            img_base64 = Base64Util.encode(data);
        } catch (IOException e) {
        }
        return img_base64;
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and returns its base64 text, or null for a null
     * bitmap; IOExceptions are rethrown to the caller.
     */
    public static String bitmapToBase64(Bitmap bitmap) throws IOException {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT wraps the output with line breaks, unlike NO_WRAP.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);// 返回Base64编码过的字节数组字符串
            }
        } catch (IOException e) {
            throw e;
        } finally {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    throw e;
                }
            }
        }
        return result;
    }
}
