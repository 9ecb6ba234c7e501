package com.dorvafen.mfsdk.fragments;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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
 * What the login pages share: layouts, views and strings found by name, links to other pages, and
 * the answer of a request that gives the account's token.
 */
abstract class MFBaseFragment extends Fragment {

    /**
     * Layouts, ids and strings are looked up by name in the app's package, so each name must exist
     * there.
     */
    View inflate(LayoutInflater inflater, ViewGroup container, String layout) {
        // Not attached here. The container only supplies the layout params.
        return inflater.inflate(getResources().getIdentifier(layout, "layout", getActivity().getPackageName()),
                container, false);
    }

    int id(String name) {
        return getResources().getIdentifier(name, "id", getActivity().getPackageName());
    }

    void toast(String name) {
        Toast.makeText(getActivity(), getResources().getIdentifier(name, "string", getActivity().getPackageName()),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * The hosting activity must be an MFActivity.
     */
    void link(View view, String name, final int page) {
        view.findViewById(id(name)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MFActivity) getActivity()).showView(page);
            }
        });
    }

    /**
     * Caches the token, logs the sign-up of a new account and logs in with it; a refusal (no data)
     * is shown and, like a failed request, reported to the game with the given code.
     */
    static ApiCallback<BaseResponse<Register>> loginWithToken(final Activity activity, final int code) {
        return new ApiCallback<BaseResponse<Register>>() {
            @Override
            public void onSuccess(Response<BaseResponse<Register>> response) {
                Register data = response.body().getData();
                if (data != null) {
                    // MF.autoLogin is called only after the token is stored.
                    ECache.get(activity).put("mfToken", data.token);
                    // Only a newly created account logs the sign-up event.
                    if (data.new_ == 1) {
                        EventInApp.signUpEvent(activity);
                    }
                    MF.autoLogin(activity, false);
                } else {
                    String message = response.body().message;
                    // A null message shows as "null" and is passed to the game as null.
                    Toast.makeText(activity, String.valueOf(message), Toast.LENGTH_SHORT).show();
                    MF.loginFailed(code, message);
                }
            }

            @Override
            public void onFailed(Call<BaseResponse<Register>> call, Throwable t) {
                MF.loginFailed(code, t.getMessage());
            }
        };
    }
}
