/*
 * Callback for SDK events: event id, code, reason and message.
 */
package com.dorvafen.mfsdk.listener;

public interface MEventListener {
    void onEvent(int eventID, int code, int reason, String msg);
}
