/*
 * Receives the rating dialog's outcome: the stars chosen, a cancel, or that it was never opened.
 */
package com.dorvafen.mfsdk.listener;

public interface OnEvaluationDialogClickListener {
    void onEvaluate(float stars);

    void onCancel();

    void onUnopened();
}
