/*
 * Keeps a local copy of the district data in step with the server. syncAddressInfo asks the
 * district API for the latest version and download URL and compares them with the version and JSON
 * held in PreferenceStore. When the cache is older or empty, it downloads the file with a
 * short-timeout OkHttp client. unpackAddressStream then writes the stream to a file, reads it back
 * and saves the text with its version, with each step on a Bolts background task. A failed API
 * call, download or file write sets the stored version back to -1 and the JSON to empty, so a
 * later sync downloads again.
 */
package com.mall.domain.create.submit.address;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import common.AddressPackageUtils;
import app.player.HttpClientHolder;
import app.player.PreferenceStore;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.commons.StringUtils;
import com.bilibili.okretro.ServiceFactory;
import com.mall.base.context.MallContext;
import com.mall.base.net.MallApiCallback;
import com.mall.domain.create.submit.DistrictDLDataBean;
import com.mall.domain.create.submit.remote.DistrictApiService;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 地址信息获取帮助类
 */

public class AddressInfoHelper {

    /**
     * Used only for the file download; it is created on the first sync and reused after that, with
     * 2000 ms read, write and connect timeouts.
     */
    private static OkHttpClient httpClient;

    /**
     * Returns at once for a null context; otherwise the download callback keeps the context and
     * passes its application context on for file access.
     */
    public static void syncAddressInfo(final Context context) {
        if (context == null) {
            return;
        }
        DistrictApiService districtApi = ServiceFactory.createService(DistrictApiService.class);
        if(httpClient==null){
            httpClient = HttpClientHolder.newBuilder()
                    .readTimeout(2000,TimeUnit.MILLISECONDS)
                    .writeTimeout(2000,TimeUnit.MILLISECONDS)
                    .connectTimeout(2000,TimeUnit.MILLISECONDS)
                    .build();
        }
        if (districtApi != null) {
            // Both cached values are read before the request, so the check below uses the state at
            // call time; a device that has never synced yields version -1 and an empty JSON.
            final long localAddrInfoVersion = PreferenceStore.getInstance().getLong("MALL_SUBMIT_ADDRESS_VERSION_KEY",-1);
            final String localAddrInfoJson = PreferenceStore.getInstance().getString("MALL_SUBMIT_ADDRESS_JSON_STR_KEY","");
            districtApi.queryRemoteAddrInfo().enqueue(new MallApiCallback<DistrictDLDataBean>() {
                @Override
                public void onSuccess(@NonNull DistrictDLDataBean remoteAddrInfo) {


                    // A response without version info is ignored and leaves the cache untouched.
                    if(remoteAddrInfo.versionInfo!=null){
                        final long remoteAddrInfoVersion = remoteAddrInfo.versionInfo.version;

                        final String remoteAddrInfoDownloadUrl = remoteAddrInfo.versionInfo.url;
                        // Without a URL nothing can be downloaded, so the existing cache is kept
                        // as is.
                        if(TextUtils.isEmpty(remoteAddrInfoDownloadUrl)){
                            return;
                        }
                        Log.d("=AddressInfoHelper=", "localAddrInfoVersion: " + localAddrInfoVersion + " ,remoteAddrInfoVersion: " + remoteAddrInfoVersion + " ,remoteAddrInfoDownloadUrl: " + remoteAddrInfoDownloadUrl);

                        // Downloads when the server version is newer or nothing is cached: local
                        // -1 against remote 3 gives -1 < 3, so it downloads, while local 3 against
                        // remote 3 with stored JSON skips the download.
                        if (localAddrInfoVersion < remoteAddrInfoVersion || TextUtils.isEmpty(localAddrInfoJson)) {
                            if (httpClient!=null) {

                                Request request = new Request.Builder().url(remoteAddrInfoDownloadUrl).build();
                                httpClient.newCall(request).enqueue(new Callback() {
                                    // A failed download clears the cached version and JSON, so the
                                    // next sync tries again.
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        // clear local addr data
                                        resetLocalAddrCache();
                                    }

                                    @Override
                                    public void onResponse(Call call, @NonNull Response response) throws IOException {
                                        // 地址信息详情下载完毕
                                        final int slashLastIndex = StringUtils.lastIndexOf(remoteAddrInfoDownloadUrl,"/");
                                        // The file name is the text after the last slash, so
                                        // a/b/c.zip gives c.zip; a URL with no slash, or one
                                        // ending in a slash, yields no name and nothing is saved.
                                        if (slashLastIndex != -1) {
                                            String filename = StringUtils.substring(remoteAddrInfoDownloadUrl,slashLastIndex+1);
                                            if (!TextUtils.isEmpty(filename)&&response.body()!=null) {
                                                // The stream is read later on a background task, not
                                                // inside this callback.
                                                unpackAddressStream(response.body().byteStream(),filename,remoteAddrInfoVersion, context.getApplicationContext());
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            Log.d("=AddressInfoHelper=", "localAddrInfoJson: " + localAddrInfoJson);
                        }
                    }
                }

                // A failed version query also clears the cache, which forces a download on the
                // next successful sync.
                @Override
                public void onError(Throwable t) {
                    // clear local address data
                    resetLocalAddrCache();
                }
            });
        }
    }

    /**
     * Runs three steps in order on background threads: write the stream to fileName, read that
     * file back as text, then save the text with the server version; each step takes the previous
     * task's result.
     */
    private static void unpackAddressStream(final InputStream stream, final String fileName, final long version, final Context context) {
        Task.callInBackground(new Callable<Boolean>(){

            @Override
            public Boolean call() throws Exception {
                return AddressPackageUtils.writeAddressFile(context,stream,fileName);
            }
        }).continueWith(new Continuation<Boolean, Pair<Boolean, String>>() {
            @Override
            public Pair<Boolean, String> then(Task<Boolean> task) throws Exception {
                // A write that reports false clears the cache and falls through to the empty
                // result below.
                if (task.getResult()) {
                    return AddressPackageUtils.readAddressFile(context,fileName);
                } else {
                    // 处理失败，清空地址缓存
                    resetLocalAddrCache();
                }
                // Reached only after a failed write; the last step treats a false, empty pair as
                // nothing to save.
                return new Pair<>(false,"");
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Pair<Boolean, String>, Object>() {
            @Override
            public Object then(Task<Pair<Boolean, String>> task) throws Exception {
                Pair<Boolean, String> readAddrInfoResult = task.getResult();
                // Saves only a successful, non-empty read, together with the server version that
                // the download was chosen for.
                if (readAddrInfoResult.first && !TextUtils.isEmpty(readAddrInfoResult.second)) {
                    AddressPackageUtils.saveAddressInfo(context,readAddrInfoResult.second,version);
                }
                return null;
            }
        },Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Visible to the package; the API, download and write failure paths in this class call it to
     * drop the cache.
     */
    static void resetLocalAddrCache() {
        clearAddrPrefs();
    }

    /**
     * Writes the same values the sync treats as an empty cache, version -1 and an empty JSON
     * string, so the next sync downloads the file.
     */
    private static void clearAddrPrefs() {
        PreferenceStore.getInstance().putLong("MALL_SUBMIT_ADDRESS_VERSION_KEY",-1);
        PreferenceStore.getInstance().putString("MALL_SUBMIT_ADDRESS_JSON_STR_KEY","");
    }

}
