package com.dorvafen.mfsdk.client;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Forwards every response straight to onSuccess, including HTTP error codes and null bodies. No
 * signature check is done.
 */
public abstract class ApiStringCallback implements Callback<String> {

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        onSuccess(response);
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        onFailed(call, t);
    }

    public abstract void onFailed(Call<String> call, Throwable e);

    public abstract void onSuccess(Response<String> response);
}
