/*
 * Declares a Retrofit form-encoded POST that sends uuid, message and status fields to a URL given
 * on each call, overriding the base URL.
 */
package com.tortenor.pos.utill;

import com.tortenor.pos.pojo.ResponseRes;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface PrinterInterface {
    @FormUrlEncoded
    @POST
    Call<ResponseRes> postErrorLog(@Url String postUrl,
                                   @Field("uuid") String uuid,
                                   @Field("message") String message,
                                   @Field("status") String status);
}
