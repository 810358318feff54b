/*
 * Uploads a cover bitmap to BFS storage under the "medialist" bucket and "cover" directory, then
 * reports the stored image URL through UploadCallback. The upload runs asynchronously through
 * Retrofit's enqueue. If the device is offline or the bitmap is null, no request is made and the
 * callback is never invoked.
 */
package com.bilibili.playset.editor;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.player.NetworkMonitor;

import com.bilibili.base.BiliContext;
import com.bilibili.bfs.BfsResponse;
import com.bilibili.bfs.BfsUploader;
import com.bilibili.lib.account.BiliAccount;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CoverUploader {
    public static void uploadCover(Bitmap bitmap, UploadCallback callback) {
        if (NetworkMonitor.getInstance().isOnlineNetwork() && bitmap != null) {
            BfsUploader.upload(BfsUploader.newUploadBuilder("medialist")
                    .setDir("cover")
                    .setImageBitmap(bitmap)
                    .setAccessKeySupplier(() -> BiliAccount.getInstance(BiliContext.getApplication()).getAccessKey())
                    .build())
                    .enqueue(new Callback<BfsResponse>() {
                        @Override
                        public void onResponse(Call<BfsResponse> call, Response<BfsResponse> response) {
                            // A non-successful HTTP response reaches onError.
                            if (callback != null) {
                                BfsResponse resp = response.body();
                                // Success needs all three conditions: a 2xx status, a non-null
                                // body, and a non-empty location. A 200 response with an empty
                                // location still ends in onError.
                                if (response.isSuccessful() && resp != null && !TextUtils.isEmpty(resp.location)) {
                                    String imageUrl = resp.location;
                                    callback.onSuccess(imageUrl);
                                } else {
                                    callback.onError();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<BfsResponse> call, Throwable t) {
                            // Reached for transport or conversion failures, where no HTTP response
                            // was received.
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    });

        }
    }

    /**
     * Exactly one of the two methods is called per enqueued upload, and only when a callback was
     * supplied.
     */
    public interface UploadCallback {
        void onSuccess(String url);

        void onError();
    }
}
