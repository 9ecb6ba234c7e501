/*
 * Serves as the SDK's entry point: the host app calls appInit with its Application, then MFInit
 * with an Activity, before it logs in, pays or opens feedback, and these methods share
 * process-wide state through static fields here and in MFAppInfo. Results from server calls, login
 * and billing become events through eventListener, which packs them into Messages for handler. The
 * handler updates MFAppInfo and the cache, then calls whichever init, login, payment or logout
 * callback was stored last. The login token lives in ECache under "mfToken": this class writes it
 * in visitorLogin and removes it on logout, while the UID set at login gates payment and rating.
 */
package com.dorvafen.mfsdk.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.firebase.FirebaseApp;
import com.dorvafen.mfsdk.analytics.AnalyticsInitialize;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.client.ApiCallback;
import com.dorvafen.mfsdk.client.RetrofitClient;
import com.dorvafen.mfsdk.entry.AutoLogin;
import com.dorvafen.mfsdk.entry.BaseResponse;
import com.dorvafen.mfsdk.entry.GPOrder;
import com.dorvafen.mfsdk.entry.Init;
import com.dorvafen.mfsdk.entry.Register;
import com.dorvafen.mfsdk.event.EventInApp;
import com.dorvafen.mfsdk.google.BillingManagerNew;
import com.dorvafen.mfsdk.google.GPBridgeActivity;
import com.dorvafen.mfsdk.listener.MEventListener;
import com.dorvafen.mfsdk.listener.MInitCallback;
import com.dorvafen.mfsdk.listener.MLoginCallback;
import com.dorvafen.mfsdk.listener.MLogoutCallback;
import com.dorvafen.mfsdk.listener.MPaymentCallback;
import com.dorvafen.mfsdk.listener.MPermissionCallback;
import com.dorvafen.mfsdk.listener.OnEvaluationDialogClickListener;
import com.dorvafen.mfsdk.tools.AdvertisingIdClient;
import com.dorvafen.mfsdk.tools.AndroidUtil;
import com.dorvafen.mfsdk.tools.AppInfo;
import com.dorvafen.mfsdk.tools.AppUtils;
import com.dorvafen.mfsdk.tools.Crypto;
import com.dorvafen.mfsdk.tools.MLog;
import com.dorvafen.mfsdk.tools.Object2map;
import com.dorvafen.mfsdk.view.CProgressDialog;
import com.dorvafen.mfsdk.view.EvaluationDialog;
import com.dorvafen.mfsdk.view.MFActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class MF {

    /**
     * Created in MFInit from the activity passed there, so it is null until then.
     */
    public static CProgressDialog mProgressDialog;
    /**
     * Set only by MFInit; the handler's LOGIN and LOGOUT cases and openFeedback use it, and
     * googleBilling and showEvaluationDialog refuse to run while it is null.
     */
    public static Activity mActivity;
    /**
     * Each callback field holds the instance passed last, so a second call to the same method
     * replaces the earlier one.
     */
    private static MInitCallback initCallback;
    private static MPaymentCallback paymentCallback;
    public static MLoginCallback loginCallback;
    private static MPermissionCallback permissionCallback;
    private static MLogoutCallback logoutCallback;

    /**
     * Event IDs, carried in Message.what.
     */
    public static final int ACTIVE = 0;
    public static final int INIT = 1;
    public static final int LOGIN = 2;
    public static final int PAY = 3;
    public static final int LOGOUT = 4;
    public static final int PERMISSION = 5;
    /**
     * Outcome codes carried in Message.arg1; the reason code travels separately in arg2.
     */
    public static final int SUCCESS = 0;
    public static final int FAILED = 1;

    /**
     * Cache key under which MFInit stores the server's Init data in ECache.
     */
    public static final String K_INIT = "init";

    public void configureGameAnalyticsKeyAndSecret(String gameKey, String secretKey){
        AnalyticsInitialize.getInstance().configureGameAnalyticsKeyAndSecret(gameKey,secretKey);
    }

    public void configureTenJinApiKey(String apiKey){
        AnalyticsInitialize.getInstance().configureTenJinApiKey(apiKey);
    }

    /**
     * app init
     *
     * @param context
     */
    public void appInit(Application context, String appId) {
        RetrofitClient.mContext = context;
        // MFInit assigns appId again, so the value from the later call wins.
        MFAppInfo.appId = appId;
        // Reads the Facebook application id from the app's manifest meta-data.
        MFAppInfo.FB_ID = AppInfo.getAppInfo(context, "com.facebook.sdk.ApplicationId");
        initAndroidId(context);
        FirebaseApp.initializeApp(context);
    }
    /**
     * init android id
     * @param context
     */
    private void initAndroidId(Context context) {
        //get androidId
        MFAppInfo.androidId = AndroidUtil.getAndroidId(context);
        //get advertisingId
        AdvertisingIdClient.InitAdvId(context, new AdvertisingIdClient.OnAdvertisingCallback() {
            @Override
            public void onComplete() {
                // Runs once the advertising id lookup completes; handler's switch has no ACTIVE
                // case, so this event reaches no callback.
                MF.eventListener.onEvent(ACTIVE, SUCCESS, 0, "");
            }
        });

    }

    /**
     * 初始化
     *
     * @param activity
     * @param appId
     * @param appKey
     * @param callBack
     */
    public void MFInit(final Activity activity, String appId, String appKey, final MInitCallback callBack) {
        // All state is stored before the request starts, so billing, feedback and the handler can
        // use mActivity even if init fails.
        mActivity = activity;
        initCallback = callBack;
        MFAppInfo.appId = appId;
        MFAppInfo.appKey = appKey;
        mProgressDialog = CProgressDialog.createDialog(activity);
        // Registers this instance's billingUpdatesListener, which turns consume results into PAY
        // events for paymentCallback.
        BillingManagerNew.getInstance(activity).setBillingUpdatesListener(billingUpdatesListener);
        ApiService.init(activity, new ApiCallback<BaseResponse<Init>>() {
            @Override
            public void onSuccess(Response<BaseResponse<Init>> response) {
                // Success calls the callback directly, not through handler; failures go through
                // eventListener and reach initCallback.onFailed later, with reason 101 for a null
                // body and 102 for a failed request.
                if (response.body() != null) {
                    Init data = response.body().getData();
                    ECache.get(activity).put(K_INIT, data);
                    // feedback and rating read these settings
                    MFAppInfo.customerUrl = data.customer == null ? "" : data.customer;
                    MFAppInfo.cs_ctrl = data.cs_ctrl;
                    // A null assess_ctrl becomes "0", which keeps evaluateByStore and
                    // showEvaluationDialog disabled.
                    MFAppInfo.assess_ctrl = data.assess_ctrl == null ? "0" : data.assess_ctrl;
                    // isSendBox is assigned only after this returns, so code inside onSuccess
                    // still sees the earlier value.
                    callBack.onSuccess("Success");
                    // sandbox_version is empty for a live version.
                    MFAppInfo.isSendBox = !TextUtils.isEmpty(data.sandbox_version) && data.sandbox_version.equals(AppUtils.getAppVersionName(activity));
                } else {
                    eventListener.onEvent(INIT, FAILED, 101, "Results is null");
                }
            }

            @Override
            public void onFailed(Call<BaseResponse<Init>> call, Throwable t) {
                eventListener.onEvent(INIT, FAILED, 102, t.getMessage());
            }
        });
        // init analytics
        AnalyticsInitialize.getInstance().initializeGameAnalytics(activity);
    }

    /**
     * 获取商品的Sku和price信息
     * @param context
     * @param skuIds 商品ID列表
     * @param skuPriceInfoCallback 获取结果返回
     */
    public void getManageSkuPriceInfo(@NonNull Context context, @NonNull ArrayList<String> skuIds, @NonNull final OnSkuPriceInfoCallback skuPriceInfoCallback){
        // The Context is cast to Activity, so any other Context throws ClassCastException here;
        // only in-app products are queried, not subscriptions.
        BillingManagerNew.getInstance((Activity) context).querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuIds, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // When the result is OK but the list is null, neither callback runs.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    Map<String,String> map = new HashMap<>();
                    if (skuDetailsList != null){
                        for (SkuDetails skuDetails : skuDetailsList){
                            // Maps each SKU id to its formatted price, and a repeated SKU keeps
                            // the last price; for example, results for "gem_10" and "gem_50" give
                            // a two-entry map.
                            map.put(skuDetails.getSku(),skuDetails.getPrice());
                        }
                        skuPriceInfoCallback.onSuccess(map);
                    }
                }else {
                    // Failures carry the billing debug message, not the response code.
                    skuPriceInfoCallback.onField(new Throwable(billingResult.getDebugMessage()));
                }
            }
        });
    }
    /**
     * googleBilling 支付
     *
     * @param context     context
     * @param sku         sku ID
     * @param price product price
     * @param extraData extraData
     * @param callback    callback
     */
    public void googleBilling(final Context context, final String sku, String price, String extraData, final MPaymentCallback callback) {
        // Stored before the checks, so even a refused call replaces the earlier payment callback;
        // the two toast paths return without calling callback.
        paymentCallback = callback;
        if (mActivity == null) {
            Toast.makeText(context, "Please init first!", Toast.LENGTH_SHORT).show();
            return;
        }
        // UID is set by handler's LOGIN case and cleared on logout, so payment needs a completed
        // login.
        if (TextUtils.isEmpty(MFAppInfo.UID)) {
            Toast.makeText(context, "Please login first!", Toast.LENGTH_SHORT).show();
            return;
        }

        final String token = ECache.get(context).getAsString("mfToken");
        // Unlike autoLogin, this check also refuses an empty token.
        if (token != null && !token.isEmpty()) {
            // Saved before the order request, so it holds the price of the latest attempt even if
            // that attempt fails.
            MFAppInfo.PRODUCT_PRICE = price;
            ApiService.getGpOrder(sku, token, extraData, new ApiCallback<BaseResponse<GPOrder>>() {
                @Override
                public void onFailed(Call<BaseResponse<GPOrder>> call, Throwable t) {
                    MLog.e("PAY_GET_ORDER", t.getMessage());
                    // Reason 2 marks a failed order request; reason 1 marks an empty order answer
                    // or a missing token.
                    callback.onFailed(2, t.getMessage());
                }

                @Override
                public void onSuccess(Response<BaseResponse<GPOrder>> response) {
                    if (response.body() != null && response.body().getData() != null) {
                        // The purchase itself runs in GPBridgeActivity, and its result comes back
                        // later through billingUpdatesListener as a PAY event, not through this
                        // method; the caller's extraData goes only to the server, while the
                        // intent's "extraData" holds the server's order_id.
                        Intent intent = new Intent(context, GPBridgeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("sku", sku);
                        intent.putExtra("extraData", response.body().getData().order_id);
                        context.startActivity(intent);
                    } else {
                        callback.onFailed(1, "Create order failed");
                    }
                }
            });
        } else {
            if (paymentCallback != null) {
                paymentCallback.onFailed(1, "Token is empty");
            }
        }
    }

    /**
     * 调用登录接口
     *
     * @param activity 当前activity
     * @param callBack 接收登录结果通知回调
     */
    public void login(final Activity activity, final MLoginCallback callBack) {
        // login and loginSilent differ only in the silence flag: without a usable token, login
        // opens the login screen while loginSilent falls back to a visitor account.
        loginCallback = callBack;
        autoLogin(activity, false);
    }

    /**
     * 静默登录游戏
     *
     * @param activity
     * @param callBack
     */
    public void loginSilent(final Activity activity, final MLoginCallback callBack) {
        loginCallback = callBack;
        autoLogin(activity, true);
    }

    public static void autoLogin(final Activity activity, final boolean silence) {
        EventInApp.openSdkLogin(activity);
        final String token = ECache.get(activity).getAsString("mfToken");
        // Only null is checked, so an empty cached token is still sent to the server.
        if (token != null) {
            ApiService.autoLogin(activity, token, new ApiCallback<BaseResponse<AutoLogin>>() {
                @Override
                public void onSuccess(Response<BaseResponse<AutoLogin>> response) {
                    try {
                        // An answer without data is reported as a login failure.
                        Map<String, Object> map = Object2map.objectToMap(response.body().getData());
                        if (map == null) {
                            loginFailed(301, "Results is null");
                            return;
                        }
                        // re-sign the data with the token added
                        map.remove("signature");
                        map.put("token", token);
                        map.put("signature", Crypto.MakeSignature4(map));
                        // Closes the SDK login screen when autoLogin was started from it, before
                        // the success event is posted.
                        if (activity instanceof MFActivity) {
                            activity.finish();
                        }
                        // handler's LOGIN case reads the "uuid" and "username" keys of this JSON
                        // into MFAppInfo.
                        loginSuccess(JSON.toJSONString(map));
                    } catch (Exception e) {
                        e.printStackTrace();
                        loginFailed(301, "Auto login failure");
                    }
                }

                @Override
                public void onFailed(Call<BaseResponse<AutoLogin>> call, Throwable t) {
                    MLog.e("Auto login failure");
                    // A rejected token is not removed from the cache here, so the next call sends
                    // it again.
                    if (silence) {
                        visitorLogin(activity);
                    } else {
                        openLogin(activity);
                    }
                }
            });
        } else {
            MLog.w("Token is null");
            if (silence) {
                visitorLogin(activity);
            } else {
                openLogin(activity);
            }
        }
    }

    /**
     * Creates a visitor account and caches its token, then runs autoLogin in silent mode to
     * exchange that token; both failure paths report reason 304.
     */
    private static void visitorLogin(final Activity activity) {
        ApiService.visitorLogin(activity, new ApiCallback<BaseResponse<Register>>() {
            @Override
            public void onSuccess(Response<BaseResponse<Register>> response) {
                if (response != null && response.body() != null && response.body().getData() != null) {
                    ECache.get(activity).put("mfToken", response.body().getData().token);
                    if (response.body().getData().new_ == 1) {
                        EventInApp.signUpEvent(activity);
                    }
                    // Silent mode stays on, so if this autoLogin fails again it calls visitorLogin
                    // once more.
                    autoLogin(activity, true);
                } else {
                    loginFailed(304, "Results is null");
                }
            }

            @Override
            public void onFailed(Call<BaseResponse<Register>> call, Throwable t) {
                loginFailed(304, "Visitor login failure");
            }
        });

    }

    public static void openLogin(Context context) {
        Intent intent = new Intent(context, MFActivity.class);
        intent.putExtra("V", 101);
        context.startActivity(intent);
    }

    /**
     * loginFailed and loginSuccess only post events; the stored loginCallback runs later, when
     * handler processes the message.
     */
    public static void loginFailed(int code, String msg) {
        if (eventListener != null) {
            eventListener.onEvent(LOGIN, FAILED, code, msg);
        }
    }

    public static void loginSuccess(String data) {
        if (eventListener != null) {
            eventListener.onEvent(LOGIN, SUCCESS, 0, data);
        }
    }

    /**
     * The token, UID and userName are cleared only when handler processes this event, just before
     * logoutCallback runs.
     */
    public void logout(MLogoutCallback callback) {
        logoutCallback = callback;
        if (eventListener != null) {
            eventListener.onEvent(LOGOUT, SUCCESS, 0, "Success");
        }
    }

    /**
     * A non-Activity context throws ClassCastException, which the empty catch swallows, so the
     * bars stay as they were.
     */
    public static void hideNav(Context context) {
        try {
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            // From API 19 onward, sticky immersive mode takes the place of low profile.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                flags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(flags);
        } catch (Exception e) {
        }
    }

    /**
     * Dispatches posted events by what: arg1 picks success or failure, arg2 is the reason code and
     * obj is the message or the login JSON. Because eventListener posts messages rather than
     * calling directly, every callback here runs after the posting method has returned.
     */
    @SuppressLint("HandlerLeak")
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case INIT: {
                    // INIT success normally arrives through MFInit calling the callback directly;
                    // this branch handles events posted through eventListener.
                    if (initCallback == null) return;
                    if (msg.arg1 == SUCCESS) {
                        initCallback.onSuccess((String) msg.obj);
                    } else {
                        initCallback.onFailed(msg.arg2, (String) msg.obj);
                    }
                }
                break;
                case LOGIN: {
                    if (msg.arg1 == SUCCESS) {
                        // UID and userName are set even when no loginCallback is stored.
                        JSONObject object = JSONObject.parseObject((String) msg.obj);
                        MFAppInfo.UID = object.getString("uuid");
                        MFAppInfo.userName = object.getString("username");
                        EventInApp.loginEvent(mActivity);
                        if (loginCallback != null) {
                            loginCallback.onSuccess((String) msg.obj);
                        }
                    } else {
                        if (loginCallback != null) {
                            loginCallback.onFailed(msg.arg2, (String) msg.obj);
                        }
                    }
                }
                break;
                case PAY: {
                    // Returns when no payment callback was stored, for example on a PAY event
                    // before any googleBilling call.
                    if (paymentCallback == null) return;
                    if (msg.arg1 == SUCCESS) {
                        paymentCallback.onSuccess((String) msg.obj);
                    } else {
                        paymentCallback.onFailed(msg.arg2, (String) msg.obj);
                    }
                }
                break;
                case LOGOUT: {
                    // Session state and the cached token are cleared before logoutCallback runs,
                    // so the next autoLogin finds no token.
                    MFAppInfo.UID = null;
                    MFAppInfo.userName = null;
                    ECache.get(mActivity).remove("mfToken");
                    if (logoutCallback != null) {
                        logoutCallback.onSuccess();
                    }
                }
                break;
                case PERMISSION: {
                    // No callback is invoked for PERMISSION events.
                    if (permissionCallback == null) return;
                }
                break;
            }
        }

    };

    /**
     * Public and static, so other SDK classes can post events the same way; for example,
     * loginFailed(304, msg) becomes what=LOGIN (2), arg1=FAILED (1), arg2=304 and obj=msg.
     */
    public static MEventListener eventListener = new MEventListener() {
        @Override
        public void onEvent(int eventID, int code, int reason, String msg) {
            Message message = new Message();
            message.what = eventID;
            message.arg1 = code;
            message.arg2 = reason;
            message.obj = msg;
            handler.sendMessage(message);
        }
    };

    /**
     * Registered in MFInit; maps billing outcomes onto PAY events for paymentCallback.
     */
    private BillingManagerNew.BillingUpdatesListener billingUpdatesListener = new BillingManagerNew.BillingUpdatesListener() {
        @Override
        public void onBillingClientSetupFinished() {

        }

        @Override
        public void onConsumeFinished(String token, int result) {
            if (eventListener == null) return;
            // A result of 0 counts as success; any other value becomes a PAY failure with that
            // value as the reason and the purchase token in the message.
            if (result == 0) {
                eventListener.onEvent(PAY, SUCCESS, result, "success");
            } else {
                eventListener.onEvent(PAY, FAILED, result, "PurchaseToken:" + token);
            }
        }

        // Purchase updates are not handled here; only consume results and errors reach
        // paymentCallback.
        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {

        }

        @Override
        public void onError(int code, String message) {
            if (eventListener == null) return;
            eventListener.onEvent(PAY, FAILED, code, message);
        }
    };

    /**
     * 商品价格信息查询结果回调
     */
    public interface OnSkuPriceInfoCallback {
        /**
         * Receives a map from each SKU id to its formatted price.
         */
        void onSuccess(Map<String, String> map);

        /**
         * Receives the billing debug message when the query does not return OK.
         */
        void onField(Throwable e);
    }

    /**
     * 记录事件
     *
     * @param context
     * @param eventId
     */
    public void logEvent(Context context, String eventId) {
        // Events logged without isInner default to true.
        logEvent(context, eventId, true);
    }

    /**
     * 记录事件
     *
     * @param context
     * @param eventId
     * @param isInner
     */
    public void logEvent(Context context, String eventId, boolean isInner) {
        // context is cast to Activity, so any other Context throws ClassCastException.
        EventInApp.logEvent((Activity) context, eventId, isInner);
    }

    /**
     * 记录事件
     *
     * @param context
     * @param eventId
     * @param num
     */
    public void logEvent(Context context, String eventId, int num) {
        logEvent(context, eventId, num, true);
    }

    /**
     * 记录事件
     *
     * @param context
     * @param eventId
     * @param num
     * @param isInner
     */
    public void logEvent(Context context, String eventId, int num, boolean isInner) {
        EventInApp.logEvent((Activity) context, eventId, num, isInner);
    }

    /**
     * 是否开启log
     *
     * @param enable
     */
    public void setLogEnable(boolean enable) {
        // Turns SDK logging and both GameAnalytics log levels on or off together.
        MLog.init(enable);
        GameAnalytics.setEnabledInfoLog(enable);
        GameAnalytics.setEnabledVerboseLog(enable);
    }

    public void setLoginBackground(String url){
        // A null or empty value leaves the earlier value in place; the same holds for the login
        // setters below.
        if (url != null && !url.isEmpty()){
            MFAppInfo.mfLoginBackground = url;
        }
    }

    public void setLoginLogo(String url){
        if (url != null && !url.isEmpty()){
            MFAppInfo.mfLoginLogo = url;
        }
    }

    public void setLoginButtonLogo(String url){
        if (url != null && !url.isEmpty()){
            MFAppInfo.mfLoginButtonLogo = url;
        }
    }
    public void setLoginButtonText(String value){
        if (value != null && !value.isEmpty()){
            MFAppInfo.mfLoginButtonText = value;
        }
    }

    public static void openFeedback(){
        // customerUrl stays empty until MFInit receives a customer URL from the server, so before
        // that only a toast is shown.
        if (!MFAppInfo.customerUrl.equals("")){
            String token = ECache.get(mActivity).getAsString("mfToken");
            Intent intent = new Intent(mActivity,MFActivity.class);
            // With cs_ctrl "0" the app id and the raw cached token are sent; any other value sends
            // the app name, user name and UID, each URI-encoded, and no token, with userName
            // filling sname, role and username alike.
            if ("0".equals(MFAppInfo.cs_ctrl)){
                intent.putExtra("V",107);
                intent.putExtra("R",MFAppInfo.customerUrl +"?app_id="+MFAppInfo.appId + "&token="+token+"&device_type=0");
            }else {
                intent.putExtra("V",107);
                intent.putExtra("R",MFAppInfo.customerUrl + "?app_id="+MFAppInfo.appId+"&app_name="+ Uri.encode(AppUtils.getAppName(mActivity)) +"&sname="+Uri.encode(MFAppInfo.userName) +"&role="+Uri.encode(MFAppInfo.userName)+"&uid="+Uri.encode(MFAppInfo.UID)+"&username="+Uri.encode(MFAppInfo.userName));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mActivity.startActivity(intent);
        }else {
            Toast.makeText(mActivity,AndroidUtil.getStringResource(mActivity,"warn_notice"),Toast.LENGTH_SHORT).show();
        }
    }

    @UiThread
    public static void evaluateByStore(@NonNull Context context,@NonNull String packageName) {
        // assess_ctrl "0" is the default until the server says otherwise, and it makes this a
        // no-op.
        if (MFAppInfo.assess_ctrl.equals("0")){
            return;
        }
        try {
            String target = packageName;
            // A null or empty packageName falls back to this app's own package.
            if (target == null || target.isEmpty()) target = context.getPackageName();
            Uri uri = Uri.parse("market://details?id=" + target);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Restricted to the Play Store package, so startActivity throws when that app is
            // missing; the catch only prints the stack trace.
            intent.setPackage( "com.android.vending");
            // NEW_TASK lets a non-Activity context start the store.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UiThread
    public void showEvaluationDialog(@NonNull Context context, String dialogTitle, String dialogMessage, String gotoEvalButton, String lateEvalButton, OnEvaluationDialogClickListener listener) {
        // The checks run in order: init, then login, then assess_ctrl; only the last one reports
        // to listener, through onUnopened.
        if (mActivity == null) {
            Toast.makeText(context, "Please init first!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(MFAppInfo.UID)) {
            Toast.makeText(context, "Please login first!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (MFAppInfo.assess_ctrl.equals("0")) {
            listener.onUnopened();
            return;
        }
        // The rating target is always the calling app's own package, and lateEvalButton becomes
        // the close button text.
        new EvaluationDialog(context,context.getPackageName(),dialogTitle,dialogMessage,gotoEvalButton,listener).setCloseText(lateEvalButton).show();
    }

    public void onResume(Context context){
        EventInApp.getTenjin(context).connect();
    }
}
