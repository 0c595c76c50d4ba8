/*
 * Sets up HTTP access in the static initializer. Two Retrofit clients share one base URL. One adds
 * identifying query parameters plus an MD5 sign. The other, returned by getApi, has 2-second
 * timeouts and no signing. userAgent is computed at class load from the WebView default, or from
 * the http.agent property. Every signed request also reads AppConfig fields and
 * DeviceInfo.deviceId, whose class load needs AppConfig's context to be set.
 */
package com.pelnetec.network;

import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;

import com.pelnetec.AppConfig;
import com.pelnetec.util.DeviceInfo;
import com.pelnetec.util.Md5Util;
import com.pelnetec.util.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClientHolder {
    private static ApiService api;
    private static SignedApiService signedApi;

    /**
     * Static initializers run in text order, so this is assigned before the static block below
     * builds the clients.
     */
    public static final String userAgent = buildUserAgent();

    private static String buildUserAgent() {
        String agent;
        // WebSettings.getDefaultUserAgent exists only from API level 17 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                agent = WebSettings.getDefaultUserAgent(AppConfig.getContext());
            } catch (Exception e) {
                agent = System.getProperty("http.agent");
            }
        } else {
            agent = System.getProperty("http.agent");
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = agent.length(); i < length; i++) {
            char c = agent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        Log.d("USERAGENT", sb.toString());
        return sb.toString();
    }

    static {

        // Signs each request in four steps. First it adds five parameters. It then turns every
        // parameter name into name+value and sorts those strings. Next it joins them and appends
        // signKey. Finally it takes the MD5 hex as sign. For example, a=1 and b=2 give "a1b2"
        // followed by the key. For a repeated name, only the first value is used.
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                //generate sign url
                HttpUrl url = request.url().newBuilder().addQueryParameter("app_id", AppConfig.appId)
                        .addQueryParameter("device_id", DeviceInfo.deviceId)
                        .addQueryParameter("user_id", AppConfig.userId)
                        .addQueryParameter("timestamp", String.valueOf(TimeUtils.nowMillis()))
                        .addQueryParameter("data_sdk_version", "0.9.6").build();
                List<String> params = new ArrayList<>();
                for (String paramName : url.queryParameterNames()) {
                    params.add(paramName + url.queryParameter(paramName));
                }
                Collections.sort(params);
                String key = AppConfig.signKey;
                StringBuilder sb = new StringBuilder();
                for (String param : params) {
                    sb.append(param);
                }
                String delta = sb.append(key).toString();
                String sign = Md5Util.md5Hex(delta);
                // sign is added after hashing, so it never feeds into its own input.
                HttpUrl signedUrl = url.newBuilder().addQueryParameter("sign", sign).build();
                request = request.newBuilder().url(signedUrl).build();

                return chain.proceed(request);
            }
        };

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BASIC logs the request line and the response status, without headers or bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // add logging as last interceptor
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).addInterceptor(logging).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.sdk-backend.example/v1/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create()).build();

        signedApi = retrofit.create(SignedApiService.class);

        // The client behind getApi has only logging. Connecting, reading and writing each time out
        // after 2 seconds, and a timeout sends VpWebBridge into its retry path.
        OkHttpClient apiClient = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.SECONDS)
                .readTimeout(2, TimeUnit.SECONDS)
                .writeTimeout(2, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build();

        Retrofit apiRetrofit = new Retrofit.Builder()
                .baseUrl("https://api.sdk-backend.example/v1/")
                .client(apiClient)
                .addConverterFactory(GsonConverterFactory.create()).build();
        api = apiRetrofit.create(ApiService.class);
    }

    public static ApiService getApi() {
        return api;
    }
}
