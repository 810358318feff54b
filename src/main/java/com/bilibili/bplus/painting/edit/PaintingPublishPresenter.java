/*
 * Drives the publishing of a painting post. validateAndUpload checks the network, the image list
 * and the mobile-data tip. uploadImages compresses each BaseMedia on the io scheduler, and
 * UploadSubscriber uploads each file on the main thread, placing each response by the pos the
 * server returns. Once every upload has succeeded, publish sends the images with the post fields.
 * UploadProgressDialog shows progress and calls back through onCancel, onConfirm and onComplete.
 * isPublishing, uploadState, uploadDialog, uploadId and docId are shared across these steps.
 */
package com.bilibili.bplus.painting.edit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import app.player.ApiCall;
import app.player.AppEnvironment;
import app.player.CacheFile;
import app.player.CompressResult;
import app.player.ErrorReporter2;
import app.player.ImageCompressor;
import app.player.ImageCompressor2;
import app.player.NetworkMonitor2;
import app.player.NetworkUtils2;
import app.player.PaintingReporter;
import app.player.PaintingRouter;
import app.player.R2;
import app.player.SchedulerProvider;
import app.player.ToastHelper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliApiException;
import com.bilibili.base.AppHolder;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.bplus.painting.api.PaintingApi;
import com.bilibili.bplus.painting.api.entity.PaintingConstants;
import com.bilibili.bplus.painting.api.entity.PaintingGrantSetting;
import com.bilibili.bplus.painting.api.entity.PaintingPublish;
import com.bilibili.bplus.painting.api.entity.PaintingPublishImg;
import com.bilibili.bplus.painting.api.entity.PaintingPublishResponse;
import com.bilibili.bplus.painting.api.entity.PaintingUploadImageResponse;
import com.bilibili.bplus.painting.api.entity.PublishExtension;
import com.bilibili.bplus.painting.utils.FileUtils;
import com.bilibili.bplus.painting.widget.dialog.ProgressDialog2;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.router.Router;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

import tv.danmaku.android.log.BLog;

public class PaintingPublishPresenter implements PaintingPublishContract.PublishView, ProgressDialog2.ProgressDialogListener {
    // upload states
    private static final int UPLOAD_CLOSED = 0;
    private static final int UPLOAD_START = 0;
    private static final int UPLOAD_SUCCESS = 1;
    /**
     * Set by an upload or publish error; onCancel and onComplete then only dismiss the dialog.
     */
    private static final int UPLOAD_SHOW_FAILURE = 2;

    /**
     * Replaced by a fresh UploadProgressDialog at each uploadImages run after the old one is
     * dismissed; callers still null-check it.
     */
    PaintingPublishContract.UploadView uploadDialog;
    /**
     * True from UploadSubscriber.onStart until an error, a cancel, a publish result or onComplete.
     * It blocks a second concurrent uploadImages run, and clearing it stops the media stream and
     * further uploads.
     */
    boolean isPublishing;
    boolean useNewUploader = false;
    boolean watermark = false;
    Context context;
    /**
     * Holds one of the UPLOAD_ constants; onCancel and onComplete read it to choose between
     * dismissing and navigating.
     */
    int uploadState;
    private List<BaseMedia> medias;
    PaintingPublish publish;
    /**
     * Set to -1 before a direct upload and filled from the publish response; onComplete navigates
     * only when it is not -1.
     */
    private long docId;
    private List<String> topics;
    /**
     * Kept so onCancel can cancel the in-flight publish request; publish's onError checks
     * isCanceled on it to tell a user cancel from a real failure.
     */
    private ApiCall publishCall;
    /**
     * Analytics session id. Empty means no session is tracked, and handleError reports a failure
     * only while it is non-empty.
     */
    private String uploadId = "";

    /**
     * Builds an initial dialog so uploadDialog is non-null before any upload, with this presenter
     * as its listener.
     */
    public PaintingPublishPresenter(Context context) {
        this.context = context;
        uploadDialog = new UploadProgressDialog(this.context, this);
        this.uploadState = UPLOAD_CLOSED;
    }

    @Override
    public void onStart() {
    }


    @Override
    public void onStop() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void setUseNewUploader(boolean useNewUploader) {
        this.useNewUploader = useNewUploader;
    }

