/*
 * Wraps the Play Billing client as a shared instance that buys one SKU at a time, reports each
 * purchase to the backend and then consumes it. googleBilling saves the caller's extra data under
 * the SKU in the default shared preferences. It then looks the SKU up as an in-app product, falls
 * back to a subscription lookup, and launches the purchase flow. Results arrive in
 * onPurchasesUpdated, and each purchase passes through handlePurchase and verifyValidDate to
 * either dealPaySuccess (backend notification, consume, analytics events) or uploadLog. Every
 * billing call is wrapped in a Runnable and sent through executeServiceRequest, which runs it at
 * once while connected or after a fresh connection succeeds. Outcomes go to the
 * BillingUpdatesListener without a null check, so it has to be set before results arrive.
 */
package com.dorvafen.mfsdk.google;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dorvafen.mfsdk.base.ApiService;
import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.client.ApiCallback;
import com.dorvafen.mfsdk.entry.BaseResponse;
import com.dorvafen.mfsdk.event.EventInApp;
import com.dorvafen.mfsdk.tools.MLog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManagerNew implements PurchasesUpdatedListener {

    /**
     * Starting value of mBillingClientResponseCode, meaning no setup response has arrived yet.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    private static final String TAG = "BillingManager";
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * The activity that the billing client, the purchase sheet and the preference store are all
     * bound to.
     */
    private final Activity mActivity;
    private BillingClient mBillingClient;
    /**
     * Set true only by a setup response of OK and false on disconnect; executeServiceRequest reads
     * it to choose between running a request now and reconnecting first.
     */
    private boolean mIsServiceConnected;
    private BillingUpdatesListener mBillingUpdatesListener;

    /**
     * Instance created by getInstance; getManager returns it, or null if getInstance has not run.
     */
    private static BillingManagerNew mBillingManager;

    /**
     * Purchases seen so far. handlePurchase adds each one once, and onQueryPurchasesFinished
     * clears it before replaying owned purchases; this accumulated list, not the latest batch, is
     * what listeners receive.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    /**
     * Tokens whose consume call already succeeded; created on the first consumeAsync call.
     */
    private Set<String> mTokensToBeConsumed;

    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    /**
     * Callbacks through which the manager reports setup, consumption, purchase updates and errors
     * to the current screen.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(List<Purchase> purchases);

        void onError(int code, String message);
    }

    public interface ServiceConnectedListener {
        void onServiceConnected(int resultCode);
    }

    /**
     * Creates the instance on the first call only; the activity passed on later calls is ignored
     * and the first one stays bound.
     */
    public static BillingManagerNew getInstance(Activity activity) {
        if (mBillingManager == null) {
            mBillingManager = new BillingManagerNew(activity);
        }
        return mBillingManager;
    }

    public static BillingManagerNew getManager() {
        return mBillingManager;
    }

    /**
     * Builds the client with pending purchases enabled and this object as the purchase listener,
     * then connects. Once setup succeeds it notifies the listener and queries owned purchases,
     * which replays them through onPurchasesUpdated so leftover purchases get processed.
     */
    public BillingManagerNew(Activity activity) {
        MLog.d(TAG, "Creating Billing client.");
        mActivity = activity;
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();

        MLog.d(TAG, "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Notifying the listener that billing client is ready
                mBillingUpdatesListener.onBillingClientSetupFinished();
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                MLog.d(TAG, "Setup successful. Querying inventory.");
                queryPurchases();
            }
        });
    }

    /**
     * Handles both purchase-flow results and replayed query results. On OK each purchase is
     * recorded and processed, then the whole accumulated list is reported. An already-owned item
     * triggers a fresh purchase query so the owned purchase goes through the same path. A user
     * cancel and every other code go to onError.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int responseCode = result.getResponseCode();
        String debugMessage = result.getDebugMessage();
        // An OK result with a null list fails this test and ends in the final branch, where it is
        // reported as an error.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
            mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            mBillingUpdatesListener.onError(responseCode, debugMessage);
            MLog.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            queryPurchases();
        } else {
            MLog.i(TAG, "onPurchasesUpdated() got unknown responseCode: " + responseCode);
            mBillingUpdatesListener.onError(responseCode, debugMessage);
        }
    }

    /**
     * Returns the static instance rather than this, so the chained call in GPBridgeActivity acts
     * on the manager from getInstance.
     */
    public BillingManagerNew setBillingUpdatesListener(BillingUpdatesListener billingUpdatesListener) {
        mBillingUpdatesListener = billingUpdatesListener;
        return mBillingManager;
    }

    /**
     * Starts a purchase of one SKU. The extra data is saved first as the order id for that SKU, so
     * dealPaySuccess can recover it when the purchase carries no developer payload.
     */
    public void googleBilling(final String sku, final String extraData) {
        saveOrderId(sku, extraData);
        final List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        // The SKU is tried as an in-app product first; an error or an empty result falls back to a
        // subscription lookup with the same list.
        querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK && !skuDetailsList.isEmpty()) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        initiatePurchaseFlow(skuDetails, skuDetails.getType());
                    }
                } else {
                    querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuList, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !skuDetailsList.isEmpty()) {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    initiatePurchaseFlow(skuDetails, skuDetails.getType());
                                }
                            } else if (MF.eventListener != null) {
                                // A pay failure event is raised only when both lookups fail, and
                                // it carries the code and message of the subscription lookup.
                                MF.eventListener.onEvent(MF.PAY, MF.FAILED, billingResult.getResponseCode(), billingResult.getDebugMessage());
                            }
                        }
                    });
                }
            }
        });
    }
    public void initiatePurchaseFlow(final SkuDetails skuDetails, final String billingType) {
        initiatePurchaseFlow(skuDetails, null, billingType);
    }

    /**
     * Launches the Play purchase sheet for skuDetails on mActivity once connected; the outcome
     * comes back through onPurchasesUpdated, not through this method.
     */
    public void initiatePurchaseFlow(final SkuDetails skuDetails, final ArrayList<String> oldSkus,
                                     @BillingClient.SkuType final String billingType) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                MLog.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                BillingFlowParams purchaseParams =
                        BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            }
        };

        executeServiceRequest(purchaseFlowRequest);
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * Clean up the billing manager.
     */
    public void destroy() {
        MLog.d(TAG, "Destroying the manager.");

        // The client is ended and nulled only when it is ready; onQueryPurchasesFinished checks
        // for null so a query finishing after this stops there.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Wraps the asynchronous SKU lookup so it passes through the connection check; the caller's
     * listener receives the billing result and list unchanged.
     */
    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType,
                                     final List<String> skuList, final SkuDetailsResponseListener listener) {
        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // Query the SKU details async
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                listener.onSkuDetailsResponse(billingResult, skuDetailsList);
                            }
                        });
            }
        };

        executeServiceRequest(queryRequest);
    }

    /**
     * Handles the purchase: records it and checks whether it can still be processed.
     *
     * @param purchase Purchase to be handled
     */
    private void handlePurchase(Purchase purchase) {
        MLog.d(TAG, "HandlePurchase : Got a purchase: " + purchase);
        // contains relies on Purchase equality, so a purchase replayed by a later query is not
        // listed twice, but it is still processed again below.
        if (!mPurchases.contains(purchase)) {
            mPurchases.add(purchase);
        }
        verifyValidDate(purchase);
    }

    /**
     * Routes a purchase by state and age. A purchased item bought within the last 48 hours goes to
     * dealPaySuccess, and an older one is only logged to the server. Any other state, such as
     * pending, restarts googleBilling for the same SKU with the purchase's payload.
     */
    private void verifyValidDate(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // For example, a purchase made 49 hours ago fails the test below because 49 hours
            // exceeds 172800000 ms (48 × 3600 × 1000), so it goes to uploadLog.
            long purchaseTime = purchase.getPurchaseTime();
            // Purchases older than two days are only reported, not delivered
            if ((purchaseTime + 172800000L) > (new Date().getTime())) {
                // 开始处理支付成功的订单
                MLog.i(TAG, "chaseTime: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(purchase.getPurchaseTime())));
                MLog.i(TAG, "Start deal pay success");
                dealPaySuccess(purchase);
            } else {
                MLog.i(TAG, "Start upload log");
                uploadLog(purchase, "GPNotify Time out");
            }
        } else {
            // Restarting the purchase here also overwrites the order id stored for this SKU with
            // the payload.
            googleBilling(purchase.getSku(), purchase.getDeveloperPayload());
        }
    }

    /**
     * Acknowledged purchases are skipped. The order id comes from the developer payload, or else
     * from the value googleBilling stored under the SKU. With neither, the purchase is logged to
     * the server as having no order id. Otherwise the backend is notified, and only an HTTP reason
     * phrase of OK leads to consuming the purchase and sending pay events; a network failure or
     * any other response is logged to the server instead.
     */
    private void dealPaySuccess(Purchase purchase) {
        if (purchase.isAcknowledged()) {
            MLog.i(TAG, "Purchase was already scheduled to be consumed...");
            return;
        }
        String orderId = purchase.getDeveloperPayload();
        if (orderId == null || orderId.isEmpty()){
            orderId = loadOrderId(purchase.getSku(), "");
        }
        if (orderId != null && !orderId.isEmpty()) {
            // A separate copy is needed because orderId is reassigned above, and Java only lets
            // the callback capture effectively final locals.
            String finalOrderId = orderId;
            ApiService.notifyGp2(purchase.getOriginalJson(), purchase.getSignature(), orderId, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    MLog.e(TAG, "DealPayFailed message: " + e.getMessage());
                    uploadLog(purchase, "Deal pay result is not ok");
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Checks the HTTP status message, not the response body.
                    if (response.message().equals("OK")) {
                        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken()).build();
                        consumeAsync(consumeParams, purchase.getSku());
                        // no price is known for a purchase that was not started in this run
                        double price = MFAppInfo.PRODUCT_PRICE.isEmpty() ? 0 : Double.valueOf(MFAppInfo.PRODUCT_PRICE);
                        // With PRODUCT_PRICE set to "4.99", both events receive 4.99.
                        EventInApp.payEvent(getContext(), finalOrderId, price);
                        EventInApp.sendPurchaseEvent(getContext(), purchase, price);
                        MLog.i(TAG, "DealPaySuccess");
                    } else {
                        uploadLog(purchase, "Deal pay result is not ok");
                    }
                }
            });
        } else {
            uploadLog(purchase, "Order id do not exist");
        }
    }

    /**
     * Returns the JSON with developerPayload set to the given value, or the input unchanged if it
     * does not parse.
     */
    private String addPayload(String jsonString, String developerPayload) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonObject.put("developerPayload", developerPayload);
            jsonString = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Sends the purchase JSON, signature, stored order id, purchase time and a reason text to the
     * server. Unlike dealPaySuccess, it reads the order id only from preferences. When the reply's
     * message code is 10770 and the purchase is not acknowledged, the purchase is consumed, which
     * also clears the stored order id.
     */
    private void uploadLog(Purchase purchase, String data) {
        String signedData = purchase.getSignature();
        String sandBoxData = purchase.getOriginalJson();
        String orderId = loadOrderId(purchase.getSku(), "");
        ApiService.uploadLog(sandBoxData, signedData, orderId, purchase.getPurchaseTime(), data, new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(retrofit2.Response<BaseResponse> response) {
                try {
                    // Any exception while reading the body, including a missing body, is caught
                    // and logged below.
                    if (response.body().getMessageCode() == 10770) {
                        MLog.i(TAG, "Upload log success");
                        // consume
                        if (!purchase.isAcknowledged()) {
                            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken()).build();
                            consumeAsync(consumeParams, purchase.getSku());
                        }
                    }
                } catch (Exception e) {
                    MLog.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onFailed(retrofit2.Call call, Throwable t) {
                MLog.e(TAG, t.getMessage());
            }
        });
    }

    /**
     * Rebuilds the purchase list from a full query. Clearing mPurchases first makes the reported
     * list start from this query instead of adding to earlier ones.
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            MLog.w(TAG, "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            return;
        }

        MLog.d(TAG, "Query inventory was successful.");

        // Update the UI and purchases inventory with new list of purchases
        mPurchases.clear();
        // Each owned purchase is run through handlePurchase again, so purchases not yet consumed
        // are retried on every query.
        onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());
    }

    /**
     * Checks if subscriptions are supported for current client
     * <p>Note: This method does not automatically retry for RESULT_SERVICE_DISCONNECTED.
     * </p>
     */
    public boolean areSubscriptionsSupported() {
        int responseCode = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            MLog.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    public void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                String skuType = BillingClient.SkuType.INAPP;

                // Synchronous call, so the result is ready on the next line.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(skuType);
                MLog.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                        + "ms");

                final int purchasesCount = purchasesResult.getPurchasesList() == null ? 0 : purchasesResult.getPurchasesList().size();
                MLog.i(TAG, "Querying purchasesResult code: " + purchasesResult.getResponseCode()
                        + " res: " + purchasesCount);

                if (areSubscriptionsSupported()) {
                    Purchase.PurchasesResult subscriptionResult
                            = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    MLog.i(TAG, "Querying purchases and subscriptions elapsed time: "
                            + (System.currentTimeMillis() - time) + "ms");
                    int subscriptionCount = subscriptionResult.getPurchasesList() == null ? 0
                            : subscriptionResult.getPurchasesList().size();
                    MLog.i(TAG, "Querying subscriptions result code: "
                            + subscriptionResult.getResponseCode()
                            + " res: " + subscriptionCount);

                    if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Subscriptions are appended to the in-app list, so one result carries
                        // both, while its response code stays that of the in-app query.
                        purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
                    } else {
                        MLog.e(TAG, "Got an error response trying to query subscription purchases");
                    }
                } else if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    MLog.i(TAG, "Skipped subscription purchases query since they are not supported");
                } else {
                    MLog.w(TAG, "queryPurchases() got an error response code: "
                            + purchasesResult.getResponseCode());
                }
                // Reached in every branch; a bad in-app code makes onQueryPurchasesFinished quit
                // without reporting anything.
                onQueryPurchasesFinished(purchasesResult);
            }
        };
        executeServiceRequest(queryToExecute);
    }


    /**
     * Fetches the in-app purchase history and rebuilds each record as a Purchase, so it passes
     * through onPurchasesUpdated and the same two-day rule as live purchases. Records that fail to
     * parse are skipped, and a non-OK or null result produces no callback at all.
     */
    public void queryPurchasesHistory() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                PurchaseHistoryResponseListener listener = new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                purchaseHistoryRecordList != null) {
                            List<Purchase> purchases = new ArrayList<>();
                            for (PurchaseHistoryRecord record : purchaseHistoryRecordList) {
                                try {
                                    Purchase purchase = new Purchase(record.getOriginalJson(),
                                            record.getSignature());
                                    purchases.add(purchase);
                                } catch (JSONException e) {
                                    MLog.e("Purchase JSONException", e.getMessage());
                                }
                            }
                            onPurchasesUpdated(billingResult, purchases);
                        }
                    }
                };
                mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, listener);
            }
        };
        executeServiceRequest(queryToExecute);
    }

    /**
     * Consumes a purchase and clears its locally stored order id on success
     */
    public void consumeAsync(ConsumeParams consumeParams, final String purchaseId) {
        // Tokens enter the set only after a successful consume, so only tokens already consumed
        // are skipped; a second call while the first is still pending still reaches the client.
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(consumeParams.getPurchaseToken())) {
            MLog.i(TAG, "ConsumeAsync : Token was already scheduled to be consumed - skipping...");
            return;
        }

        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mTokensToBeConsumed.add(consumeParams.getPurchaseToken());
                    // consume success and then clear local preference
                    saveOrderId(purchaseId, "");

                    // Only reached on OK, so failed consumes give the listener no callback.
                    mBillingUpdatesListener.onConsumeFinished(purchaseToken, billingResult.getResponseCode());
                }
            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        };
        executeServiceRequest(consumeRequest);
    }

    /**
     * Connects the client and runs executeOnSuccess only on an OK setup response. The flag is set
     * before the runnable so any request it issues runs at once instead of reconnecting again.
     * Every other code is just recorded in mBillingClientResponseCode.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                MLog.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                mBillingClientResponseCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * A request made while disconnected runs only if the reconnect succeeds; when setup fails, the
     * request is dropped.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Stores the value with the SKU as its key in the default preferences; consumeAsync passes an
     * empty string to clear it after consuming. Because the key is the SKU alone, a later purchase
     * of the same SKU overwrites the earlier value. Returns true whenever preferences are
     * available.
     */
    private boolean saveOrderId(String sku, String fageToken) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString(sku, fageToken);

            editor.apply();

            return true;
        }

        return false;
    }

    /**
     * Returns the value saved for the SKU, or defaultVal when none is stored or preferences are
     * unavailable.
     */
    private String loadOrderId(String sku, String defaultVal) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);

        if (prefs != null) {
            return prefs.getString(sku, defaultVal);
        }

        return defaultVal;
    }
}
