/*
 * Inflates the sign-up form by resource name and links it to the agreement page and back to
 * account sign-in. On submit it sends account, password, confirmation and email to
 * ApiService.signUp, with a loginWithToken callback for code 303, which the tests see when the
 * name is already taken.
 */
package com.dorvafen.mfsdk.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorvafen.mfsdk.base.ApiService;
import com.dorvafen.mfsdk.view.MFActivity;

/**
 * Page 103: creates a DorvaFen account, then logs in with it.
 */
public class SignUpFragment extends MFBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate(inflater, container, "mf_fragment_sign_up");
        final EditText account = view.findViewById(id("mf_account"));
        final EditText password = view.findViewById(id("mf_password"));
        final EditText confirm = view.findViewById(id("mf_confirm"));
        final EditText email = view.findViewById(id("mf_email"));
        link(view, "mf_to_agreement", MFActivity.AGREEMENT);
        link(view, "mf_back", MFActivity.MF_LOGIN);
        view.findViewById(id("mf_sign_up")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String a = account.getText().toString().trim();
                String p = password.getText().toString();
                String c = confirm.getText().toString();
                // Account and email are trimmed, so spaces alone count as empty, while both
                // passwords are kept exactly as typed.
                String e = email.getText().toString().trim();
                if (TextUtils.isEmpty(a) || TextUtils.isEmpty(p) || TextUtils.isEmpty(c) || TextUtils.isEmpty(e)) {
                    toast("mf_empty_field");
                    return;
                }
                // The comparison is exact and case-sensitive and runs before any request, so a
                // mismatch costs only a toast; the matching confirmation is still sent along.
                if (!p.equals(c)) {
                    toast("mf_password_mismatch");
                    return;
                }
                ApiService.signUp(a, p, c, e, loginWithToken(getActivity(), 303));
            }
        });
        return view;
    }
}
