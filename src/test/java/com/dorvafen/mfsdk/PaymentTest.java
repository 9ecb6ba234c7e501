/*
 * Tests the SDK's Google Play payment path under Robolectric, against the StubServer and the
 * in-memory PlayStore. Before each test, setUp starts or reuses the server, resets the store to
 * two products (gem and coin) and clears the SDK statics, so each run looks like a fresh process
 * of the game. A test inits the game and logs in silently, then calls googleBilling, launches the
 * GPBridgeActivity it starts and waits for the answer recorded in pay. restart() clears the
 * statics again and re-inits the game, so the SDK's work on purchases still held at connect can be
 * seen in the server logs, the store's owned list and ShadowLog.
 */
package com.dorvafen.mfsdk;

import static com.dorvafen.mfsdk.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.google.BillingManagerNew;
import com.dorvafen.mfsdk.google.GPBridgeActivity;
import com.dorvafen.mfsdk.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private final MF mf = new MF();
    /**
     * One recorder is shared by every purchase in a test, and buy() relies on its list only ever
     * growing.
     */
    private final Recorder pay = new Recorder();
    /**
     * Used to peek at and take the activities the SDK starts, because Robolectric does not launch
     * them by itself.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private StubServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // TestHost starts the server only once per process but sets a new ANDROID_ID on every
        // call, so each test gets a device of its own.
        server = TestHost.startServer();
        store();
        // Static fields keep their values from earlier tests in the same run, so they are reset
        // here.
        newProcess();
    }

    private static void store() {
        // reset also empties owned purchases and history and sets paying back to false and the
        // response code back to 0.
        PlayStore.reset();
        PlayStore.addProduct("inapp", "gem", "0.99");
        PlayStore.addProduct("inapp", "coin", "1.99");
    }

    /** The statics as a new process of the game has them. */
    private static void newProcess() throws Exception {
        // The static singleton is nulled by reflection; set(null, null) works because the field is
        // static, so no instance is needed.
        Field f = BillingManagerNew.class.getDeclaredField("mBillingManager");
        f.setAccessible(true);
        f.set(null, null);
        MF.mActivity = null;
        MFAppInfo.UID = null;
        MFAppInfo.PRODUCT_PRICE = "";
    }

    private void restart() throws Exception {
        // Statics are cleared before initGame, so init runs as it would at a cold start.
        newProcess();
        game = TestHost.initGame(mf);
    }

    private void login() {
        Recorder login = new Recorder();
        mf.loginSilent(game, login);
        // This waits for any login answer, success or failure; the tests that follow assume it
        // succeeded.
        await(() -> login.last() != null);
    }

    private void start() {
        game = TestHost.initGame(mf);
        login();
    }

    /** googleBilling, then the bridge it opens, run until MPaymentCallback has its answer. */
    private Activity buy(String sku) throws Exception {
        // The count taken before the call makes the wait at the end finish only on a new answer,
        // not on an earlier one.
        int n = pay.results.size();
        mf.googleBilling(game, sku, "0.99", "extra", pay);
        // loop is used and not await, because await would take and launch the started intent
        // itself, leaving getNextStartedActivity below with nothing to return.
        loop(() -> app.peekNextStartedActivity() != null);
        Activity bridge = TestHost.launch(app.getNextStartedActivity());
        assertTrue(bridge instanceof GPBridgeActivity);
        assertEquals(sku, bridge.getIntent().getStringExtra("sku"));
        // await keeps running the main looper and launching any further activities until the
        // bridge's result reaches pay.
        await(() -> pay.results.size() > n);
        return bridge;
    }

    /**
     * The bridge carries the order id in extraData, and the server's isPaid and order_id logs are
     * keyed by it.
     */
    private static String order(Activity bridge) {
        return bridge.getIntent().getStringExtra("extraData");
    }

    /** Runs the main looper, launching nothing, until done. */
    private static void loop(BooleanSupplier done) throws InterruptedException {
        // A cap of 2000 rounds with at least 5 ms of sleep in each gives about 10 s or more, close
        // to await's limit.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 2000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** A purchase of gem, and one of coin older than two days, that the store holds. */
    private static Purchase hold() {
        // 3 * 86_400_000 ms is 259,200,000 ms, or three days before now. The returned gem purchase
        // is what tests look for in the Tenjin log by its signature.
        PlayStore.own("coin", System.currentTimeMillis() - 3 * 86_400_000L);
        return PlayStore.own("gem", System.currentTimeMillis());
    }

    private static boolean logged(String tag, String text) {
        // This matches a substring of any message logged under the tag, not the whole message.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void pricesAreKeyedBySkuAndABillingErrorReachesOnField() {
        game = TestHost.initGame(mf);
        List<Object> got = new ArrayList<>();
        MF.OnSkuPriceInfoCallback cb = new MF.OnSkuPriceInfoCallback() {
            public void onSuccess(Map<String, String> map) { got.add(map); }
            public void onField(Throwable e) { got.add(e.getMessage()); }
        };
        // "none" is in no catalogue, so the map below holds only the two known SKUs.
        ArrayList<String> skus = new ArrayList<>(Arrays.asList("gem", "coin", "none"));
        mf.getManageSkuPriceInfo(game, skus, cb);
        await(() -> got.size() == 1);
        assertEquals(Map.of("gem", "0.99", "coin", "1.99"), got.get(0));
        // With code 3 the SKU query fails, and the store's debug message is passed to onField
        // unchanged.
        PlayStore.setResponseCode(3);
        mf.getManageSkuPriceInfo(game, skus, cb);
        await(() -> got.size() == 2);
        assertEquals("PlayStore stand-in: response code 3", got.get(1));
    }

    @Test
    public void googleBillingRefusesUntilReadyAndPaysOnlyWhenTheStorePays() throws Exception {
        // An Application rather than an Activity fails the init check before any store call.
        mf.googleBilling(RuntimeEnvironment.getApplication(), "gem", "0.99", "", pay);
        assertEquals("Please init first!", ShadowToast.getTextOfLatestToast());
        game = TestHost.initGame(mf);
        mf.googleBilling(game, "gem", "0.99", "", pay);
        assertEquals("Please login first!", ShadowToast.getTextOfLatestToast());
        login();
        String token = ECache.get(game).getAsString("mfToken");
        // The token is removed to reach the empty-token check, then put back so the purchases
        // below can create orders.
        ECache.get(game).remove("mfToken");
        mf.googleBilling(game, "gem", "0.99", "", pay);
        assertEquals("failed 1 Token is empty", pay.last());
        ECache.get(game).put("mfToken", token);

        // paying is false after reset, so the store answers USER_CANCELED (1), which the SDK
        // reports as failure code 1.
        Activity unpaid = buy("gem");
        assertEquals("failed 1 PlayStore stand-in: response code 1", pay.last());
        assertTrue(unpaid.isFinishing());
        PlayStore.setPaying(true);
        Activity paid = buy("gem");
        assertEquals("ok success", pay.last());
        assertTrue(paid.isFinishing());
        assertTrue(server.isPaid(order(paid)));
        assertFalse(server.isPaid(order(unpaid)));
        // A paid gem is consumed, so the store holds nothing afterwards.
        assertTrue(PlayStore.owned().isEmpty());
        // Analytics logs may come after the payment callback, hence the wait.
        await(() -> logged("GameAnalytics", "addBusinessEvent USD 99 Pay gem") && logged("Tenjin", "transaction gem USD 1 0.99"));
    }

    @Test
    public void aRefusedOrderOrAFailedRequestReachesOnFailedAndOpensNoBridge() throws Exception {
        start();
        // A UID that does not match the token's account makes the server refuse to create the
        // order.
        MFAppInfo.UID = "not-the-token's-account";
        mf.googleBilling(game, "gem", "0.99", "", pay);
        // loop, unlike await, launches nothing, so the check at the end can prove that no bridge
        // was started.
        loop(() -> pay.last() != null);
        assertEquals("failed 1 Create order failed", pay.last());
        // With an unknown token the request gets no body, which the SDK reports as code 2.
        ECache.get(game).put("mfToken", "unknown-token");
        mf.googleBilling(game, "gem", "0.99", "", pay);
        loop(() -> pay.results.size() == 2);
        assertEquals("failed 2 ResponseBody is null", pay.last());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void aRefusedNotifyIsLoggedAndConsumedWhenTheServerHasSettledTheOrder() throws Exception {
        start();
        PlayStore.setPaying(true);
        // This order is paid and settled on the server before the same SKU is held again below.
        String order = order(buy("gem"));
        // the store holds a purchase of gem whose stored order the server has already settled
        PlayStore.own("gem", System.currentTimeMillis());
        PreferenceManager.getDefaultSharedPreferences(game).edit().putString("gem", order).commit();
        // The log count is taken first, so get(logs) is the first entry written after the restart.
        int logs = server.logs().size();
        restart();
        // On connect the held gem is consumed even though notify is refused, because the server
        // has already settled the stored order.
        await(() -> PlayStore.owned().isEmpty());
        assertEquals(order, server.logs().get(logs).get("order_id"));
        assertEquals("Deal pay result is not ok", server.logs().get(logs).get("error_detail"));
    }

    @Test
    public void heldPurchasesAreNotifiedAndConsumedAtConnectOrFromHistoryAndOldOnesLogged() throws Exception {
        for (boolean history : new boolean[] {false, true}) {
            // The store is reset in each round, so the second round starts with no owned purchases
            // or history.
            store();
            start();
            // paying is false, so the order stays unpaid and stored under gem for the notify after
            // the restart.
            String order = order(buy("gem")); // unpaid: the order stays stored for gem
            int logs = server.logs().size();
            // An array lets the lambda below read a purchase that is assigned only after restart
            // in the history round.
            Purchase[] held = {history ? null : hold()};
            restart();
            if (history) {
                held[0] = hold();
                // In this round the purchases are created after connect, so only the history query
                // can find them.
                BillingManagerNew.getManager().queryPurchasesHistory();
            }
            // The wait ends once the server has paid the stored order, only coin is left, a log
            // has been written and Tenjin has logged the gem purchase's signature.
            await(() -> server.isPaid(order) && PlayStore.owned().size() == 1 && server.logs().size() > logs
                    && logged("Tenjin", held[0].getSignature()));
            assertEquals("coin", PlayStore.owned().get(0).getSku());
            // The coin purchase, three days old, is kept and reported with this error rather than
            // consumed.
            assertEquals("GPNotify Time out", server.logs().get(logs).get("error_detail"));
        }
    }

    @Test
    public void aSkuTheStoreHasNeitherAsInappNorAsSubsReachesOnFailed() throws Exception {
        start();
        // ghost is in the catalogue as neither inapp nor subs; the failure text is not fixed, so
        // only its prefix is checked.
        buy("ghost");
        // The actual result is passed as the assertion message, so it is shown if the check fails.
        assertTrue(pay.last(), pay.last().startsWith("failed "));
    }
}
