/*
 * Shows a star-rating prompt whose title, body and button texts come from the caller, and routes
 * the user by rating. A full five stars calls MF.evaluateByStore for the given package name, and
 * any lower rating calls MF.openFeedback. Builder gathers the texts, package name and listener and
 * makes a new dialog. onCreate inflates dialog_evaluation, finds its views by name in the host
 * app's resources and wires both buttons to onClick. The listener then gets onEvaluate with the
 * rating, or onCancel, and the back key cannot cancel the dialog.
 */
package com.dorvafen.mfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.listener.OnEvaluationDialogClickListener;
import com.dorvafen.mfsdk.tools.Utils;

public class EvaluationDialog extends Dialog implements View.OnClickListener {
    private static final float FIVE_STAR = 5.0f;

    private int buttonCloseId;

    /**
     * Resource ids resolved in onCreate and compared against the clicked view in onClick.
     */
    private int buttonEvaluatId;
    private String content;

    private int contentId;

    private OnEvaluationDialogClickListener listener;

    private String notice = "";
    /**
     * Package passed to the store call; the context's own package is used for resource lookups
     * instead.
     */
    private String packageName = "";
    private String buttonText;
    private String closeText;
    private int ratingId;
    private int titleId;

    /**
     * Starts at five and only changes when the user moves the rating bar, so an untouched dialog
     * counts as five stars.
     */
    private float stars = FIVE_STAR;

    private EvaluationDialog(@NonNull Context context, int themeResId, String packageName, String notice, String content, String buttonText, OnEvaluationDialogClickListener listener) {
        super(context, themeResId);
        this.notice = notice;
        this.packageName = packageName;
        this.content = content;
        this.listener = listener;
        this.buttonText = buttonText;
    }

    public EvaluationDialog(@NonNull Context context, String packageName, String notice, String content, String buttonText, OnEvaluationDialogClickListener listener) {
        // The theme is looked up in the context's own package, not the packageName argument;
        // getIdentifier yields 0 if CustomDialog is missing.
        this(context, context.getResources().getIdentifier("CustomDialog", "style", context.getPackageName()), packageName, notice, content, buttonText, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = getContext().getResources();
        String packageName = getContext().getPackageName();
        setContentView(LayoutInflater.from(getContext()).inflate(resources.getIdentifier("dialog_evaluation", "layout", packageName), null));
        setCancelable(false);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Only the width is fixed, by Utils.dip2px for 280; the height keeps its current value.
        lp.width = Utils.dip2px(getContext(), 280);

        window.setAttributes(lp);
        buttonEvaluatId = resources.getIdentifier("btn_evaluat", "id", packageName);
        buttonCloseId = resources.getIdentifier("btn_close", "id", packageName);

        titleId= resources.getIdentifier("tv_title","id",packageName);
        contentId= resources.getIdentifier("tv_content","id",packageName);
        ratingId= resources.getIdentifier("rating_bar","id",packageName);
        TextView title=findViewById(titleId);
        // Each text is replaced only when it is non-empty, so null or empty values leave the
        // layout's default text.
        if (notice!=null && !TextUtils.isEmpty(notice)){
            title.setText(notice);
        }
        TextView tv_content=findViewById(contentId);
        if (content!=null && !TextUtils.isEmpty(content)){
            tv_content.setText(content);
        }
        Button evaluat=findViewById(buttonEvaluatId);
        if (buttonText!=null && !TextUtils.isEmpty(buttonText)){
            evaluat.setText(buttonText);
        }
        Button close=findViewById(buttonCloseId);
        // closeText is read only here, so setCloseText must be called before onCreate runs, that
        // is before the dialog is first shown.
        if (!TextUtils.isEmpty(closeText)){
            close.setText(closeText);
        }

        evaluat.setOnClickListener(this);
        close.setOnClickListener(this);
        RatingBar ratingBar=findViewById(ratingId);
        // Set before the listener is attached, so this initial rating does not pass through the
        // listener; stars already holds five.
        ratingBar.setRating(FIVE_STAR);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                stars=rating;
                Log.d("RATING",String.valueOf(rating));
            }
        });
    }

    public EvaluationDialog setCloseText(String closeText) {
        this.closeText = closeText;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == buttonEvaluatId) {
            // Exact float comparison: a rating of 4.5 takes the feedback branch, and only 5.0
            // takes the store branch.
            if (stars==FIVE_STAR){
                MF.evaluateByStore(v.getContext(), packageName);
            }else {
                MF.openFeedback();
            }
            // The listener gets the rating after the routing call and before dismiss.
            if (listener!=null){
                listener.onEvaluate(stars);
            }
            dismiss();
        } else if (v.getId() == buttonCloseId) {
            // Unlike the evaluate branch, here the dialog is dismissed before the listener is
            // told.
            dismiss();
            if (listener!=null){
                listener.onCancel();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Holds the dialog arguments; content, notice and package name default to empty strings, while
     * buttonText and listener default to null.
     */
    public static class Builder {
        private String content="";
        private String notice="";
        private String packageName="";

        private OnEvaluationDialogClickListener listener;
        private EvaluationDialog dialog;
        private Context context;
        private String buttonText;
        public Builder(@NonNull Context context) {
            this.context=context;
        }
        public Builder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }
        public Builder setNotice(String notice) {
            this.notice = notice;
            return this;
        }
        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }
        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setOnEvaluationDialogClickListener(OnEvaluationDialogClickListener listener) {
            this.listener = listener;
            return this;
        }
        public EvaluationDialog build(){
            // Each call makes a new dialog and replaces the one getDialog returns.
            dialog = new EvaluationDialog(context, packageName,notice, content,buttonText, listener);
            return dialog;
        }

        /**
         * Null until build has been called.
         */
        public EvaluationDialog getDialog() {
            return dialog;
        }
    }

}
