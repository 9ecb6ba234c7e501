package com.dorvafen.mfsdk.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorvafen.mfsdk.base.ApiService;
import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.client.ApiCallback;
import com.dorvafen.mfsdk.entry.BaseResponse;
import com.dorvafen.mfsdk.entry.Register;
import com.dorvafen.mfsdk.event.EventInApp;
import com.dorvafen.mfsdk.view.MFActivity;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Page 103: creates a DorvaFen account, then logs in with it.
 */
public class SignUpFragment extends Fragment {

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getActivity().getPackageName());
    }

    private void toast(String name) {
        Toast.makeText(getActivity(), getResources().getIdentifier(name, "string",
                getActivity().getPackageName()), Toast.LENGTH_SHORT).show();
    }

    private void link(View view, String name, final int page) {
        view.findViewById(id(name)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MFActivity) getActivity()).showView(page);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getResources().getIdentifier("mf_fragment_sign_up", "layout",
                getActivity().getPackageName()), container, false);
        final EditText account = view.findViewById(id("mf_account"));
        final EditText password = view.findViewById(id("mf_password"));
        final EditText confirm = view.findViewById(id("mf_confirm"));
        final EditText email = view.findViewById(id("mf_email"));
        link(view, "mf_to_agreement", MFActivity.AGREEMENT);
        link(view, "mf_back", MFActivity.MF_LOGIN);
        view.findViewById(id("mf_sign_up")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = getActivity();
                String a = account.getText().toString().trim();
                String p = password.getText().toString();
                String c = confirm.getText().toString();
                String e = email.getText().toString().trim();
                if (TextUtils.isEmpty(a) || TextUtils.isEmpty(p) || TextUtils.isEmpty(c) || TextUtils.isEmpty(e)) {
                    toast("mf_empty_field");
                    return;
                }
                if (!p.equals(c)) {
                    toast("mf_password_mismatch");
                    return;
                }
                ApiService.signUp(a, p, c, e, new ApiCallback<BaseResponse<Register>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<Register>> response) {
                        Register data = response.body().getData();
                        if (data != null) {
                            ECache.get(activity).put("mfToken", data.token);
                            if (data.new_ == 1) {
                                EventInApp.signUpEvent(activity);
                            }
                            MF.autoLogin(activity, false);
                        } else {
                            String message = response.body().message;
                            Toast.makeText(activity, String.valueOf(message), Toast.LENGTH_SHORT).show();
                            MF.loginFailed(303, message);
                        }
                    }

                    @Override
                    public void onFailed(Call<BaseResponse<Register>> call, Throwable t) {
                        MF.loginFailed(303, t.getMessage());
                    }
                });
            }
        });
        return view;
    }
}
