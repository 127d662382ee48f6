/*
 * Declares Retrofit calls in which the whole target address is passed as the url argument, and
 * each call returns the raw response body as an RxJava Observable<String>. The two form posts
 * encode a field map, fileUpload sends a prebuilt RequestBody, and doGet turns its map into query
 * parameters. Every call except doPost2 also adds headers from a per-call map.
 */
package com.zenvito.servicecentre.api;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

public interface CommonAPI {
    @FormUrlEncoded
    @POST
    Observable<String> doPost2(@Url String url, @FieldMap Map<String, String> fieldMap);

    @FormUrlEncoded
    @POST
    Observable<String> doPost(@Url String url, @HeaderMap Map<String, String> headerMap, @FieldMap Map<String, String> fieldMap);

    @POST
    Observable<String> fileUpload(@Url String url, @HeaderMap Map<String, String> headerMap, @Body RequestBody multipartBody);

    @GET
    Observable<String> doGet(@Url String url, @HeaderMap Map<String, String> headerMap, @QueryMap Map<String, String> fieldMap);
}
