/*
 * Retrofit service that declares the SDK's form-encoded POST endpoints: init, the login and
 * sign-up variants, password reset, order creation, purchase notification, log upload and event
 * reporting. Each method only describes a request; RetrofitClient.create builds the
 * implementation. A Call typed BaseResponse can be run with ApiCallback, which verifies the
 * reply's signature, and a Call typed String with ApiStringCallback. Most requests carry a signing
 * field whose value the caller supplies.
 */
package com.dorvafen.mfsdk.client;

import com.dorvafen.mfsdk.entry.AutoLogin;
import com.dorvafen.mfsdk.entry.BaseResponse;
import com.dorvafen.mfsdk.entry.GPOrder;
import com.dorvafen.mfsdk.entry.Init;
import com.dorvafen.mfsdk.entry.Register;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {

    /**
     * 初始化回调
     */
    @FormUrlEncoded
    @POST("/rest/v2/init")
    Call<BaseResponse<Init>> init(@Field("app_id") String app_id, @Field("device_type") String device_type,
                                  @Field("version") String version, @Field("sdk_version") String sdk_version);

    /**
     * The full URL overrides the base URL, so events go to a separate host whatever base the
     * client was built with. The signing field is named sign, not signature, and the reply is a
     * BaseResponse with no data type.
     */
    @FormUrlEncoded
    @POST("https://events.gamesdk.example/api/v1/service/event")
    Call<BaseResponse> eventLog(@Field("event") String event, @Field("data") String data, @Field("sign") String sign);

    /**
     * Same endpoint as eventLog but sends only app id and event. The reply is read as a String, so
     * it bypasses ApiCallback's signature check and pairs with ApiStringCallback.
     */
    @FormUrlEncoded
    @POST("https://events.gamesdk.example/api/v1/service/event")
    Call<String> simpleEventLog(@Field("app_id")String app_id,@Field("event") String event,
                             @Field("sign") String sign);
    /**
     * visitor
     */
    @FormUrlEncoded
    @POST("/rest/v2/passport/try")
    Call<BaseResponse<Register>> visitorLogin(@Field("app_id") String app_id, @Field("device_id") String device_id,
                                              @Field("uaid") String uaid, @Field("signature") String signature);

    /**
     * Both password and confirm_password are sent as given; nothing here checks that they match.
     */
    @FormUrlEncoded
    @POST("/rest/v2/passport/signup")
    Call<BaseResponse<Register>> signUp(@Field("app_id") String app_id, @Field("account") String account,
                                        @Field("password") String password, @Field("confirm_password") String confirm_password,
                                        @Field("email") String email, @Field("device_id") String device_id,
                                        @Field("uaid") String uaid, @Field("signature") String signature);

    /**
     * dorvaFenLogin and login post identical fields to the same signin path. This one yields
     * BaseResponse<Register>, which ApiCallback can verify, while login returns the raw String.
     */
    @FormUrlEncoded
    @POST("/rest/v2/passport/signin")
    Call<BaseResponse<Register>> dorvaFenLogin(@Field("app_id")String app_id, @Field("account") String account,
                                              @Field("password") String password, @Field("signature") String signature);

    /**
     * Raw-string twin of dorvaFenLogin, for callers that handle the body themselves.
     */
    @FormUrlEncoded
    @POST("/rest/v2/passport/signin")
    Call<String> login(@Field("app_id")String app_id, @Field("account") String account,
                       @Field("password") String password, @Field("signature") String signature);

    /**
     * facebook
     */
    @FormUrlEncoded
    @POST("/rest/v2/passport/login_facebook")
    Call<BaseResponse<Register>> facebookLogin(@Field("account") String account, @Field("device_type") String device_type,
                                               @Field("email") String email, @Field("name") String name,
                                               @Field("app_id") String app_id, @Field("uaid") String uaid,
                                               @Field("signature") String signature);

    /**
     * Google
     */
    @FormUrlEncoded
    @POST("/rest/v2/passport/login_google")
    Call<BaseResponse<Register>> googleLogin(@Field("account") String account, @Field("device_type") String device_type,
                                             @Field("email") String email, @Field("name") String name,
                                             @Field("app_id") String app_id, @Field("uaid") String uaid,
                                             @Field("signature") String signature);

    /**
     * log
     */
    @FormUrlEncoded
    @POST("/rest/v2/log/android")
    Call<BaseResponse> uploadLog(@Field("originalJson") String originalJson, @Field("signatures") String signatures,
                                 @Field("order_id") String order_id, @Field("error_detail") String error_detail,
                                 @Field("occured_time") String occured_time, @Field("s") String s,
                                 @Field("app_id") String app_id, @Field("signature") String signature);

    /**
     * Sends only email and signature, with no app_id, and reads the reply as a plain String.
     */
    @FormUrlEncoded
    @POST("/rest/v2/passport/reset")
    Call<String> resetPassword(@Field("email") String email, @Field("signature") String signature);

    /**
     * googleOrder
     */
    @FormUrlEncoded
    @POST("/rest/v2/order/create")
    Call<BaseResponse<GPOrder>> gpOrder(@Field("uuid") String uuid, @Field("product_id") String product_id,
                                        @Field("device_type") String device_type, @Field("app_id") String app_id,
                                        @Field("token") String token, @Field("extInfo") String extInfo,
                                        @Field("signature") String signature);

    /**
     * notify google
     */
    @FormUrlEncoded
    @POST("/rest/v2/pay/notify/GooglePlay")
    Call<String> notifyGp(@Field("originalJson") String originalJson, @Field("signatures") String signatures,
                          @Field("order_id") String order_id, @Field("s") String s,
                          @Field("app_id") String app_id, @Field("signature") String signature);

    /**
     * auto login  自动登录
     */
    @FormUrlEncoded
    @POST("/rest/v2/")
    Call<BaseResponse<AutoLogin>> autoLogin(@Field("token") String token, @Field("dv_id") String dv_id,
                                            @Field("uaid") String uaid, @Field("signature") String signature,
                                            @Field("fcm_token") String fcm_token);
}
