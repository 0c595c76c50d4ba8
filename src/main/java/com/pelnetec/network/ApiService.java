/*
 * Declares one GET whose full URL comes from the caller. It sets Accept-Language and User-Agent
 * per call and returns the body unparsed.
 */
package com.pelnetec.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

public interface ApiService {
    @GET
    Call<ResponseBody> fetch(@Url String url,
                                   @Header("Accept-Language") String lang,
                                   @Header("User-Agent") String agent);
}
