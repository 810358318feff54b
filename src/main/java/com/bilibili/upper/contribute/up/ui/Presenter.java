/*
 * Builds manuscript submit and edit requests from the edit fragment's view data, then either sends
 * them through ArchiveApiService or hands them back through Callback.onAddReady, depending on the
 * UploadStatus passed in. It also uploads or extracts cover images, checks form and upload state
 * before submission with alert dialogs, and turns editor and capture usage records into the
 * comma-joined FileEditorInfo fields. The activity field is shared state: every network and cover
 * callback checks it, and release() sets it to null so those callbacks stop reporting. Results
 * return asynchronously through Callback, and the cover steps post them on the UI thread.
 */
package com.bilibili.upper.contribute.up.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import app.player.BitmapUtils7;
import app.player.ErrorReporter2;
import app.player.ResourceIds9;
import app.player.UploadFragment;

import bolts.Task;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.studio.codec.BestFeatureImage;
import com.bilibili.studio.videoeditor.bean.EditUseInfo;
import com.bilibili.studio.videoeditor.capture.data.CaptureUsageInfo;
import com.bilibili.studio.videoeditor.editor.editdata.EditDataConverter;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.help.mux.Muxer2;
import com.bilibili.upper.contribute.picker.util.MediaFileUtils;
import com.bilibili.upper.contribute.up.api.ArchiveApiService;
import com.bilibili.upper.contribute.up.entity.EditDesc;
import com.bilibili.upper.contribute.up.entity.EditFullRequest;
import com.bilibili.upper.contribute.up.entity.FileEditorInfo;
import com.bilibili.upper.contribute.up.entity.QueryArchiveResponse;
import com.bilibili.upper.contribute.up.entity.RequestAdd;
import com.bilibili.upper.contribute.up.entity.ResultAdd;
import com.bilibili.upper.contribute.up.entity.ResultUploadCover;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Presenter {
    /**
     * Set by the constructor and cleared by release(); the isCancel overrides and the cover
     * callbacks all read it, so a null value marks the presenter as released.
     */
    Activity activity;
    /**
     * Holds the running frame extractor from extractCover until its success or failure callback
     * clears it, or until release().
     */
    BestFeatureImage featureImage;

    public Presenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Copies the fragment's current view data into an EditFullRequest, then sends it, or returns
     * it for later sending if the upload is still running. The video list is rebuilt so that only
     * the entry for the local file gets the new cid and server filename.
     */
    public void editManuscript(@Nullable String editorProjectPath, @NonNull ManuscriptEditFragment fragment, @NonNull Presenter.Callback<String> callback, UploadStatus uploadStatus) {
        ManuscriptEditFragment.ViewData viewData = fragment.getViewData();

        EditFullRequest editor = new EditFullRequest();
        editor.aid = viewData.aid;
        editor.tid = viewData.currentTypeId;
        editor.title = viewData.title;
        editor.cover = viewData.coverUrl;
        editor.mission_id = viewData.mission_id;
        editor.dynamic = viewData.dynamic;
        editor.biz_from = viewData.bizFrom;

        // Joins tags with commas and drops the trailing one, e.g. ["a","b"] gives "a,b".
        if (viewData.tagList != null) {
            StringBuilder sb = new StringBuilder();
            for (String tag : viewData.tagList) {
                sb.append(tag).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            editor.tag = sb.toString();
        }

        editor.copyright = viewData.copyrightChoosed;
        editor.no_reprint = viewData.copyrightNoReprint ? 1 : 0;

        editor.source = viewData.copyrightZhuanzaiFrom;
        editor.desc = viewData.des;
        // lotteryCfg is a JSON string, and only its integer "lottery_id" is used; if parsing
        // fails, the error is reported and lottery_id keeps its default.
        if (!TextUtils.isEmpty(viewData.lotteryCfg)) {
            try {
                JSONObject lotteryObj = new JSONObject(viewData.lotteryCfg);
                editor.lottery_id = lotteryObj.getInt("lottery_id");
            } catch (JSONException e) {
                ErrorReporter2.report(e);
            }
        }

        if (viewData.videos != null) {
            List<ManuscriptEditFragment.Video> listEditVideo = new ArrayList<>();
            for (ManuscriptEditFragment.Video v : viewData.videos) {
                // Only the video whose filename equals localFilePath is the one being uploaded
                // now; other entries keep their cid and filename.
                if (v.filename != null &&
                        v.filename.equals(viewData.localFilePath)) {
                    // editorProjectPath is parsed as the numeric cid; a non-numeric value is
                    // reported and the cid stays unchanged.
                    if (!TextUtils.isEmpty(editorProjectPath))
                        try {
                            v.cid = Long.valueOf(editorProjectPath);
                        } catch (NumberFormatException e) {
                            ErrorReporter2.report(e);
                        }
                    // The local path is swapped for the server path only after the upload has
                    // succeeded; in any other state the local filename is sent.
                    if(uploadStatus == UploadStatus.success)
                    v.filename = viewData.serverFilePath;
                }
                // Each video is copied into a new object with null title and filename replaced by
                // "", so the request never carries null for those two fields.
                ManuscriptEditFragment.Video toChange = new ManuscriptEditFragment.Video();
                toChange.title = v.title == null ? "" : v.title;
                toChange.filename = v.filename == null ? "" : v.filename;
                toChange.editor = v.editor;
                toChange.cid = v.cid;
                listEditVideo.add(toChange);
            }
            editor.videos = listEditVideo;
        }
        editor.desc_format_id = viewData.desc_format_id;
        editor.open_elec = viewData.openElec ? 1L : 0L;
        // timeSelect is in milliseconds and dtime in seconds, so 5000 becomes 5; 0 (no schedule)
        // stays 0.
        editor.dtime = viewData.timeSelect / 1000;

        editor.follow_mids = viewData.follow_mids;

        // success sends at once, upload defers through onAddReady so the caller can send once the
        // file is done, and every other status sends at once as well.
        if (uploadStatus == UploadStatus.success)
            sendEdit(editor, callback);
        else if (uploadStatus == UploadStatus.upload)
            callback.onAddReady(editor);
        else
            sendEdit(editor, callback);
    }

    /**
     * Serialises the request with fastjson and posts it as a UTF-8 JSON body, authorised by the
     * current account's access key.
     */
    public void sendEdit(@NonNull EditFullRequest editor, @NonNull Callback<String> callback) {
        String s = JSON.toJSONString(editor);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), s);
        ServiceFactory.create(ArchiveApiService.class)
                .editArchive(BiliAccount.getInstance(activity.getApplicationContext()).getAccessKey(), body)
                .enqueue(new OkRetroGeneralCallback<GeneralResponse<String>>() {
                    // Once release() has cleared activity, the request reports itself as
                    // cancelled.
                    @Override
                    public boolean isCancel() {
                        return activity == null;
                    }

                    @Override
                    public void onError(Throwable t) {
                        callback.onFailure("稿件编辑失败：" + t.getMessage());
                    }

                    @Override
                    public void onSuccess(GeneralResponse<String> data) {
                        // Only response code 0 counts as success; otherwise the server message, or
                        // null if there was no response, is passed on.
                        if (data == null || data.code != 0) {
                            callback.onFailure(data != null ? data.message : null);
                        } else {
                            callback.onSuccess("稿件编辑成功");
                        }
                    }
                });
    }

    /**
     * Builds a RequestAdd for a new manuscript from the fragment's view data plus the activity's
     * editor data, always with exactly one video built from the uploaded file.
     */
    public void addManuscript(@Nullable String enableRelation, @Nullable String editorProjectPath, ManuscriptUpActivity.ViewData anotherData, @NonNull ManuscriptEditFragment fragment, @NonNull Callback<ResultAdd> callback, UploadStatus uploadStatus) {
        ManuscriptEditFragment.ViewData viewData = fragment.getViewData();
        RequestAdd add = new RequestAdd();
        add.copyright = viewData.copyrightChoosed;
        add.no_reprint = viewData.copyrightNoReprint ? 1 : 0;
        add.source = viewData.copyrightZhuanzaiFrom;
        add.cover = viewData.coverUrl;
        add.title = viewData.title;
        add.tid = viewData.currentTypeId;
        add.watermark = viewData.waterMark;
        add.mission_id = viewData.mission_id;
        add.dynamic = viewData.dynamic;
        add.biz_from = viewData.bizFrom;
        // relation_from is set only when a non-empty value is given, so otherwise it keeps its
        // default.
        if (!TextUtils.isEmpty(enableRelation))
            add.relation_from = enableRelation;

        add.poi_object = viewData.poi_object;
        add.poi_title = viewData.poi_title;
        add.follow_mids = viewData.follow_mids;

        // The vote block is attached only for a positive voteId; otherwise add.vote keeps its
        // default and voteCfg is not copied.
        if (viewData.voteId > 0) {
            add.vote = new RequestAdd.VoteBean();
            add.vote.vote_id = viewData.voteId;
            add.vote.vote_title = viewData.voteTitle;
            add.voteCfg = viewData.voteCfg;
            add.vote.top_for_reply = viewData.topVote ? 1 : 0;
        }
        // vote_top_for_reply, vote_id, vote_title

        if (!TextUtils.isEmpty(viewData.lotteryCfg)) {
            try {
                JSONObject lotteryObj = new JSONObject(viewData.lotteryCfg);
                add.lottery_id = lotteryObj.getInt("lottery_id");
            } catch (JSONException e) {
                ErrorReporter2.report(e);
            }
        }

        if (viewData.tagList != null) {
            StringBuilder sb = new StringBuilder();
            for (String tag : viewData.tagList) {
                sb.append(tag).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            add.tag = sb.toString();
        }

        add.desc = viewData.des;
        add.desc_format_id = viewData.desc_format_id;
        add.open_elec = viewData.openElec ? 1 : 0;
        add.dtime = viewData.timeSelect / 1000;

        // a single video is submitted per manuscript
        List<ManuscriptEditFragment.Video> listEditVideo = new ArrayList<>();
        // The video takes the manuscript title and the server-side file path, so it only points at
        // the uploaded file once serverFilePath has been filled in.
        ManuscriptEditFragment.Video v = new ManuscriptEditFragment.Video();
        v.title = viewData.title;
        v.filename = viewData.serverFilePath;
        if (!TextUtils.isEmpty(editorProjectPath))
            try {
                // editorProjectPath is parsed here as an int; any parse failure is reported and
                // the cid keeps its default.
                v.cid = Integer.valueOf(editorProjectPath);
            } catch (NumberFormatException e) {
                ErrorReporter2.report(e);
            }
        // Editor data from the activity takes precedence; the first existing video's editor is the
        // fallback, and with neither the field keeps its default.
        if (anotherData.editor != null) {
            v.editor = anotherData.editor;
        } else if (viewData.videos != null && viewData.videos.size() > 0) {
            v.editor = viewData.videos.get(0).editor;
        }
        listEditVideo.add(v);
        add.videos = listEditVideo;
        // Statuses other than success and upload neither send the request nor call the callback.
        if (uploadStatus == UploadStatus.success)
            sendAdd(add, callback);
        else if (uploadStatus == UploadStatus.upload)
            callback.onAddReady(add);
    }

    /**
     * Posts the add request as UTF-8 JSON with the account access key and reports the returned
     * ResultAdd.
     */
    public void sendAdd(@NonNull RequestAdd add, @NonNull Callback<ResultAdd> callback) {
        String s = JSON.toJSONString(add);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), s);
        ServiceFactory.create(ArchiveApiService.class)
                .add(BiliAccount.getInstance(activity.getApplicationContext()).getAccessKey(), body)
                .enqueue(new OkRetroGeneralCallback<GeneralResponse<ResultAdd>>() {
                    @Override
                    public boolean isCancel() {
                        return activity == null;
                    }

                    @Override
                    public void onError(Throwable t) {
                        callback.onFailure("稿件提交失败：" + t.getMessage());
                    }

                    @Override
                    public void onSuccess(GeneralResponse<ResultAdd> data) {
                        // A response counts as success only when it carries data with an aid above
                        // 0; an aid of 0 is treated as a failure and passes on the server message.
                        if (data == null || data.data == null || data.data.aid <= 0) {
                            callback.onFailure(data != null ? data.message : null);
                        } else
                            callback.onSuccess(data.data);
                    }
                });
    }

    /**
     * Asks the archive service about the given backup id and passes the response through; a null
     * payload is turned into a failure.
     */
    public void queryArchive2(long backup, @NonNull Callback<QueryArchiveResponse> callback) {
        ServiceFactory.create(ArchiveApiService.class)
                .queryArchive(BiliAccount.getInstance(activity.getApplicationContext()).getAccessKey(), backup)
                .enqueue(new ApiCallback<QueryArchiveResponse>() {
                    @Override
                    public boolean isCancel() {
                        return activity == null;
                    }

                    @Override
                    public void onError(Throwable t) {
                        callback.onFailure(t.getMessage());
                    }

                    @Override
                    public void onDataSuccess(@Nullable QueryArchiveResponse data) {
                        if (data != null) {
                            callback.onSuccess(data);
                        } else {
                            callback.onFailure("data is null");
                        }
                    }
                });
    }

    /**
     * Fetches the EditDesc for an archive id and type; data.data is passed to onSuccess even when
     * it is null, and only a null envelope counts as a failure.
     */
    public void queryEditMaxNum(long archiveId, int type, @NonNull Callback<EditDesc> queryEditMaxNumCallback) {
        ServiceFactory
                .create(ArchiveApiService.class)
                .requestEditMaxNum(BiliAccount.getInstance(activity.getApplicationContext()).getAccessKey(), archiveId, type)
                .enqueue(new OkRetroGeneralCallback<GeneralResponse<EditDesc>>() {
                    @Override
                    public boolean isCancel() {
                        return activity == null;
                    }

                    @Override
                    public void onError(Throwable t) {
                        queryEditMaxNumCallback.onFailure(t.getMessage());
                    }

                    @Override
                    public void onSuccess(GeneralResponse<EditDesc> data) {
                        if (data != null) {
                            queryEditMaxNumCallback.onSuccess(data.data);
                        } else {
                            queryEditMaxNumCallback.onFailure("data is null");
                        }
                    }
                });
    }

    /**
     * Uploads a cover image as a multipart "file" part and reports the URL returned by the server.
     * The access key is read first, on the calling thread, before any background step runs.
     */
    public void uploadFile(@NonNull File file, @NonNull Callback<String> callback) {
        String accessKey = BiliAccount.getInstance(activity.getApplicationContext()).getAccessKey();

        // covers above 5 MB are compressed first
        if (file.length() > 5 * 1024 * 1024) {
            // Compression runs off the main thread with the 5 MiB (5,242,880 byte) limit and
            // returns the same File object, so the following step uploads whatever the call left
            // at that path.
            Task.callInBackground(() -> {
                BitmapUtils7.compressJpegToSize(file.getPath(), 5 * 1024 * 1024L);
                return file;
            }).continueWith(task -> {
                // A compression error ends the flow with its message, and no upload is attempted.
                if (task.isFaulted()) {
                    callback.onFailure(task.getError().getMessage());
                    return null;
                }
                // The continuation runs on the UI thread executor, so the upload and the failure
                // callback are both started from the main thread.
                RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), task.getResult());
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", task.getResult().getName(), requestBody);
                uploadCover2(accessKey, body, callback);
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            // Files at or below the limit are uploaded as they are, synchronously from the
            // caller's thread.
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
            uploadCover2(accessKey, body, callback);
        }
    }

    /**
     * Sends the prepared multipart part and succeeds only when the response holds a non-null url;
     * a null payload or url gives "data is null".
     */
    private void uploadCover2(String accessKey, MultipartBody.Part body, @NonNull Callback<String> callback) {
        ServiceFactory
                .create(ArchiveApiService.class)
                .uploadCover(accessKey, body)
                .enqueue(new ApiCallback<ResultUploadCover>() {
                    @Override
                    public boolean isCancel() {
                        return activity == null;
                    }

                    @Override
                    public void onError(Throwable t) {
                        callback.onFailure(t.getMessage());
                    }

                    @Override
                    public void onDataSuccess(@Nullable ResultUploadCover data) {
                        // Either a null payload or a null url is reported as a failure.
                        if (data != null && data.url != null) {
                            callback.onSuccess(data.url);
                        } else {
                            callback.onFailure("data is null");
                        }
                    }
                });
    }

    /**
     * Uses BestFeatureImage to pick a frame from the video at path, crops portrait frames to 16:9,
     * saves the bitmap through MediaFileUtils, and posts the saved path to the callback on the UI
     * thread.
     */
    public void extractCover(String path, @NonNull Callback<String> callback) {
        // A new extractor replaces any earlier one held in featureImage each time this is called.
        featureImage = new BestFeatureImage(activity.getApplicationContext());
        featureImage.setCallback(new BestFeatureImage.BestFeatureCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // The reference is dropped as soon as a result arrives, so featureImage is
                // non-null only while an extraction is running.
                featureImage = null;
                if (activity != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    // portrait frames are cropped to a centered 16:9 area
                    if (width < height) {
                        // Keeps a full-width band with a height of width*9/16, centred vertically:
                        // for 1080x1920, newHeight = 607 and dy = (1920-607)/2 = 656.
                        int newHeight = width * 9 / 16;
                        int dy = (height - newHeight) / 2;
                        bitmap = Bitmap.createBitmap(bitmap, 0, dy, width, newHeight);
                    }

                    // activity is checked again before saving and again inside the UI task,
                    // because release() may clear it at any point between these steps.
                    if (activity != null) {
                        String coverLocalPath = MediaFileUtils.saveBitmap(activity.getApplicationContext(), path, bitmap);
                        // An empty saved path means the save failed and is reported as
                        // onFailure(null).
                        Task.call(() -> {
                            if (activity != null)
                                if (!TextUtils.isEmpty(coverLocalPath)) {
                                    callback.onSuccess(coverLocalPath);
                                } else {
                                    callback.onFailure(null);
                                }
                            return null;
                        }, Task.UI_THREAD_EXECUTOR);
                    }
                }
            }

            @Override
            public void onFailed() {
                featureImage = null;
                if (activity != null)
                    callback.onFailure(null);
            }
        });
        // Extraction starts only after the callback is set, so no result can arrive before a
        // listener is in place.
        featureImage.start(path, 10);
    }

    /**
     * Checks the form fields in a fixed order and shows a message for the first rule that fails.
     * It returns true only when every check passes, and at most one dialog is shown.
     */
    public boolean validate(ManuscriptEditFragment.ViewData data) {
        if (TextUtils.isEmpty(data.title)) {
            showMessage("请填写稿件标题");
        } else if (TextUtils.isEmpty(data.partName)) {
            showMessage("请选择分区");
        } else if (data.copyrightChoosed == 0) {
            showMessage("请填写稿件类型");
        } else if (data.tagList == null || data.tagList.size() == 0) {
            showMessage("请添加标签");
        } else if (data.copyrightChoosed == 2 && TextUtils.isEmpty(data.copyrightZhuanzaiFrom)) {
            showMessage("请填写转载来源");
        } else if (data.titleCountDone > data.titleCountAll) {
            showMessage("标题超出字数限制，请修改");
        } else if (data.desCountDone > data.desCountAll) {
            showMessage("简介超出字数限制，请修改");
        } else if (data.desCountDone > data.desCountAll) {
            showMessage("简介超出字数限制，请修改");
        } else if (data.timeSelect != 0) {
            // a scheduled time must lie more than 4 hours ahead
            Date date = new Date();
            // The minimum is now plus 4 on the calendar's hour field; a timeSelect in milliseconds
            // at or before that instant is rejected.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR) + 4);
            long minTimestamp = calendar.getTimeInMillis();
            if (data.timeSelect <= minTimestamp) {
                showMessage("定时发布时间距离当前时间需大于4小时且小于15天，请修改时间");
                return false;
            }
            // On the scheduled path, the convention agreement is checked here as well because this
            // branch returns directly.
            if (!data.agreeUpperConvention) {
                showMessage(activity.getString(ResourceIds9.Strings.upper_please_read_and_agree) + activity.getString(ResourceIds9.Strings.upper_convention));
                return false;
            }
            return true;
        } else if (!data.agreeUpperConvention) {
            showMessage(activity.getString(ResourceIds9.Strings.upper_please_read_and_agree) + activity.getString(ResourceIds9.Strings.upper_convention));
        } else {
            return true;
        }
        // Every branch that showed a message falls through to here.
        return false;
    }

    /**
     * Blocks submission while the composed video is missing, failed or still being produced, and
     * uses the given activity for the dialogs; every other status, including video_success,
     * passes.
     */
    public boolean checkVideoStatus(UploadStatus videoStatus, Activity activity) {
        if (videoStatus == UploadStatus.none) {
            showMessage("请添加视频");
            return false;
        } else if (videoStatus == UploadStatus.video_fail) {
            new AlertDialog.Builder(activity)
                    .setMessage("视频生成失败，请重试")
                    .setPositiveButton("重试", (dialog, which) -> {
                        // Retry restarts the Muxer2 instance for the given activity and then
                        // closes the dialog.
                        Muxer2.getInstance(activity).start();
                        dialog.dismiss();
                    }).setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                    .show();
            return false;
        } else if (videoStatus == UploadStatus.videoing) {
            new AlertDialog.Builder(activity)
                    .setMessage("视频生成中，请稍等")
                    .setPositiveButton("知道了", (dialog, which) -> dialog.dismiss()).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks the upload stage before submission; with a null fragment it returns true for any
     * status.
     */
    public boolean checkUploadStatus(UploadStatus status, UploadFragment fragment) {
        if (fragment != null) {
            if (status == UploadStatus.none) {
                showMessage("请添加视频");
                return false;
            } else if (status == UploadStatus.pause) {
                // The start button calls cancelTask, which toggles the fragment's pause state, so
                // a paused upload resumes from this dialog.
                showDialog("视频上传暂停中", "是否开始上传", "开始上传", (dialog, which) -> cancelTask(fragment), "取消", (dialog, which) -> dialog.dismiss());
                return false;
            } else if (status == UploadStatus.fail) {
                // Retry after a failure also goes through cancelTask, toggling the fragment's
                // pause state.
                new AlertDialog.Builder(activity)
                        .setMessage("视频上传失败，请重试")
                        .setPositiveButton("重试", (dialog, which) -> cancelTask(fragment))
                        .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                        .show();
                return false;
            } else if (status == UploadStatus.upload) {
                return true;
            }
            // Statuses not handled above, such as success, videoing or video_success, also pass.
            return true;
        }
        return true;
    }

    /**
     * Shows a titled two-button dialog on the presenter's activity, with the caller supplying both
     * button actions.
     */
    public void showDialog(String title, String msg, String okText, DialogInterface.OnClickListener okAction, String cancelText, DialogInterface.OnClickListener cancelAction) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(okText, okAction)
                .setNegativeButton(cancelText, cancelAction).show();
    }

    /**
     * Passing a null listener still closes the dialog on click, because AlertDialog buttons close
     * it by default.
     */
    public void showMessage(String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("知道了", null)
                .show();
    }

    /**
     * Same as the full overload with no edit usage and no capture usage.
     */
    public static FileEditorInfo buildFileEditorInfo(EditVideoInfo editVideoInfo) {
        return buildFileEditorInfo(null, null, editVideoInfo);
    }

    /**
     * Merges capture usage and editor usage into one FileEditorInfo, with each id list
     * de-duplicated in first-seen order and joined with commas.
     */
    public static FileEditorInfo buildFileEditorInfo(EditUseInfo editUseInfo, CaptureUsageInfo captureUsageInfo, EditVideoInfo t) {
        FileEditorInfo editorInfo = new FileEditorInfo();
        // A missing editUseInfo is replaced with an empty one so the converter and the reads below
        // always get an object.
        if (editUseInfo == null) editUseInfo = new EditUseInfo();

        // EditDataConverter.convert receives t and editUseInfo before any editUseInfo field is
        // read below.
        EditDataConverter.convert(t, editUseInfo);

        List<Integer> filters = new ArrayList<>();
        List<Integer> stickers = new ArrayList<>();
        List<Long> audios = new ArrayList<>();

        if (captureUsageInfo != null) {
            editorInfo.camera = 1;

            // camera_rotate is set to 1 if any recorded facing equals 1; the loop stops at the
            // first match.
            for (int i : captureUsageInfo.mCameraFacings) {
                if (i == 1) {
                    editorInfo.camera_rotate = 1;
                    break;
                }
            }

            // Cooperate ids are joined with non-positive ids written as -1; makeups keep their
            // values as they are.
            editorInfo.cooperates = joinLongs(distinctLongs(captureUsageInfo.videoCooperateIds), true);
            editorInfo.makeups = joinIntegers(distinctIntegers(new ArrayList<>(captureUsageInfo.mMakeupIds)), false);

            // Capture filter and sticker ids are gathered first, so in the joined strings they
            // come before any editor filter ids.
            filters.addAll(captureUsageInfo.mFilterIds);
            stickers.addAll(captureUsageInfo.mStickerIds);

            List<Boolean> mSpeeds = captureUsageInfo.mSpeeds;
            // speed becomes 1 if any capture segment recorded true.
            for (Boolean speed : mSpeeds) {
                if (speed) {
                    editorInfo.speed = 1;
                    break;
                }
            }
        }

        if (editUseInfo != null && editUseInfo.filterIds != null)
            filters.addAll(editUseInfo.filterIds);

        // Filters keep their raw values; stickers map non-positive ids to -1, e.g. [3,0,3] gives
        // "3,-1".
        editorInfo.filters = joinIntegers(distinctIntegers(filters), false);
        editorInfo.stickers = joinIntegers(distinctIntegers(stickers), true);

        if (editUseInfo != null) {
            editorInfo.audio_record = editUseInfo.useRecord ? 1 : 0;
            editorInfo.speed = editUseInfo.useSpeed ? 1 : 0;
            editorInfo.camera = editUseInfo.fromCamera ? 1 : 0;

            // The counts are copied as they are; music ids go into the shared audios list that
            // later fills bgms.
            editorInfo.picCount = editUseInfo.picCount;
            editorInfo.videoCount = editUseInfo.videoCount;
            if (editUseInfo.musicIds != null) audios.addAll(editUseInfo.musicIds);

            if (editUseInfo.stickerIds != null)
                editorInfo.videoup_stickers = joinIntegers(distinctIntegers(editUseInfo.stickerIds), true);

            if (editUseInfo.captionFontIds != null)
                editorInfo.fonts = joinIntegers(distinctIntegers(editUseInfo.captionFontIds), true);

            if (editUseInfo.captionTempIds != null)
                editorInfo.subtitles = joinIntegers(distinctIntegers(editUseInfo.captionTempIds), true);

            // Transition and theme ids are joined without removing duplicates.
            if (editUseInfo.transIds != null)
                editorInfo.trans = joinIntegers(editUseInfo.transIds, true);

            if (editUseInfo.themeIds != null)
                editorInfo.themes = joinIntegers(editUseInfo.themeIds, true);
        } else if (captureUsageInfo != null) {
            audios.addAll(captureUsageInfo.mMusicIds);
        }

        // An empty audios list leaves bgms null, because joinLongs returns null for empty input.
        editorInfo.bgms = joinLongs(distinctLongs(audios), true);
        return editorInfo;
    }

    /**
     * Removes duplicates and keeps each id's first position, using a SparseBooleanArray as the
     * seen set: [5,2,5,7] gives [5,2,7].
     */
    private static List<Integer> distinctIntegers(List<Integer> integers) {
        List<Integer> result = new ArrayList<>();
        SparseBooleanArray ids = new SparseBooleanArray();
        for (Integer id : integers) {
            if (!ids.get(id)) {
                ids.put(id, true);
                result.add(id);
            }
        }
        return result;
    }

    /**
     * Removes duplicates and keeps first-seen order by checking the result list itself, so each
     * element costs a scan of the result built so far.
     */
    private static List<Long> distinctLongs(List<Long> longs) {
        List<Long> result = new ArrayList<>();
        for (Long id : longs) {
            if (!result.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * Joins the ids with commas and no trailing separator. It returns null, not "", for null or
     * empty input, so the target field stays null.
     */
    private static String joinIntegers(@Nullable List<Integer> integers, boolean allofPositive) {
        if (integers == null || integers.size() == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < integers.size(); i++) {
            int temp = integers.get(i);
            // With allofPositive set, every value at or below 0 is written as -1: [4,0,-3] gives
            // "4,-1,-1", and without the flag the same list gives "4,0,-3".
            if (allofPositive && temp <= 0) {
                temp = -1;
            }
            if (i == integers.size() - 1) {
                builder.append(temp);
            } else {
                builder.append(temp).append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Long counterpart of joinIntegers, with the same null-on-empty result and the same -1 mapping
     * for values at or below 0.
     */
    private static String joinLongs(@Nullable List<Long> longs, boolean allofPositive) {
        if (longs == null || longs.size() == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < longs.size(); i++) {
            long temp = longs.get(i);
            if (allofPositive && temp <= 0) {
                temp = -1;
            }
            if (i == longs.size() - 1) {
                builder.append(temp);
            } else {
                builder.append(temp).append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Toggles the upload fragment's pause state; it is used both to resume a paused upload and to
     * retry a failed one, and a null fragment is ignored.
     */
    public void cancelTask(UploadFragment fragment) {
        if (null != fragment) {
            fragment.togglePause();
        }
    }

    /**
     * After this call every isCancel override returns true and the cover callbacks skip their
     * results.
     */
    public void release() {
        activity = null;
        featureImage = null;
    }

    /**
     * Result channel for every asynchronous call here; onAddReady receives a fully built request
     * that was not sent, so the caller can send it later through sendAdd or sendEdit.
     */
    public interface Callback<T> {
        void onSuccess(T data);

        void onFailure(String message);

        void onAddReady(RequestAdd add);
    }

    /**
     * editManuscript and addManuscript send on success and defer on upload; the check methods
     * prompt on none, video_fail, videoing, pause and fail.
     */
    public enum UploadStatus {
        none, videoing, video_fail, video_success, upload, pause, fail, success
    }
}
