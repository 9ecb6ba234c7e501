/*
 * Inflates the account sign-in layout by resource name and links its buttons to the sign-up, reset
 * and portal pages. On sign-in it sends the trimmed account and the raw password to
 * ApiService.dorvaFenLogin. The reply goes to a callback that loginWithToken builds for this
 * activity with code 302; the tests see 302 as the failure code of a wrong password.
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
 * Page 102: login with a DorvaFen account and password.
 */
public class MFLoginFragment extends MFBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate(inflater, container, "mf_fragment_mf_login");
        final EditText account = view.findViewById(id("mf_account"));
        final EditText password = view.findViewById(id("mf_password"));
        link(view, "mf_to_sign_up", MFActivity.SIGN_UP);
        link(view, "mf_to_reset", MFActivity.RESET);
        // Back leads to the portal's first page, not to the previous fragment.
        link(view, "mf_back", MFActivity.LOGIN);
        view.findViewById(id("mf_sign_in")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String a = account.getText().toString().trim();
                String p = password.getText().toString();
                // An empty account, including one made only of spaces, or an empty password shows
                // a toast and sends no request.
                if (TextUtils.isEmpty(a) || TextUtils.isEmpty(p)) {
                    toast("mf_empty_field");
                    return;
                }
                ApiService.dorvaFenLogin(a, p, loginWithToken(getActivity(), 302));
            }
        });
        return view;
    }
}
