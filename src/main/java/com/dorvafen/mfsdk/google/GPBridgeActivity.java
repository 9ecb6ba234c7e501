/*
 * A blank activity that absorbs touches and starts a purchase through the existing
 * BillingManagerNew, using the SKU and extraData passed as intent extras. It makes itself the
 * manager's update listener and turns those callbacks into MF.PAY events on MF.eventListener,
 * closing once an outcome is known. If no manager exists yet, nothing is started.
 */
package com.dorvafen.mfsdk.google;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dorvafen.mfsdk.base.MF;

import java.util.List;

public class GPBridgeActivity extends Activity {

    private String sku, extraData;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be called before any content is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(this);
        root.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        root.setBackgroundDrawable(null);
        // Returning true consumes every touch on the root, so taps on this screen have no effect.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        setContentView(root);
        super.onCreate(savedInstanceState);
        sku = getIntent().getStringExtra("sku");
        extraData = getIntent().getStringExtra("extraData");
        if (BillingManagerNew.getManager() != null) {
            BillingManagerNew.getManager()
                    .setBillingUpdatesListener(billingUpdatesListener)
                    .googleBilling(sku, extraData);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Re-hides the navigation bar on the main activity each time this screen closes.
        MF.hideNav(MF.mActivity);
    }

    private BillingManagerNew.BillingUpdatesListener billingUpdatesListener = new BillingManagerNew.BillingUpdatesListener() {
        @Override
        public void onBillingClientSetupFinished() {

        }

        // Success is reported only for OK, which is the only code BillingManagerNew passes here.
        @Override
        public void onConsumeFinished(String token, int result) {
            if (MF.eventListener == null) {
                return;
            }
            if (result == BillingClient.BillingResponseCode.OK) {
                MF.eventListener.onEvent(MF.PAY, MF.SUCCESS, result, "success");
            } else {
                MF.eventListener.onEvent(MF.PAY, MF.FAILED, result, "PurchaseToken:" + token);
            }
        }

        // Only the newest entry of the accumulated list is checked; the screen closes when it
        // matches the requested SKU.
        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            if (purchases.size() > 0) {
                if (purchases.get(purchases.size() - 1).getSku().equals(sku)) {
                    finish();
                }
            }
        }

        // Cancellations and other failures are reported, then the screen closes.
        @Override
        public void onError(int code, String message) {
            if (MF.eventListener == null) {
                return;
            }
            MF.eventListener.onEvent(MF.PAY, MF.FAILED, code, message);
            finish();
        }
    };

}
