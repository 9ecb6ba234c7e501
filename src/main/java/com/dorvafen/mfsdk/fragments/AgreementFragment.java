/*
 * Inflates its layout by resource name and wires the mf_back view to show the sign-up page; it
 * keeps no state and sends no requests.
 */
package com.dorvafen.mfsdk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvafen.mfsdk.view.MFActivity;

/**
 * Page 104: the user agreement (string resource mf_user_agreement), back to sign up.
 */
public class AgreementFragment extends MFBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate(inflater, container, "mf_fragment_agreement");
        link(view, "mf_back", MFActivity.SIGN_UP);
        return view;
    }
}
