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
import com.dorvafen.mfsdk.view.MFActivity;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Page 102: login with a DorvaFen account and password.
 */
public class MFLoginFragment extends Fragment {

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getActivity().getPackageName());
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
        View view = inflater.inflate(getResources().getIdentifier("mf_fragment_mf_login", "layout",
                getActivity().getPackageName()), container, false);
        final EditText account = view.findViewById(id("mf_account"));
        final EditText password = view.findViewById(id("mf_password"));
        link(view, "mf_to_sign_up", MFActivity.SIGN_UP);
        link(view, "mf_to_reset", MFActivity.RESET);
        link(view, "mf_back", MFActivity.LOGIN);
        view.findViewById(id("mf_sign_in")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = getActivity();
                String a = account.getText().toString().trim();
                String p = password.getText().toString();
                if (TextUtils.isEmpty(a) || TextUtils.isEmpty(p)) {
                    Toast.makeText(activity, activity.getResources().getIdentifier("mf_empty_field", "string",
                            activity.getPackageName()), Toast.LENGTH_SHORT).show();
                    return;
                }
                ApiService.dorvaFenLogin(a, p, new ApiCallback<BaseResponse<Register>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<Register>> response) {
                        Register data = response.body().getData();
                        if (data != null) {
                            ECache.get(activity).put("mfToken", data.token);
                            MF.autoLogin(activity, false);
                        } else {
                            String message = response.body().message;
                            MF.loginFailed(302, message);
                            Toast.makeText(activity, String.valueOf(message), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailed(Call<BaseResponse<Register>> call, Throwable t) {
                        MF.loginFailed(302, t.getMessage());
                    }
                });
            }
        });
        return view;
    }
}
