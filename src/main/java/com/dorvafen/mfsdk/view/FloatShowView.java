/*
 * Fills a FrameLayout with an MFWebView that loads the given URL, plus a small close button over
 * its top-left corner that finishes the owning MFActivity. All views are built in init, which the
 * constructor calls.
 */
package com.dorvafen.mfsdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dorvafen.mfsdk.tools.Utils;

public class FloatShowView extends FrameLayout {
    private MFActivity activity;
    private FrameLayout rootView;
    private Context mContext;
    private Resources resource;
    private String pkgName;
    private MFWebView webView;
    private String webUrl;
    private Button btnClose;

    public FloatShowView(Context context, MFActivity mfActivity, String urlString) {
        super(context);
        activity = mfActivity;
        mContext = context;
        webUrl = urlString;
        init();
    }

    /**
     * Adds views each time it runs, so a second call would stack another web view and button.
     */
    public void init() {
        resource = mContext.getResources();
        pkgName = mContext.getPackageName();
        webView = new MFWebView(activity);
        btnClose = new Button(mContext);
        // Inflating with this as the root attaches the layout to this view and returns it, so
        // rootView is this view itself.
        rootView = (FrameLayout) LayoutInflater.from(mContext).inflate(resource.getIdentifier("mf_floaview_web",
                "layout", pkgName), this);
        // A default WindowManager.LayoutParams is match-parent both ways, so the web view fills
        // the container.
        rootView.addView(webView, new WindowManager.LayoutParams());
        int drawableId = resource.getIdentifier("web_close", "drawable", pkgName);
        btnClose.setBackgroundResource(drawableId);
        btnClose.setText(resource.getIdentifier("web_close", "string", pkgName));
        btnClose.setTextColor(Color.WHITE);
        btnClose.setTextSize(7);
        btnClose.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Utils.dip2px(mContext, 25),
                Utils.dip2px(mContext, 25));
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.setMargins(Utils.dip2px(mContext, 5), Utils.dip2px(mContext, 10), 0, 0);
        // Added after the web view, so FrameLayout draws the button on top. It is 25 by 25 through
        // Utils.dip2px, offset 5 from the start edge and 10 from the top.
        rootView.addView(btnClose, layoutParams);
        webView.loadUrl(webUrl);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
    }
}
