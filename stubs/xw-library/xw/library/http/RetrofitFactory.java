/*
 * Stand-in for the private xw.library's RetrofitFactory (no source or artifact known): Retrofit 2
 * on OkHttp 3 with the caller's interceptor and Gson, callbacks on the main thread.
 */
package xw.library.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {

    /**
     * A Retrofit for baseUrl whose client carries the interceptor and whose bodies go through
     * Gson. enqueue callbacks are always delivered on the main looper.
     */
    public static Retrofit createRetrofit(Context context, String baseUrl, Interceptor interceptor) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getHttpClient(context, interceptor))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable r) {
                        new Handler(Looper.getMainLooper()).post(r);
                    }
                })
                .build();
    }

    /**
     * An OkHttpClient with the interceptor and 15 s timeouts. Any timeout fails with a message
     * containing "timeout" (callers tell timeouts apart by it; a connect timeout would otherwise
     * say "connect timed out").
     */
    public static OkHttpClient getHttpClient(Context context, Interceptor interceptor) {
        return new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        try {
                            return chain.proceed(chain.request());
                        } catch (SocketTimeoutException e) {
                            if (e.getMessage() != null && e.getMessage().contains("timeout")) {
                                throw e;
                            }
                            SocketTimeoutException timeout = new SocketTimeoutException("timeout: " + e.getMessage());
                            timeout.initCause(e);
                            throw timeout;
                        }
                    }
                })
                .addInterceptor(interceptor)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
    }
}
