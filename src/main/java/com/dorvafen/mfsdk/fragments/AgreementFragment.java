package com.dorvafen.mfsdk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dorvafen.mfsdk.view.MFActivity;

/**
 * Page 104: the user agreement (string resource mf_user_agreement), back to sign up.
 */
public class AgreementFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String packageName = getActivity().getPackageName();
        View view = inflater.inflate(getResources().getIdentifier("mf_fragment_agreement", "layout", packageName),
                container, false);
        view.findViewById(getResources().getIdentifier("mf_back", "id", packageName))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MFActivity) getActivity()).showView(MFActivity.SIGN_UP);
                    }
                });
        return view;
    }
}
