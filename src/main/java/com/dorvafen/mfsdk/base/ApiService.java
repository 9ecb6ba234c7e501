/*
 * Builds and sends the SDK's server calls through a Retrofit ApiInterface: each public method
 * takes its fields from its arguments and the shared MFAppInfo values, signs the ones it lists
 * through sign(), and enqueues the call with the caller's callback, so results arrive
 * asynchronously. Login and sign-up calls show the shared progress dialog first, and init goes out
 * with no signature field. notifyGp2 differs: it posts a form on a separate OkHttpClient built
 * here, to a path under RetrofitClient.baseUrl.
 */
package com.dorvafen.mfsdk.base;

import android.app.Activity;
import android.content.Context;

import com.dorvafen.mfsdk.client.ApiCallback;
import com.dorvafen.mfsdk.client.ApiInterface;
import com.dorvafen.mfsdk.client.ApiStringCallback;
import com.dorvafen.mfsdk.client.RetrofitClient;
import com.dorvafen.mfsdk.entry.AutoLogin;
import com.dorvafen.mfsdk.entry.BaseResponse;
import com.dorvafen.mfsdk.entry.GPOrder;
import com.dorvafen.mfsdk.entry.Init;
import com.dorvafen.mfsdk.entry.Register;
import com.dorvafen.mfsdk.tools.AppUtils;
import com.dorvafen.mfsdk.tools.Crypto;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The SDK's server requests. Each request is filled from MFAppInfo and signed with
 * Crypto.MakeSignature2 over its other fields; requests started from a login screen show
 * MF.mProgressDialog, which ApiCallback dismisses.
 */
public class ApiService {
    private static final String DEVICE_TYPE = "0";
    /**
     * Created on the first notifyGp2 call and reused after that.
     */
    private static OkHttpClient notifyClient;

    private static ApiInterface api() {
        // A new ApiInterface is created from RetrofitClient.getInstance() on every request;
        // nothing is cached here.
        return RetrofitClient.getInstance().create(ApiInterface.class);
    }

    /**
     * Takes alternating names and values, e.g. sign("token", "t1") maps token to t1; an odd count
     * throws ArrayIndexOutOfBoundsException on the last name, and a repeated name keeps only its
     * last value. The names are the ones signed, so a renamed request field must be renamed here
     * too.
     */
    private static String sign(String... keyValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return Crypto.MakeSignature2(params);
    }

    private static void showProgress() {
        // Does nothing when no dialog is set, so calls made outside a login screen skip it.
        if (MF.mProgressDialog != null) {
            MF.mProgressDialog.show();
        }
    }

    private static String sandbox() {
        // Read at each call, so it follows the current isSendBox value.
        return MFAppInfo.isSendBox ? "1" : "0";
    }

    public static void init(Context context, ApiCallback<BaseResponse<Init>> callback) {
        api().init(MFAppInfo.appId, DEVICE_TYPE, AppUtils.getAppVersionName(context), MFAppInfo.SDK_VERSION)
                .enqueue(callback);
    }

    public static void autoLogin(Activity activity, String token, ApiCallback<BaseResponse<AutoLogin>> callback) {
        // The signature covers the token, device id and uaid; the trailing null argument is not
        // signed.
        String signature = sign("token", token, "dv_id", MFAppInfo.androidId, "uaid", MFAppInfo.advId);
        api().autoLogin(token, MFAppInfo.androidId, MFAppInfo.advId, signature, null).enqueue(callback);
    }

    public static void visitorLogin(Activity activity, ApiCallback<BaseResponse<Register>> callback) {
        String signature = sign("app_id", MFAppInfo.appId, "device_id", MFAppInfo.androidId, "uaid", MFAppInfo.advId);
        api().visitorLogin(MFAppInfo.appId, MFAppInfo.androidId, MFAppInfo.advId, signature).enqueue(callback);
    }

    public static void dorvaFenLogin(String account, String password, ApiCallback<BaseResponse<Register>> callback) {
        showProgress();
        String signature = sign("app_id", MFAppInfo.appId, "account", account, "password", password);
        api().dorvaFenLogin(MFAppInfo.appId, account, password, signature).enqueue(callback);
    }

