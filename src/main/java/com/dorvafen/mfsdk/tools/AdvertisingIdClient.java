package com.dorvafen.mfsdk.tools;

import android.content.Context;

import com.dorvafen.mfsdk.base.MFAppInfo;

/**
 * Reads the advertising id through Google Play services on a background thread into
 * MFAppInfo.advId, then calls onComplete, also when no id can be had.
 */
public class AdvertisingIdClient {

    public interface OnAdvertisingCallback {
        void onComplete();
    }

    /**
     * onComplete runs on the new background thread, so any UI work in it must be posted to the
     * main thread.
     */
    public static void InitAdvId(final Context context, final OnAdvertisingCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MFAppInfo.advId = com.google.android.gms.ads.identifier.AdvertisingIdClient
                            .getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    MLog.w("AdvertisingId", "No advertising id: " + e);
                }
                // This runs after failure too, and in that case advId keeps its previous value.
                callback.onComplete();
            }
        }).start();
    }
}
