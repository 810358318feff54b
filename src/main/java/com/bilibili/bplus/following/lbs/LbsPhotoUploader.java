/*
 * Drives one flow: pick and square-crop an image, upload it, then bind the uploaded picture to a
 * location (POI) as its cover. startPicking either starts login with request code 101 or opens the
 * picker with request code 100. The host activity must pass its activity results to onPickResult,
 * which matches these codes to resume login or to upload the first picked file. uploadImage checks
 * the file and posts it, and uploadCallback turns a successful response into a bind request whose
 * outcome saveCallback reports with a toast. The activity and poi fields are shared by every step
 * and never change after construction.
 */
package com.bilibili.bplus.following.lbs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.AccountLoginHelper;
import app.player.AppResources8;
import app.player.BoxingPicker;
import app.player.ErrorReporter2;
import app.player.ToastHelper;

import com.bilibili.api.BiliApiException;
import com.bilibili.boxing.model.config.CropConfig;
import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.bplus.followingcard.api.entity.PoiInfo;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.followingcard.net.entity.response.FollowingUploadImageResponse;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;
import com.bilibili.okretro.ApiCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注带定位图片上传流程
 */
public class LbsPhotoUploader {

    /**
     * Used for the login start, the cache directory, account lookups, picker launch and every
     * toast.
     */
    @NonNull
    private Activity activity;

    /**
     * When null, the image is still uploaded but the bind step in uploadCallback is skipped.
     */
    @Nullable
    private PoiInfo poi;

    public LbsPhotoUploader(@NonNull Activity activity, @Nullable PoiInfo poi) {
        this.activity = activity;
        this.poi = poi;
    }

    public void startPicking() {
        if (!BiliAccount.getInstance(activity).isLoggedIn()) {
            // Request code 101 is the one onPickResult treats as "login finished, resume picking".
            AccountLoginHelper.startLoginFromActivity(activity, 101);
        } else {
            openPicker();
        }
    }

    private void openPicker() {
        // getExternalCacheDir returns null when shared storage is unavailable; the picker is then
        // simply not opened and the user gets no message.
        File cacheDir = activity.getExternalCacheDir();
        if (cacheDir != null) {
            // Nothing happens if no picker class is registered under this route.
            Class cls = (Class) Router.getGlobal().get("action://main/picker");
            if (cls != null) {
                // The crop output goes into the external cache as "<current millis>.jpg", so picks
                // made in different milliseconds do not overwrite each other.
                Uri cropCacheUri = new Uri.Builder()
                        .scheme("file")// 保存文件的uri
                        .appendPath(cacheDir.getAbsolutePath()) //保存路径
                        .appendPath(String.format(Locale.US, "%s.jpg", System.currentTimeMillis()))//图片名称
                        .build();
                CropConfig cropConfig = CropConfig.of(cropCacheUri)
                        .setAspectRatio(1.0f, 1.0f);
                // Must match the 100 checked in onPickResult.
                int requestCode = 100;
                PickerConfig pickerConfig = new PickerConfig(PickerConfig.Mode.SINGLE_IMG)
                        .setCropConfig(cropConfig);
                BoxingPicker.of(pickerConfig).withIntent(activity, cls).start(activity, requestCode);
            }
        }
    }

    /**
     * resultCode is never read; a pick goes ahead only when BoxingPicker returns a non-empty list
     * whose first entry is non-null.
     */
    public void onPickResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            final ArrayList<BaseMedia> medias = BoxingPicker.getResult(data);
            if (medias != null && !medias.isEmpty()) {
                // Only the first entry is used, which fits the SINGLE_IMG picker mode set in
                // openPicker.
                final BaseMedia baseMedia = medias.get(0);
                if (baseMedia != null) {
                    uploadImage(baseMedia.getPath());
                }
            }
        } else if (requestCode == 101) {
            //登录后接着拍照流程
            if (BiliAccount.getInstance(activity).isLoggedIn()) {
                // The picker reopens only if the login actually succeeded; a cancelled login ends
                // the flow.
                openPicker();
            }
        }
    }

    /**
     * Public, so it can also be called with a path that did not come from the picker; a missing
     * file is ignored without any message.
     */
    public void uploadImage(String filePath) {
        File uploadFile = new File(filePath);
        if (!uploadFile.exists()) {
            return;
        }
        // The limit is 20,480,000 bytes (20,000 KiB). A file of exactly that size is rejected with
        // a toast, while one byte less is uploaded.
        if (uploadFile.length() >= 20480000L) {
            ToastHelper.showShort(activity, activity.getString(AppResources8.string.file_over_size));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("biz", "draw");
        params.put("category", "daily");
        params.put("pos", String.valueOf(0));
        params.put("access_key", BiliAccount.getInstance(activity).getAccessKey());
        // The upload result arrives in uploadCallback, which is the only place the flow continues.
        FollowingNetApi.loadUploadFollowingImages(uploadFile, "file_up", params, uploadCallback);
    }

    /**
     * Upload failures end here in silence; only the later bind step reports errors to the user.
     */
    private ApiCallback<FollowingUploadImageResponse> uploadCallback = new ApiCallback<FollowingUploadImageResponse>() {
        @Override
        public void onDataSuccess(@Nullable FollowingUploadImageResponse response) {
            // A null response or a null poi stops the flow without feedback.
            if (response != null && poi != null) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("poi", poi.poi);
                params.put("type", poi.type);
                params.put("uid", BiliAccount.getInstance(activity).getMid());
                // picture is sent as a JSON object built from the upload response, not as a plain
                // URL string.
                params.put("picture", buildImageJson(response));
                params.put("pic_type", 1);
                FollowingNetApi.bindLocationCover2(params, saveCallback);
            }
        }

        @Override
        public void onError(Throwable t) {
        }
    };

    private ApiCallback saveCallback = new ApiCallback<List<Void>>() {
        @Override
        public void onDataSuccess(@Nullable List<Void> result) {
            // The success toast is shown whatever the result list holds.
            ToastHelper.showShort(activity, activity.getString(AppResources8.string.file_upload_success));
        }

        @Override
        public void onError(Throwable t) {
            // Only API errors that carry a non-empty message are shown; network and other failures
            // stay silent.
            if (t instanceof BiliApiException && !TextUtils.isEmpty(t.getMessage())) {
                ToastHelper.showLong(activity, t.getMessage());
            }
        }
    };

    /**
     * A JSONException is reported and the object built so far is still returned, so callers always
     * get a non-null, possibly partial, object.
     */
    private JSONObject buildImageJson(FollowingUploadImageResponse response) {
        JSONObject uploadJson = new JSONObject();
        try {
            uploadJson.put("image_url", response.imageUrl);
            uploadJson.put("image_width", response.imageWidth);
            uploadJson.put("image_height", response.imageHeight);
            uploadJson.put("pos", response.pos);
            uploadJson.put("imageSize", response.imageSize);
        } catch (JSONException e) {
            ErrorReporter2.report(e);
        }
        return uploadJson;
    }
}
