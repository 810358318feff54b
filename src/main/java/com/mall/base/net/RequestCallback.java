/*
 * Receives the raw response body string, or the failed call with its IOException.
 */
package com.mall.base.net;

import java.io.IOException;

import okhttp3.Call;

public interface RequestCallback {

    void onSuccess(String data);
    void onFailure(Call call, final IOException exception);
}
