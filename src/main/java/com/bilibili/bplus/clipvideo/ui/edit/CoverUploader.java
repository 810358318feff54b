package com.bilibili.bplus.clipvideo.ui.edit;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.bfs.BfsResponse;
import com.bilibili.bfs.BfsUploader;
import com.bilibili.lib.account.BiliAccount;

import java.io.File;
import java.io.IOException;

import retrofit2.Response;
import rx.Observable;

/**
 * Uploads a clip's cover picture to the picture store; the observable gives its URL.
 */
public final class CoverUploader {
    private CoverUploader() {
    }

    public static Observable<String> upload(final Context context, final String path) {
        return Observable.fromCallable(() -> {
            Response<BfsResponse> response = BfsUploader.upload(BfsUploader.newUploadBuilder("dynamic")
                    .setDir("cover")
                    .setImageFile(new File(path), "image/jpeg")
                    .setAccessKeySupplier(() -> BiliAccount.getInstance(context).getAccessKey())
                    .build()).execute();
            BfsResponse body = response.body();
            if (!response.isSuccessful() || body == null || TextUtils.isEmpty(body.location)) {
                throw new IOException("cover upload failed");
            }
            return body.location;
        });
    }
}