    public static void signUp(String account, String password, String confirmPassword, String email,
                              ApiCallback<BaseResponse<Register>> callback) {
        showProgress();
        // All seven fields sent are signed, under the same names the request uses.
        String signature = sign("app_id", MFAppInfo.appId, "account", account, "password", password,
                "confirm_password", confirmPassword, "email", email, "device_id", MFAppInfo.androidId,
                "uaid", MFAppInfo.advId);
        api().signUp(MFAppInfo.appId, account, password, confirmPassword, email, MFAppInfo.androidId,
                MFAppInfo.advId, signature).enqueue(callback);
    }

    public static void facebookLogin(String account, String email, String name, ApiCallback<BaseResponse<Register>> callback) {
        showProgress();
        api().facebookLogin(account, DEVICE_TYPE, email, name, MFAppInfo.appId, MFAppInfo.advId,
                externalSignature(account, email, name)).enqueue(callback);
    }

    public static void googleLogin(String account, String email, String name, ApiCallback<BaseResponse<Register>> callback) {
        showProgress();
        api().googleLogin(account, DEVICE_TYPE, email, name, MFAppInfo.appId, MFAppInfo.advId,
                externalSignature(account, email, name)).enqueue(callback);
    }

    /**
     * Facebook and Google logins share this one signature, so a change here changes both requests.
     */
    private static String externalSignature(String account, String email, String name) {
        return sign("account", account, "device_type", DEVICE_TYPE, "email", email, "name", name,
                "app_id", MFAppInfo.appId, "uaid", MFAppInfo.advId);
    }

    public static void resetPassword(String email, ApiStringCallback callback) {
        // Only the email is signed; the answer is read as plain text through ApiStringCallback.
        api().resetPassword(email, sign("email", email)).enqueue(callback);
    }

    public static void getGpOrder(String sku, String token, String extraData, ApiCallback<BaseResponse<GPOrder>> callback) {
        // Uses MFAppInfo.UID as it stands at call time, and signs the purchase token and extra
        // data along with it.
        String signature = sign("uuid", MFAppInfo.UID, "product_id", sku, "device_type", DEVICE_TYPE,
                "app_id", MFAppInfo.appId, "token", token, "extInfo", extraData);
        api().gpOrder(MFAppInfo.UID, sku, DEVICE_TYPE, MFAppInfo.appId, token, extraData, signature)
                .enqueue(callback);
    }

    public static void uploadLog(String originalJson, String signature, String orderId, long purchaseTime,
                                 String detail, ApiCallback<BaseResponse> callback) {
        // purchaseTime is sent as its decimal text, e.g. 1700 becomes "1700", and that same text
        // is signed.
        String time = String.valueOf(purchaseTime);
        String sign = sign("originalJson", originalJson, "signatures", signature, "order_id", orderId,
                "error_detail", detail, "occured_time", time, "s", sandbox(), "app_id", MFAppInfo.appId);
        api().uploadLog(originalJson, signature, orderId, detail, time, sandbox(), MFAppInfo.appId, sign)
                .enqueue(callback);
    }

    /**
     * Tells the server of a Google Play purchase with a plain form POST. The server accepts it when
     * the HTTP reason phrase of its answer is "OK".
     */
    public static void notifyGp2(String originalJson, String signature, String orderId, Callback callback) {
        if (notifyClient == null) {
            notifyClient = new OkHttpClient();
        }
        // The form carries its own signature field over the other five fields, under the names
        // they have in the form.
        FormBody body = new FormBody.Builder()
                .add("originalJson", originalJson)
                .add("signatures", signature)
                .add("order_id", orderId)
                .add("s", sandbox())
                .add("app_id", MFAppInfo.appId)
                .add("signature", sign("originalJson", originalJson, "signatures", signature,
                        "order_id", orderId, "s", sandbox(), "app_id", MFAppInfo.appId))
                .build();
        Request request = new Request.Builder().url(RetrofitClient.baseUrl + "/rest/v2/pay/notify/GooglePlay")
                .post(body).build();
        notifyClient.newCall(request).enqueue(callback);
    }
}
