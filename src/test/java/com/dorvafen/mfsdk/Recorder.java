/*
 * One instance can serve as the init, login or payment callback, and each answer is added in
 * arrival order, so tests can wait on the list's size and compare last() with an expected text.
 */
package com.dorvafen.mfsdk;

import com.dorvafen.mfsdk.listener.MInitCallback;
import com.dorvafen.mfsdk.listener.MLoginCallback;
import com.dorvafen.mfsdk.listener.MPaymentCallback;

import java.util.ArrayList;
import java.util.List;

/** Records what the SDK hands a game's callbacks: "ok <result>" or "failed <code> <message>". */
public class Recorder implements MInitCallback, MLoginCallback, MPaymentCallback {
    public final List<String> results = new ArrayList<>();

    @Override
    public void onSuccess(String result) {
        results.add("ok " + result);
    }

    @Override
    public void onFailed(int code, String message) {
        results.add("failed " + code + " " + message);
    }

    public String last() {
        // Null until the first answer arrives, which the tests' wait conditions read as not
        // answered yet.
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }
}
