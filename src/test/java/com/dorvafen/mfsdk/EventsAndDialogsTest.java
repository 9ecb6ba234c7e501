/*
 * Robolectric tests of the MF facade's analytics events, rating dialog, Play Store rating,
 * feedback page and screen mode, run against the stub server that TestHost starts. Analytics calls
 * are checked through the messages logged under the GameAnalytics and Tenjin tags, which ShadowLog
 * reads back. Started activities are read one by one from the shadow application's queue. Before
 * each test, setUp clears the static billing manager, the fake Play Store, MF.mActivity and
 * MFAppInfo.UID, because static state lasts across tests in the same process. Most tests need an
 * initialised game plus a silent login, which login() provides.
 */
package com.dorvafen.mfsdk;

import static com.dorvafen.mfsdk.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.google.BillingManagerNew;
import com.dorvafen.mfsdk.listener.OnEvaluationDialogClickListener;
import com.dorvafen.mfsdk.tools.AppUtils;
import com.dorvafen.mfsdk.view.MFActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Firebase Analytics is not checked: without a google_app_id it drops each event unseen. */
@RunWith(RobolectricTestRunner.class)
public class EventsAndDialogsTest {
    /**
     * One MF per test; the static state it works on is cleared in setUp.
     */
    private final MF mf = new MF();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Records each listener call as text, in order, so a test can compare the whole sequence at
     * once.
     */
    private final List<String> rated = new ArrayList<>();
    private final OnEvaluationDialogClickListener listener = new OnEvaluationDialogClickListener() {
        public void onEvaluate(float stars) { rated.add("evaluate " + stars); }
        public void onCancel() { rated.add("cancel"); }
        public void onUnopened() { rated.add("unopened"); }
    };
    /**
     * Set by login(), or built directly by tests that need no init.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        TestHost.startServer();
        // Clears the private static BillingManagerNew instance by reflection, so no billing
        // manager from an earlier test is reused.
        Field f = BillingManagerNew.class.getDeclaredField("mBillingManager");
        f.setAccessible(true);
        f.set(null, null);
        // Resets the fake store that addProduct and setPaying configure.
        PlayStore.reset();
        // The current activity and user id are static SDK state; clearing them makes each test
        // start with no user.
        MF.mActivity = null;
        MFAppInfo.UID = null;
    }

    /**
     * Initialises the game, then clears the logs, so only the events of the silent login remain to
     * be asserted.
     */
    private void login() {
        game = TestHost.initGame(mf);
        ShadowLog.clear();
        silent();
    }

    /**
     * Waits only until some result arrives and does not check whether it succeeded.
     */
    private void silent() {
        Recorder login = new Recorder();
        mf.loginSilent(game, login);
        await(() -> login.last() != null);
    }

