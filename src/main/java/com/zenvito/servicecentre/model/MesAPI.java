/*
 * Declares Retrofit endpoints for district lookup, debit cards, bank branches and account-thaw
 * requests. Each returns an RxJava Observable of the raw response string, which callers parse
 * themselves.
 */
package com.zenvito.servicecentre.model;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

public interface MesAPI {

   /**
    * Same path as reqCitys, called here with no query parameters.
    */
   @GET("debitCard/getDistrict")
   Observable<String> reqProvince();
    /**
     * Differs from reqProvince only by the areaCode query parameter; Retrofit drops that parameter
     * when it is null.
     */
    @GET("debitCard/getDistrict")
    Observable<String> reqCitys(@Query("areaCode") String areaCode);
    @GET("debitCard/getMyDebitCard")
    Observable<String> getMyDebits(@Query("customerNo") String customerNo);
    /**
     * Bank code, keyword and area code go as three query parameters, and Retrofit leaves out any
     * that are null.
     */
    @GET("debitCard/getSubbranch")
    Observable<String> ReqSubbranch(@Query("bankCode") String bankCode, @Query("keyWord") String keyWord, @Query("areaCode") String areaCode);
    /**
     * Although this is a POST, all seventeen fields go in the URL query string rather than in a
     * form body.
     */
    @POST("debitCard/updateDebitCard")
    Observable<String> reqCommiteCard(@Query("customerNo") String customerNo, @Query("cardholder") String cardholder, @Query("idCardNo") String idCardNo, @Query("accountType") String accountType, @Query("bankName") String bankName, @Query("bankNo") String bankNo, @Query("cardType") String cardType, @Query("province") String province, @Query("city") String city, @Query("subbranch") String subbranch, @Query("subbranchCode") String subbranchCode, @Query("clearingBankCode") String clearingBankCode, @Query("id") String id, @Query("group") String group,@Query("cardNo") String cardNo,@Query("channel") String channel,@Query("deviceType") String deviceType);

    /**
     * currentPage is an int written as decimal text, so 2 becomes currentPage=2.
     */
    @GET("accountThaw/getRistList")
    Observable<String> getThawdata(@Query("customerNo") String customerNo,@Query("currentPage") int currentPage);

    @GET("accountThaw/getAccountThawProcess")
    Observable<String> getThawScheduledata(@Query("processInstanceId") String processInstanceId);
    /**
     * The images go as parts of a multipart body, one part named drawImgs for each.
     */
    @Multipart
    @POST("accountThaw/applyAccountThaw")
    Observable<String> commitFile(@Query("code")String code, @Query("customerNo") String customerNo, @Part("drawImgs") List<byte[]> data,@Query("channel")String channel,@Query("deviceType") String type);

}
