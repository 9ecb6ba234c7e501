/*
 * Base Retrofit callback that checks a BaseResponse before passing it on. Any reply first
 * dismisses the shared MF progress dialog. A null body or a null signature is rejected. Otherwise
 * the signature is rebuilt from the body's fields, leaving out "signature", and compared as an
 * exact string. Every rejection or exception becomes a Throwable with a short message sent to
 * onFailed, so subclasses only implement the two abstract hooks.
 */
package com.dorvafen.mfsdk.client;

import androidx.annotation.NonNull;

import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.entry.BaseResponse;
import com.dorvafen.mfsdk.tools.Crypto;
import com.dorvafen.mfsdk.tools.Object2map;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback<T extends BaseResponse> implements Callback<T> {
    @Override
    public void onFailure(Call<T> call, @NonNull Throwable t) {
        // On transport failure the hook runs before the dialog is dismissed; onResponse does the
        // reverse.
        onFailed(call, t);
        dismissProgress();
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        dismissProgress();
        // 第一步验证返回结果是否为空
        if (response.body() == null) {
            onFailed(call, new Throwable("ResponseBody is null"));
            return;
        }
        // 第二步验证返回签名是否为空
        if (response.body().getSignature() == null) {
            onFailed(call, new Throwable("Signature is null"));
            return;
        }
        try {
            // 第三步验证返回签名是否正确
            Map<String, Object> params = Object2map.objectToMap(response.body());
            // Leaving out the received signature makes the recomputed value cover the same fields
            // as the one it is compared with.
            params.remove("signature");
            String signature = Crypto.MakeSignature2(params);
            if (signature.equals(response.body().getSignature())) {
                onSuccess(response);
            } else {
                onFailed(call, new Throwable("Local VerifyValid Signature Error"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures in map conversion or signing end here; the original cause is only printed,
            // not passed to onFailed.
            onFailed(call, new Throwable("Local VerifyValid Signature Exception"));
        }
    }

    /**
     * MF.mProgressDialog is static and shared by all callbacks; when no dialog was set or it is
     * hidden, nothing happens.
     */
    private void dismissProgress() {
        if (MF.mProgressDialog != null){
            if (MF.mProgressDialog.isShowing()){
                MF.mProgressDialog.dismiss();
            }
        }
    }

    public abstract void onFailed(Call<T> call, Throwable t);

    public abstract void onSuccess(Response<T> response);
}