    @Override
    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }

    @Override
    public void checkAuthority() {
        //验证发布权限
        AccountInfo user = BiliAccount.getInstance(context).getAccountInfo2();
        // With no logged-in account no check is made. Success is ignored, and a failure goes
        // through handleError, which may open the bind-phone, level or authority dialog.
        if (user != null) {
            PaintingApi.checkUserPermission2(user.getMid(), new ApiCallback<Void>() {
                @Override
                public void onSuccess(@Nullable Void aVoid) {

                }

                @Override
                public void onFailure(Throwable t) {
                    handleError(t);

                }
            });

        }
    }

    /**
     * Turns a BiliApiException code into a user-facing reaction and returns whether one was shown.
     * Other throwables and unknown codes return false, so callers show their own message. For
     * example, a code equal to errorCodeLevel opens the level dialog with the server message, or
     * with publish_level_tip when that message is empty.
     */
    private boolean handleError(Throwable t) {
        boolean handled = false;
        if (t != null) {
            if (t instanceof BiliApiException) {
                int code = ((BiliApiException) t).mCode;
                String msg = t.getMessage();
                if (code == PaintingConstants.errorCodeMessage) {
                    if (!TextUtils.isEmpty(msg)) {
                        uploadDialog.onResultMessage(msg);
                    }
                    handled = true;
                } else if (code == PaintingConstants.errorCodeBindPhone) {//绑定手机
                    // Passes 61001 as errorCode; showAuthorityDialog substitutes
                    // publish_bind_phone_tip when msg is empty.
                    showAuthorityDialog(61001, msg);
                    handled = true;
                } else if (code == PaintingConstants.errorCodeLevel) {//答答卡等级不够
                    showLevelDialog(msg);
                    handled = true;
                } else if (code == PaintingConstants.errorCodeAuthority) {
                    // Routes to the same authority dialog with code 61002; a null message is sent
                    // as an empty string.
                    Router.getGlobal().withContext(context).withExtra("errorCode", 61002)
                            .withExtra("errorMsg", msg == null ? "" : msg)
                            .getInstance("action://main/authority-dialog");
                    handled = true;
                } else {
                    handled = false;
                }
                //上传失败
                if (!TextUtils.isEmpty(uploadId)) {
                    // Any API error while a session id is set also logs the failure with the
                    // message as error_id, and onPublishFailed clears uploadId.
                    onPublishFailed("{error_id:" + ((msg == null) ? "" : msg) + "}");
                }

            } else {
                if (t instanceof SocketTimeoutException) {

                }
                handled = false;
            }
        }
        return handled;
    }


    @Override
    public void startPublish(List<BaseMedia> medias, PaintingPublish publish) {
        this.medias = medias;
        this.publish = publish;
        // A missing grant setting is replaced with a default one, so publish can always serialise
        // it.
        if (this.publish.setting == null) {
            this.publish.setting = new PaintingGrantSetting();
        }
        validateAndUpload();
    }

    @Override
    public void loadTopics(int category) {
        // Failures are ignored, so topics keeps its previous value, which stays null until a load
        // succeeds.
        PaintingApi.fetchActivityTagList(category, new ApiCallback<List<String>>() {
            @Override
            public void onFailure(Throwable throwable) {

            }

            @Override
            public void onSuccess(@Nullable List<String> list) {
                topics = list;
            }
        });
    }

    @Override
    public List<String> getTopics() {
        return topics;
    }

    /**
     * Checks run in order: no active or connecting network, then a null or empty media list, each
     * reported as a toast through the dialog. Otherwise, on mobile data without free data, the tip
     * dialog asks first. In every other case the upload starts at once, with docId reset to -1.
     */
    private void validateAndUpload() {
        final NetworkInfo info = NetworkUtils2.getActiveNetworkInfo(AppHolder.getApplication());
        if (info == null || !info.isConnectedOrConnecting()) {
            if (uploadDialog != null) {
                uploadDialog.onResultCode(R2.StringRes2.painting_hint_network_unavailable);
            }

        } else if (medias == null || medias.size() == 0) {
            if (uploadDialog != null) {
                uploadDialog.onResultCode(R2.StringRes2.painting_publish_need_image);
            }
        } else {
            // shouldShowUploadTip returns true when free data is available, so the tip appears
            // only on mobile data without it.
            if (NetworkMonitor2.getInstance().isMobile() && !shouldShowUploadTip()) {
                showUploadTipDialog();
            } else {
                docId = -1;
                uploadImages(medias);
            }

        }
    }

    private boolean shouldShowUploadTip() {

        return PaintingRouter.isFreeDataAvailable();
    }

    /**
     * The cancel button clears uploadId and closes the dialog; the continue button closes it and
     * calls uploadImages with the stored medias.
     */
    private void showUploadTipDialog() {
        new AlertDialog.Builder(context)
                .c(R2.LayoutRes2.dialog_painting_upload_tip)
                .b(android.R.string.cancel, (dialog, which) -> {
                    uploadId = "";

                    dialog.dismiss();
                })
                .a(R2.StringRes2.painting_tip_continue, (dialog, which) -> {
                    dialog.dismiss();
                    uploadImages(medias);
                }).c();
    }

    private void showAuthorityDialog(int code, String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = context.getString(R2.StringRes2.publish_bind_phone_tip);
        }
        Router.getGlobal().withContext(context).withExtra("errorCode", code)
                .withExtra("errorMsg", msg == null ? "" : msg)
                .getInstance("action://main/authority-dialog");
    }
    /**
     * Uses the server message when present, else publish_level_tip. The answer button opens the
     * answer page through PaintingRouter, and the cancel listener adds nothing of its own.
     */
    private void showLevelDialog(String msg) {
        new AlertDialog.Builder(context)
                .b(TextUtils.isEmpty(msg) ? context.getString(R2.StringRes2.publish_level_tip) : msg)
                .a(R2.StringRes2.publish_goto_answer, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PaintingRouter.openGoToAnswer(context,-1);
                    }
                })
                .b(R2.StringRes2.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .c();
    }

    /**
     * Does nothing while a run is active. Otherwise it starts a tracked session and allocates
     * response and size arrays indexed by media order. It then swaps in a new dialog and
     * compresses on the io scheduler, delivering the results to UploadSubscriber on the main
     * scheduler.
     */
    private void uploadImages(List<BaseMedia> medias) {

        if (!isPublishing) {
            AccountInfo user = BiliAccount.getInstance(context).getAccountInfo2();
            if (user != null) {
                // The session id is the account mid followed by the current millis, so mid 123 at
                // time 5000 gives "1235000". With no account, uploadId keeps its old value.
                uploadId = user.getMid()+"" + System.currentTimeMillis();
                trackEvent("ywh_post_start", "{upload_id:" + uploadId + "}");
            }
            uploadState = UPLOAD_START;
            final int size = medias.size();
            final PaintingUploadImageResponse[] responses = new
                    PaintingUploadImageResponse[size];
            final float[] sizes = new float[size];
            if (uploadDialog != null) {
                uploadDialog.dismiss();
            }
            uploadDialog = new UploadProgressDialog(context, PaintingPublishPresenter.this);
            // takeUntil ends the stream once isPublishing is false, after emitting the media that
            // triggered the stop; uploadFile skips that media because isPublishing is false.
            Observable.from(medias)
                    .takeUntil(new Func1<BaseMedia, Boolean>() {
                        @Override
                        public Boolean call(BaseMedia media) {
                            return !isPublishing;
                        }
                    })
                    .map(new Func1<BaseMedia, File>() {
                        // The counter is local to this run's mapper and advances once per emitted
                        // media, so sizes[i] belongs to the i-th media.
                        int index = 0;

                        @Override
                        public File call(BaseMedia media) {
                            File file = null;
                            if (useNewUploader) {
                                CompressResult result = null;
                                try {
                                    result = ImageCompressor2.getInstance().compressImage(context, new File(media.getPath()));
                                    BLog.e("" + result.getFile().getAbsolutePath());
                                } catch (IOException e) {
                                    ErrorReporter2.report(e);
                                }

                                // A failed compression records size 0 and returns a null file,
                                // which makes uploadFile fail the upload.
                                if (index < responses.length) {
                                    if (result == null || result.getFile() == null) {
                                        sizes[index++] = 0;
                                    } else {
                                        // Converts the size to KB rounded to two decimals: 1000
                                        // bytes gives 1000/1024 = 0.9766, times 100 rounds to 98,
                                        // so the result is 0.98.
                                        sizes[index++] = Math.round(result.getSize() / 1024f * 100) / 100f;
                                        file = result.getFile();
                                    }
                                }
                            } else {
                                // The older path compresses into a cache file and takes its size
                                // from that file's length on disk.
                                CacheFile cache = null;
                                try {
                                    cache = ImageCompressor.compressToCache(context, new File(media.getPath()));
                                } catch (IOException e) {
                                    ErrorReporter2.report(e);
                                }
                                if (index < responses.length) {
                                    if (cache == null || cache.getFile() == null) {
                                        sizes[index++] = 0;
                                    } else {
                                        sizes[index++] = Math.round(cache.getFile().length() / 1024f * 100) / 100f;
                                        file = cache.getFile();
                                    }
                                }
                            }


                            return file;
                        }

                    })
                    .subscribeOn(SchedulerProvider.ioScheduler())
                    .observeOn(SchedulerProvider.mainScheduler())
                    .subscribe(
                            new UploadSubscriber(this, size, responses, sizes));
        }
    }

    /**
     * Counts the successful uploads of one run and publishes once all size images are back.
     * onCompleted is called by the stream and also after each successful upload, so the publish
     * check runs after every success.
     */
    class UploadSubscriber extends Subscriber {
        final PaintingPublishPresenter presenter;
        final int size;
        final PaintingUploadImageResponse[] responses;
        final float[] sizes;
        int uploadedCount = 0;
        int position = 0;
        /**
         * Lets the anonymous upload callbacks reach this subscriber, because `this` inside them is
         * the callback.
         */
        Subscriber selfSubscriber = this;

        UploadSubscriber(PaintingPublishPresenter presenter, int size, PaintingUploadImageResponse[] responses, float[] sizes) {
            this.presenter = presenter;
            this.size = size;
            this.responses = responses;
            this.sizes = sizes;
        }

        @Override
        public void onNext(Object file) {
            uploadFile((File) file);
        }

        @Override
        public void onStart() {
            super.onStart();
            uploadedCount = 0;
            position = 0;
            presenter.uploadDialog.startNextAnimation();
            isPublishing = true;
        }

        @Override
        public void onCompleted() {
            // Ignored once the run has failed or been cancelled.
            if (!isPublishing) return;
            if (presenter.uploadDialog != null) {
                // Progress stays below 1 until publish succeeds: 3 of 3 images gives 3/3.2 =
                // 0.9375, and publish's onSuccess sets it to 1.
                presenter.uploadDialog.setProgress((float) uploadedCount * 1f / (float) (size + 0.2f));
            }
            // While uploads are still pending the count is short and nothing happens; the last
            // successful upload callback arrives here with uploadedCount equal to size.
            if (uploadedCount == size) {
                // responses is ordered by server pos, not by arrival order, so pictures follows
                // the media order.
                presenter.publish.pictures = Arrays.asList(responses);
                presenter.publish(presenter.publish);

            }
        }

        @Override
        public void onError(Throwable e) {
            // Marks the run as failed. With isPublishing false, the stream and later uploads stop,
            // and onCancel will dismiss the failure dialog.
            isPublishing = false;
            if (presenter.uploadDialog != null) {
                presenter.uploadDialog.showFailure();

            }
            uploadState = UPLOAD_SHOW_FAILURE;
        }

        /**
         * Sends one file with its biz category, position, watermark flag and user name. A null
         * file, a missing file or a stopped run sends nothing, and while still publishing that
         * counts as a run failure.
         */
        public void uploadFile(File file) {
            if (file != null && isPublishing && file.exists()) {
                Map<String, String> params = new HashMap<>();
                String category = "daily";
                if (presenter.publish != null) {
                    // biz 1 maps to draw and 2 to cos; 3, any other value or a null publish keeps
                    // daily.
                    if (presenter.publish.biz == 3) {
                        category = "daily";
                    } else if (presenter.publish.biz == 1) {
                        category = "draw";
                    } else if (presenter.publish.biz == 2) {
                        category = "cos";
                    }
                }
                params.put("category", category);
                params.put("pos", String.valueOf(position));
                params.put("watermark", String.valueOf(presenter.watermark ? 1 : 0));
                params.put("username", BiliAccount.getInstance(presenter.context).getAccountInfo2() != null
                        ? BiliAccount.getInstance(presenter.context).getAccountInfo2().getUserName() : "");
                PaintingApi.uploadPaintingImage(file, "file_up", params, new ApiCallback<PaintingUploadImageResponse>() {
                    @Override
                    public void onSuccess(@Nullable PaintingUploadImageResponse paintingUploadImageResponse) {
                        // The server echoes pos, which indexes both responses and sizes; a pos
                        // outside the array fails the whole run.
                        if (responses.length > paintingUploadImageResponse.pos) {
                            responses[paintingUploadImageResponse.pos] = paintingUploadImageResponse;
                            responses[paintingUploadImageResponse.pos].imageSize = sizes[paintingUploadImageResponse.pos];
                            uploadedCount++;
                            onCompleted();
                        } else {
                            selfSubscriber.onError(new Throwable(presenter.context.getString(R2.StringRes2.painting_upload_error)));
                            onPublishFailed("");
                        }
                        // Removes the compressed file after the response. The new uploader's files
                        // go through deleteFileIn together with the image cache directory.
                        if (!presenter.useNewUploader) {
                            FileUtils.deleteFile(file);
                        } else {
                            FileUtils.deleteFileIn(FileUtils.getImageCacheDir(presenter.context), file);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Only a non-empty message is toasted and logged as the failure; the run
                        // fails either way.
                        if (t != null) {
                            String msg = t.getMessage();
                            if (!TextUtils.isEmpty(msg)) {
                                ToastHelper.showShort(presenter.context, msg);
                                onPublishFailed(msg);
                            }
                        }
                        selfSubscriber.onError(t);
                        if (!presenter.useNewUploader) {
                            FileUtils.deleteFile(file);
                        } else {
                            FileUtils.deleteFileIn(FileUtils.getImageCacheDir(presenter.context), file);
                        }
                    }
                });
                // Advances after each request is sent, so pos values go 0, 1, 2 in media order.
                position++;
            } else if (isPublishing) {
                selfSubscriber.onError(new Throwable(presenter.context.getString(R2.StringRes2.painting_upload_error)));
                onPublishFailed("");
            }
        }
    }


    /**
     * Builds the image list from the slotted responses, skipping null slots. It sends the post
     * with tags, images, the grant setting and a default PublishExtension, all serialised to JSON
     * with fastjson. The callbacks set uploadState and clear isPublishing, and success stores
     * docId for onComplete.
     */
    private void publish(PaintingPublish publish) {
        List<PaintingPublishImg> imgs = new ArrayList<>();
        for (PaintingUploadImageResponse r : publish.pictures) {
            if (r != null) {
                PaintingPublishImg img = new PaintingPublishImg();
                img.imageHeight = r.imageHeight;
                img.imagewidth = r.imagewidth;
                img.imageUrl = r.imageUrl;
                img.imageSize = r.imageSize;
                imgs.add(img);
            }
        }
        // biz 3 always publishes under category 3, whatever category was set.
        if (publish.biz == 3) {
            publish.category = 3;
        }
        publishCall = PaintingApi.publishPainting2(publish.biz, publish.category, publish.type,
                publish.title, JSONArray.toJSONString(publish.tags), JSONArray.toJSONString(imgs),
                publish.description, JSONArray.toJSONString(publish.setting)
                , publish.jumpFrom, JSONObject.toJSONString(new PublishExtension()), new ApiCallback<PaintingPublishResponse>() {
                    @Override
                    public void onError(@Nullable retrofit2.b<GeneralResponse<PaintingPublishResponse>> call, Throwable t) {
                        // A cancelled call comes from onCancel; it is logged as a generic failure
                        // and the state returns to closed with no message. Other errors mark a
                        // failure and, unless handleError reacted, toast the error text or
                        // upload_failure.
                        isPublishing = false;
                        if (!publishCall.isCanceled()) {
                            uploadState = UPLOAD_SHOW_FAILURE;
                            if (!handleUploadError(t)) {
                                String errMsg;
                                if (t != null && t.getMessage() != null) {
                                    errMsg = t.getMessage();
                                } else {
                                    errMsg = context.getString(R2.StringRes2.upload_failure);
                                }
                                onPublishFailed(errMsg);
                                uploadDialog.onResultMessage(errMsg);
                            }
                        } else {
                            onPublishFailed(context.getString(R2.StringRes2.upload_failure));
                            uploadState = UPLOAD_CLOSED;
                        }
                    }

                    @Override
                    public void onSuccess(@Nullable PaintingPublishResponse paintingPublishResponse) {
                        // Returns early when the dialog is no longer showing, leaving docId and
                        // uploadId unchanged and never calling complete.
                        uploadState = UPLOAD_SUCCESS;
                        isPublishing = false;
                        if (uploadDialog == null || uploadDialog.isCancelled()) {
                            return;
                        }
                        docId = paintingPublishResponse.docId;
                        trackEvent("ywh_post_end_success", "{upload_id:" + uploadId + "}");
                        uploadId = "";
                        uploadDialog.setProgress(1);
                        uploadDialog.complete();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        uploadState = UPLOAD_SHOW_FAILURE;
                        isPublishing = false;
                        if (!handleUploadError(t)) {
                            String errMsg;
                            if (t != null && t.getMessage() != null) {
                                errMsg = t.getMessage();
                            } else {
                                errMsg = context.getString(R2.StringRes2.upload_failure);
                            }
                            onPublishFailed(errMsg);
                            uploadDialog.onResultMessage(errMsg);
                        }
                    }
                });

    }


    /**
     * Logs the failure event for the current session and clears uploadId, so later handleError
     * calls skip reporting.
     */
    private void onPublishFailed(String msg) {
        trackEvent("ywh_post_end_fail", "{upload_id:" + uploadId + ",error_id:" + msg + "}");
        uploadId = "";
    }

    private void trackEvent(String event, String params) {
        PaintingReporter.reportEventWithParams(event, "100", params, "", "", "");
    }

    /**
     * Acts only while the dialog is still showing: it shows the failure, dismisses the dialog when
     * the throwable has a message, then lets handleError react. Otherwise it returns false, so
     * callers fall back to a toast.
     */
    private boolean handleUploadError(Throwable throwable) {
        boolean isErrorHandled = false;
        if (uploadDialog != null && !uploadDialog.isCancelled()) {
            uploadDialog.showFailure();
            if (throwable != null && throwable.getMessage() != null) {
                uploadDialog.dismiss();
            }
            isErrorHandled = handleError(throwable);
        }
        return isErrorHandled;
    }

    @Override
    public void onCancel() {
        // While a run is active, this cancels the publish request, closes the dialog and clears
        // isPublishing so the media stream and pending uploads stop. After a failure it only
        // closes the dialog.
        if (isPublishing) {
            if (publishCall != null) {
                publishCall.cancel();
            }
            if (uploadDialog != null) {
                uploadDialog.dismiss();
            }
            uploadState = UPLOAD_CLOSED;
            isPublishing = false;
        } else {
            if (uploadState == UPLOAD_SHOW_FAILURE) {
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onConfirm() {
        // The continue action retries from the beginning, so network and images are checked again.
        validateAndUpload();
    }

    @Override
    public void onComplete() {
        isPublishing = false;
        // Navigates only after a successful publish with a known docId; after a failure it just
        // closes the dialog.
        if (uploadState == UPLOAD_SUCCESS) {
            if (docId != -1) {
                navigateToResult(docId);
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
            }
        } else if (uploadState == UPLOAD_SHOW_FAILURE) {
            if (uploadDialog != null) {
                uploadDialog.dismiss();
            }
        }

    }

    /**
     * On the live channel it toasts, finishes the host activity when context is one, and opens the
     * painting detail in a new task. Otherwise, on API 17+ and with a live activity, it launches
     * an explicit home activity in another app package, passing the document id, first image,
     * description and a refresh flag.
     */
    private void navigateToResult(long docId) {
        if (AppEnvironment.isLiveChannel()) {
            ToastHelper.showShort(context, R2.StringRes2.painting_publish_success);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
            PaintingRouter.openPaintingDetailForResult(context, Intent.FLAG_ACTIVITY_NEW_TASK, docId, false, 12);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context instanceof Activity && !((Activity) context).isDestroyed()) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.bilibili.bilibililive", "com.bilibili.bilibililive.home.HomeActivity");
            intent.putExtra("home_select_page", 0);
            intent.putExtra("id", String.valueOf(docId));
            // medias is non-empty here, because validateAndUpload refuses an empty list before any
            // upload starts.
            intent.putExtra("thumb", medias.get(0).getPath());
            intent.putExtra("desc", publish.description);
            intent.putExtra("refresh", true);
            context.startActivity(intent);
        }
    }
}