    /**
     * Gives the message texts under one tag, in order, without those that start with getInstance,
     * so only the calls under test remain.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).filter(m -> !m.startsWith("getInstance")).toList();
    }

    /**
     * For an intent with no action, gives the class name and its V extra, 0 if absent, as in
     * "MFActivity 107"; otherwise gives package and data URI. Returns null when nothing was
     * started, and each call consumes one intent.
     */
    private String started() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : i.getAction() == null ? i.getComponent().getClassName() + " " + i.getIntExtra("V", 0) : i.getPackage() + " " + i.getData();
    }

    /**
     * Returns the newest dialog, which is an older one, or null, when this call showed nothing.
     */
    private Dialog showDialog() {
        mf.showEvaluationDialog(game, "Title", "Message", "Go", "Later", listener);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Finds a view in the dialog by its resource name, because the SDK's layouts are looked up by
     * name.
     */
    private static <T extends View> T view(Dialog d, String name) {
        return d.findViewById(d.getContext().getResources().getIdentifier(name, "id", d.getContext().getPackageName()));
    }

    @Test
    public void theGamesEventsReachGameAnalyticsAndTenjinWhereInner() {
        // A bare activity with no init: logEvent still reaches both trackers.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        mf.logEvent(game, "a");
        mf.logEvent(game, "b", false);
        mf.logEvent(game, "c", 7);
        mf.logEvent(game, "d", 8, false);
        // GameAnalytics receives all four events, with values as floats; Tenjin receives only a
        // and c, so a false second argument keeps an event away from Tenjin, and c's value arrives
        // there as the integer 7.
        assertEquals(List.of("addDesignEvent a", "addDesignEvent b", "addDesignEvent c 7.0", "addDesignEvent d 8.0"), logs("GameAnalytics"));
        assertEquals(List.of("eventWithName a", "eventWithNameAndValue c 7"), logs("Tenjin"));
    }

    @Test
    public void theSdksOwnEventsReachGameAnalyticsAndTenjin() {
        login();
        // On a fresh install the first silent login creates a visitor account, so OpenSdkLogin and
        // sign_up come before login.
        assertEquals(List.of("addDesignEvent OpenSdkLogin", "addDesignEvent sign_up", "addDesignEvent login"), logs("GameAnalytics"));
        assertEquals(List.of("eventWithName OpenSdkLogin", "eventWithName sign_up", "eventWithName login"), logs("Tenjin"));
        ShadowLog.clear();
        silent();
        // The second silent login reuses the cached token and sends login alone.
        assertEquals(List.of("addDesignEvent login"), logs("GameAnalytics"));

        ShadowLog.clear();
        // A 19.99 USD product bought with payment allowed.
        PlayStore.addProduct(BillingClient.SkuType.INAPP, "gems", "$19.99");
        PlayStore.setPaying(true);
        Recorder pay = new Recorder();
        mf.googleBilling(game, "gems", "19.99", "x", pay);
        // The Tenjin line may come after the payment callback, so the wait covers both.
        await(() -> pay.last() != null && !logs("Tenjin").isEmpty());
        assertEquals("ok success", pay.last());
        // GameAnalytics gets the amount in cents, 1999; Tenjin gets quantity 1 and price 19.99.
        // Only the prefix is checked, so whatever follows is ignored.
        assertTrue(logs("GameAnalytics").get(0), logs("GameAnalytics").get(0).startsWith("addBusinessEvent USD 1999 Pay gems iap"));
        assertTrue(logs("Tenjin").get(0), logs("Tenjin").get(0).startsWith("transaction gems USD 1 19.99 "));
    }

    @Test
    public void setLogEnableSwitchesTheSdksAndGameAnalyticsLogs() {
        game = TestHost.initGame(mf);
        for (boolean on : new boolean[]{true, false}) {
            // Logs out and waits for the user id to clear, so that the following silent login has
            // no token to reuse.
            mf.logout(() -> { });
            await(() -> MFAppInfo.UID == null);
            ShadowLog.clear();
            mf.setLogEnable(on);
            silent();
            // The first two GameAnalytics lines mirror the switch, and the MFSDK message about the
            // missing token appears only while logging is on.
            assertEquals(List.of("setEnabledInfoLog " + on, "setEnabledVerboseLog " + on), logs("GameAnalytics").subList(0, 2));
            assertEquals(on, logs("MFSDK").contains("Token is null"));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ratingDialogShowsItsTextsAndLeadsToTheStoreOrFeedback() {
        // Before init the dialog is refused with a toast, and the listener is not called, as the
        // final sequence proves.
        mf.showEvaluationDialog(app, "Title", "Message", "Go", "Later", listener);
        assertEquals("Please init first!", ShadowToast.getTextOfLatestToast());
        game = TestHost.initGame(mf);
        showDialog();
        // After init but before login there is another toast and no dialog.
        assertEquals("Please login first!", ShadowToast.getTextOfLatestToast());
        silent();
        // With assess_ctrl at 0 no dialog opens, and onUnopened is reported instead.
        MFAppInfo.assess_ctrl = "0";
        showDialog();
        assertEquals(List.of("unopened"), rated);
        MFAppInfo.assess_ctrl = "1";

        Dialog d = showDialog();
        // Each of the four texts passed to showEvaluationDialog lands in its own view.
        for (String[] t : new String[][]{{"tv_title", "Title"}, {"tv_content", "Message"}, {"btn_evaluat", "Go"}, {"btn_close", "Later"}}) {
            assertEquals(t[1], ((TextView) view(d, t[0])).getText().toString());
        }
        RatingBar bar = view(d, "rating_bar");
        // Waits for layout, then checks that the bar's natural width fits in the width it was
        // given, so no star is cut off.
        await(() -> bar.getWidth() > 0);
        bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertTrue(bar.getMeasuredWidth() + " > " + bar.getWidth(), bar.getMeasuredWidth() <= bar.getWidth());
        // Starting from 1, a tap near the right end sets the top rating, 5.0, and that rating
        // sends the player to the Play Store page.
        bar.setRating(1);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth() * 0.9f, bar.getHeight() / 2f, 0));
        }
        view(d, "btn_evaluat").performClick();
        assertEquals("com.android.vending market://details?id=" + app.getPackageName(), started());
        // A rating of 3 opens MFActivity page 107 instead of the store.
        d = showDialog();
        ((RatingBar) view(d, "rating_bar")).setRating(3);
        view(d, "btn_evaluat").performClick();
        assertEquals(MFActivity.class.getName() + " 107", started());
        d = showDialog();
        view(d, "btn_close").performClick();
        assertFalse(d.isShowing());
        // Close dismisses the dialog and reports cancel; the whole sequence shows the early
        // refusals reported nothing.
        assertEquals(List.of("unopened", "evaluate 5.0", "evaluate 3.0", "cancel"), rated);
    }

    @Test
    public void evaluateByStoreOpensThePlayStorePageUnlessRatingIsOff() {
        MFAppInfo.assess_ctrl = "1";
        MF.evaluateByStore(app, "com.other.game");
        assertEquals("com.android.vending market://details?id=com.other.game", started());
        // An empty package name falls back to the app's own package.
        MF.evaluateByStore(app, "");
        assertEquals("com.android.vending market://details?id=" + app.getPackageName(), started());
        // With rating switched off, nothing is started.
        MFAppInfo.assess_ctrl = "0";
        MF.evaluateByStore(app, "com.other.game");
        assertNull(started());
    }

    @Test
    public void feedbackPageLoadsTheCustomerUrlAndCloses() {
        login();
        // The customer URL set up by init, plus the app id; name is the logged-in user's name.
        String url = TestHost.server.url() + "/cs?app_id=" + TestHost.APP_ID, name = MFAppInfo.userName;
        // With cs_ctrl at its init value, the page adds the cached token and device_type=0.
        assertEquals(url + "&token=" + ECache.get(game).getAsString("mfToken") + "&device_type=0", feedback());
        MFAppInfo.cs_ctrl = "1";
        // With cs_ctrl at 1, the page adds the app name, the user name as server name, role and
        // username, and the uid instead.
        assertEquals(url + "&app_name=" + AppUtils.getAppName(game) + "&sname=" + name + "&role=" + name + "&uid=" + MFAppInfo.UID + "&username=" + name, feedback());
        // An empty customer URL gives a toast and starts no page.
        MFAppInfo.customerUrl = "";
        MF.openFeedback();
        assertEquals("Customer service is not available", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        // An app registered with null settings still initialises. Afterwards feedback is
        // unavailable and store rating starts nothing. The toast reset makes sure the checked
        // toast is a new one.
        TestHost.server.addApp("1003", "key-1003", null);
        Recorder init = new Recorder();
        mf.MFInit(game, "1003", "key-1003", init);
        await(() -> init.last() != null);
        ShadowToast.reset();
        MF.openFeedback();
        assertEquals("Customer service is not available", ShadowToast.getTextOfLatestToast());
        MF.evaluateByStore(app, "com.other.game");
        assertNull(started());
    }

    /**
     * Opens feedback, launches the page and returns the URL its WebView loaded. It expects
     * root_view's first child to hold the WebView and then a Close button with a background that
     * finishes the page.
     */
    private String feedback() {
        MF.openFeedback();
        Activity page = TestHost.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ViewGroup shown = (ViewGroup) ((ViewGroup) page.findViewById(page.getResources().getIdentifier("root_view", "id", page.getPackageName()))).getChildAt(0);
        Button close = (Button) shown.getChildAt(1);
        assertEquals("Close", close.getText().toString());
        assertNotNull(close.getBackground());
        close.performClick();
        assertTrue(page.isFinishing());
        return shadowOf((android.webkit.WebView) shown.getChildAt(0)).getLastLoadedUrl();
    }

    /**
     * onResume logs a single Tenjin connect; hideNav sets exactly these six flags, sticky
     * immersive mode with both bars hidden.
     */
    @Test
    public void onResumeConnectsTenjinAndHideNavGoesImmersive() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        mf.onResume(game);
        assertEquals(List.of("connect"), logs("Tenjin"));
        MF.hideNav(game);
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION,
                game.getWindow().getDecorView().getSystemUiVisibility());
    }
}
