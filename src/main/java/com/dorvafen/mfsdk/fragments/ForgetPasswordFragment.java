/*
 * Reads the email field when send is clicked and rejects a blank one with a toast; otherwise it
 * sends a reset request and toasts the server's text answer or the error message. Only a success
 * returns to the account login page.
 */
package com.dorvafen.mfsdk.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvafen.mfsdk.base.ApiService;
import com.dorvafen.mfsdk.client.ApiStringCallback;
import com.dorvafen.mfsdk.view.MFActivity;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Page 106: asks the server to send a password reset mail; its answer is shown as a toast.
 */
public class ForgetPasswordFragment extends MFBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate(inflater, container, "mf_fragment_forget_password");
        final EditText email = view.findViewById(id("mf_email"));
        link(view, "mf_back", MFActivity.MF_LOGIN);
        view.findViewById(id("mf_send")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured at click time, so the callbacks use the activity that sent the request.
                final Activity activity = getActivity();
                String e = email.getText().toString().trim();
                // Checked after trim, so spaces alone count as empty and no request goes out.
                if (TextUtils.isEmpty(e)) {
                    toast("mf_empty_email");
                    return;
                }
                ApiService.resetPassword(e, new ApiStringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // String.valueOf shows "null" for a missing body instead of throwing.
                        Toast.makeText(activity, String.valueOf(response.body()), Toast.LENGTH_SHORT).show();
                        ((MFActivity) activity).showView(MFActivity.MF_LOGIN);
                    }

                    @Override
                    public void onFailed(Call<String> call, Throwable t) {
                        // On failure the page stays open, so the user can try again.
                        Toast.makeText(activity, String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        return view;
    }
}
