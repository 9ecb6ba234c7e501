/*
 * Builds a loading dialog from the host app's LoadingDialog style and mf_view_progress_dialog
 * layout, and tracks the instance made by createDialog in a static field. createDialog dismisses
 * the earlier tracked dialog before building a new one, and dismiss clears the field, so the field
 * follows the latest dialog. Exceptions thrown by the underlying show and dismiss are ignored.
 */
package com.dorvafen.mfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dorvafen.mfsdk.tools.Utils;

public class CProgressDialog extends Dialog {
    /**
     * Shared by every instance: createDialog sets it, and dismiss on any instance resets it to
     * null.
     */
    private static CProgressDialog webProgressDialog;

    public CProgressDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    public CProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CProgressDialog createDialog(Context context) {
        // Dismissing the old dialog also nulls this field through the overridden dismiss, before
        // it is reassigned below.
        if (webProgressDialog != null) {
            webProgressDialog.dismiss();
        }
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        webProgressDialog = new CProgressDialog(context, resources.getIdentifier("LoadingDialog", "style", packageName));
        webProgressDialog.setContentView(resources.getIdentifier("mf_view_progress_dialog", "layout", packageName));
        // The themed constructor does not set this, so it is set here.
        webProgressDialog.setCanceledOnTouchOutside(false);
        webProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Not focusable, so the dialog window does not take input focus from the window beneath
        // it.
        webProgressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        return webProgressDialog;
    }

    /**
     * Makes the window a square sized by Utils.dip2px for 60, with 0.7 alpha; the changed fields
     * only apply once setAttributes is called.
     */
    public static void initWindow(CProgressDialog cProgressDialog) {
        Window window = cProgressDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        int size = Utils.dip2px(cProgressDialog.getContext(), 60.0f);
        attributes.height = size;
        attributes.width = size;
        attributes.alpha = 0.7f;
        window.setAttributes(attributes);
    }

    public CProgressDialog setTitile(String str) {
        return webProgressDialog;
    }

    public CProgressDialog setMessage(String str) {
        return webProgressDialog;
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception ignored) {
        }
        webProgressDialog = null;
    }
}
