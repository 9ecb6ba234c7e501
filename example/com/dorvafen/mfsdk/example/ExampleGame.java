/*
 * Drives one game Activity through the SDK in a fixed chain, each step started from the previous
 * step's callback: MFInit, then loginSilent, then logEvent and a price query for gems_100, then a
 * purchase, then the rating dialog, whose cancel opens feedback and logs out. An init or login
 * failure ends the chain early, while price and purchase failures still go on. The test starts the
 * server and registers the product before building the Activity, then polls until the static
 * finished flag is set, clicking the rating dialog's close button while it waits.
 */
package com.dorvafen.mfsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.dorvafen.mfsdk.TestHost;
import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.listener.MInitCallback;
import com.dorvafen.mfsdk.listener.MLoginCallback;
import com.dorvafen.mfsdk.listener.MPaymentCallback;
import com.dorvafen.mfsdk.listener.OnEvaluationDialogClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Example: a game Activity doing the host game's part with the SDK, against the stub server on
 * 127.0.0.1, printing each callback's result. Robolectric is its host here:
 * mvn -q test -Dtest=ExampleGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * Shared between the Activity's callbacks and the test's wait loop; it is set on init failure,
     * on login failure or after logout, and is never reset.
     */
    private static boolean finished;

    public static class GameActivity extends Activity {
        private final MF mf = new MF();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mf.appInit(getApplication(), TestHost.APP_ID);
            mf.configureGameAnalyticsKeyAndSecret("example-game-key", "example-secret-key");
            mf.configureTenJinApiKey("example-tenjin-key");
            mf.MFInit(this, TestHost.APP_ID, TestHost.APP_KEY, new MInitCallback() {
                @Override
                public void onSuccess(String result) {
                    print("MInitCallback.onSuccess " + result);
                    // Silent login starts only after init succeeds, so a failed init never reaches
                    // login.
                    mf.loginSilent(GameActivity.this, new MLoginCallback() {
                        @Override
                        public void onSuccess(String result) {
                            print("MLoginCallback.onSuccess " + result);
                            play();
                        }

                        @Override
                        public void onFailed(int code, String message) {
                            print("MLoginCallback.onFailed " + code + " " + message);
                            // A login failure ends the run here, so play() and every later step
                            // are skipped.
                            finished = true;
                        }
                    });
                }

                @Override
                public void onFailed(int code, String message) {
                    print("MInitCallback.onFailed " + code + " " + message);
                    finished = true;
                }
            });
        }

        private void play() {
            mf.logEvent(this, "level_up", 3);
            print("logEvent level_up 3");
            // Both price outcomes call buy(), so a failed price query does not stop the purchase
            // step.
            mf.getManageSkuPriceInfo(this, new ArrayList<>(Collections.singletonList("gems_100")), new MF.OnSkuPriceInfoCallback() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    print("OnSkuPriceInfoCallback.onSuccess " + map);
                    buy();
                }

                @Override
                public void onField(Throwable e) {
                    print("OnSkuPriceInfoCallback.onField " + e.getMessage());
                    buy();
                }
            });
        }

        private void buy() {
            // Both purchase outcomes lead to rate(), so the dialog is shown whether or not the
            // purchase went through.
            mf.googleBilling(this, "gems_100", "0.99", "example-extra", new MPaymentCallback() {
                @Override
                public void onSuccess(String result) {
                    print("MPaymentCallback.onSuccess " + result);
                    rate();
                }

                @Override
                public void onFailed(int code, String message) {
                    print("MPaymentCallback.onFailed " + code + " " + message);
                    rate();
                }
            });
        }

        private void rate() {
            // Only onCancel finishes the run; onEvaluate and onUnopened just print, leaving
            // finished false, so the test keeps waiting.
            mf.showEvaluationDialog(this, "Enjoying the game?", "Rate us", "Rate", "Later", new OnEvaluationDialogClickListener() {
                @Override
                public void onEvaluate(float stars) {
                    print("onEvaluate " + stars);
                }

                @Override
                public void onCancel() {
                    print("onCancel");
                    MF.openFeedback();
                    print("openFeedback");
                    // finished is set inside the logout callback, so the test waits until logout
                    // has reported back, not just until it was asked for.
                    mf.logout(() -> {
                        print("MLogoutCallback.onSuccess");
                        finished = true;
                    });
                }

                @Override
                public void onUnopened() {
                    print("onUnopened");
                }
            });
        }
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    @Test
    public void run() {
        // The server must be up before the Activity is built, because onCreate starts the chain
        // with MFInit at once.
        TestHost.startServer();
        // gems_100 is registered as an in-app product before the chain reaches the price query and
        // the purchase for it.
        PlayStore.addProduct(BillingClient.SkuType.INAPP, "gems_100", "$0.99");
        // setup() takes the Activity through onCreate, which starts the whole chain.
        Robolectric.buildActivity(GameActivity.class).setup();
        // the player taps "Later" on the rating dialog
        TestHost.await(() -> finished || tapLater());
    }

    /**
     * Always returns false, so in the await condition it runs only for its click and the wait ends
     * only when finished is true; once finished is true, the || skips it.
     */
    private static boolean tapLater() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Acts only on the latest dialog, only while it is showing and only when its class is
        // named EvaluationDialog, so other dialogs and polls after it closes do nothing.
        if (dialog != null && dialog.isShowing() && dialog.getClass().getSimpleName().equals("EvaluationDialog")) {
            int id = dialog.getContext().getResources().getIdentifier("btn_close", "id", dialog.getContext().getPackageName());
            dialog.findViewById(id).performClick();
        }
        return false;
    }
}
