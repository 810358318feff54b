/*
 * Publishes an image post in two phases: each selected media item is prepared and uploaded one
 * after another, then the collected picture data is sent in a single publish request. upload()
 * first rewrites each FollowingImageMedia path to an edited or cached copy. An RxJava chain on the
 * IO scheduler then converts HEIF files, optionally compresses each file, and calls uploadFile for
 * it, gathering responses in list order. Start, progress, success and failure are reported through
 * EventBus events. The uploading flag is set when the chain starts and cleared when uploads fail
 * or the publish request returns, and it makes a second upload() call return at once.
 */
package com.bilibili.bplus.following.publish.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.base.BiliContext;
import app.player.AppResources8;
import app.player.CrashReporter;
import app.player.ApiCall;
import app.player.ErrorReporter2;
import app.player.ExifImages;
import app.player.ImageFiles;
import app.player.SchedulerProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.bilibili.api.BiliApiException;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.bplus.following.publish.event.UploadProgressEvent;
import com.bilibili.bplus.following.publish.event.UploadResultEvent;
import com.bilibili.bplus.following.publish.event.UploadResultEvent.UploadResult;
import com.bilibili.bplus.following.publish.event.UploadStartEvent;
import com.bilibili.bplus.following.publish.event.UploadSuccessEvent;
import com.bilibili.bplus.following.publish.model.FollowingImageMedia;
import com.bilibili.bplus.following.publish.view.ImageEditorLauncher;
import com.bilibili.bplus.following.settings.DynamicSettings;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.FollowingContent;
import com.bilibili.bplus.followingcard.api.entity.UserProfile;
import com.bilibili.bplus.followingcard.api.entity.cardBean.OfficialVerify;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PaintingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PictureItem;
import com.bilibili.bplus.followingcard.net.entity.CheckResult;
import com.bilibili.bplus.followingcard.net.entity.GrantSetting;
import com.bilibili.bplus.followingcard.net.entity.ImagePublishResponse;
import com.bilibili.bplus.followingcard.net.entity.response.FollowingUploadImageResponse;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.image.ImageHelper;
import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ApiCallback;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * 图片发布，逻辑
 * 1.压缩图片，上传图片
 * 2.发布图文动态
 */
public class ImageUploader extends UploadTask {
    /**
     * Only affects editor images: when true, upload() saves the edited file to the gallery and
     * uploads that copy instead of the editor's own file.
     */
    private boolean compressEnabled = false;
    private List<BaseMedia> mediaList;
    /**
     * When false, each file is passed through ImageCompressor before upload; when true it is sent
     * as is, apart from any HEIF conversion.
     */
    private boolean skipCache;
    /**
     * Guards upload() against re-entry and is also checked by uploadFile; it is set in the
     * subscriber's onStart.
     */
    private boolean uploading;
    /**
     * Kept so the publish callback can tell a cancelled request from a real failure.
     */
    private ApiCall<GeneralResponse<ImagePublishResponse>> publishCall;
    /**
     * Fraction of uploaded items computed in onResponse and read through getProgress().
     */
    private float progress;

    /**
     * The type passed to UploadTask is fixed at 2, which UploadManager.getTypeCode maps to "ywh";
     * silent overrides the default of true set by the superclass.
     */
    public ImageUploader(Context context, List<BaseMedia> mediaList, FollowingContent content, boolean silent, int shareType, boolean skipCache, CheckResult checkResult) {
        super(context, content, 2, shareType, checkResult);
        this.mediaList = mediaList;
        this.silent = silent;
        this.skipCache = skipCache;
    }


    /**
     * Fluent switch; call it before upload(), because the value is read only in the path-rewriting
     * loop.
     */
    public ImageUploader enableCompress() {
        compressEnabled = true;
        return this;
    }

    @Override
    public void upload() {
        // A second call while the chain is running is ignored rather than queued.
        if (uploading) {
            return;
        }
        // Registering also sets this task's running flag to false, which UploadManager.isUploading
        // reads as in progress.
        UploadManager.getInstance().setCurrent(this);
        // Filled by the subscriber in arrival order; concatMap keeps that order equal to the
        // mediaList order.
        List<FollowingUploadImageResponse> responses = new ArrayList<>();
        //如果没有开启压缩，还原未压缩图片地址
        for (BaseMedia baseMedia : mediaList) {
            if (baseMedia instanceof FollowingImageMedia) {
                FollowingImageMedia media = (FollowingImageMedia) baseMedia;
                // Editor images always upload from their edit file or a gallery copy of it, never
                // from an earlier cached path.
                if (media.hasEditorImage()) {
                    //截屏模式，编辑器，重置上次的图片地址，不支持缓存
                    try {
                        String oldRealPath = media.getEditUri().getPath();
                        // saveImageToGallery runs only with compression enabled; otherwise
                        // fileName stays null and the edit file itself is used.
                        String fileName = compressEnabled ? ImageEditorLauncher.
                                saveImageToGallery(BiliContext.getApplication(), oldRealPath) : null;

                        //保存成功之后改变地址
                        if (!TextUtils.isEmpty(fileName)) {
                            media.setPath(fileName);
                            // The gallery copy replaces the editor output, so the old file is
                            // removed to avoid keeping both on disk.
                            deleteCachedFile(oldRealPath);
                        } else {
                            //上次编辑的地址
                            media.setPath(oldRealPath);
                        }
                    } catch (IOException e) {
                        // On failure the media keeps whatever path it had before this loop.
                        ErrorReporter2.report(e);
                    }
                } else {
                    //裁剪模式，裁剪缓存
                    if (!TextUtils.isEmpty(media.getCachePath()) && new File(media.getCachePath()).exists()) {
                        try {
                            // hasCachedFile matches by file name only; when no same-named file is
                            // in the image_cache directory, the crop is copied to a fresh temp
                            // file and both the path and the cache path point at the copy.
                            if (!hasCachedFile(context, media.getCachePath())) {
                                File tempFile = ImageCompressor.getInstance().createTempFile(context);
                                ImageFiles.copyFile(new File(media.getCachePath()), tempFile);
                                media.setPath(tempFile.getPath());
                                media.setCachePath(tempFile.getPath());
                            } else {
                                media.setPath(media.getCachePath());
                            }
                        } catch (IOException e) {
                            ErrorReporter2.report(e);
                        }
                    }
                }
            }
        }
        // concatMap subscribes to one item's Observable at a time, so uploads run sequentially,
        // and an error from any item ends the whole chain through onError.
        Observable
                .from(mediaList)
                .concatMap(new Func1<BaseMedia, Observable<FollowingUploadImageResponse>>() {
                    @Override
                    public Observable<FollowingUploadImageResponse> call(BaseMedia baseMedia) {
                        Observable<FollowingUploadImageResponse> call;
                        if (baseMedia instanceof FollowingImageMedia) {
                            FollowingImageMedia media = (FollowingImageMedia) baseMedia;
                            // Items that were not re-edited but already carry a PictureItem from
                            // an earlier upload are emitted directly, without any network call.
                            if (!media.hasEditorImage() && media.getPictureItem() != null) {
                                //已编辑的数据，不需要再次编辑
                                final FollowingUploadImageResponse result = new FollowingUploadImageResponse();
                                result.pictureItem = media.getPictureItem();

                                call = Observable.create(new Observable.OnSubscribe<FollowingUploadImageResponse>() {
                                    @Override
                                    public void call(Subscriber<? super FollowingUploadImageResponse> subscriber) {
                                        subscriber.onNext(result);
                                        subscriber.onCompleted();
                                    }
                                }).subscribeOn(SchedulerProvider.ioScheduler());
                                return call;
                            }
                        }
                        //这两种情况参数都是哟缓存地址
                        String cacheFile = null;
                        if (baseMedia instanceof FollowingImageMedia) {
                            cacheFile = ((FollowingImageMedia) baseMedia).getCachePath();
                        }
                        File imageFile = new File(baseMedia.getPath());
                        // A missing file fails the whole chain with the localized file-missing
                        // message.
                        if (!imageFile.exists()) {
                            call = Observable.error(new Throwable(context.getString(AppResources8.string.following_file_not_exit)));
                        } else {
                            //这里对Heif文件转换
                            if (ImageHelper.isHeifFile(imageFile)) {
                                try {
                                    File mTempFile = ImageCompressor.getInstance().createTempFile(context);
                                    boolean result = ImageHelper.compressFile(imageFile, mTempFile, Bitmap.CompressFormat.JPEG, 95);
                                    if (result) {
                                        imageFile = mTempFile;
                                    }
                                } catch (IOException exception) {
                                    ErrorReporter2.report(exception);
                                }
                            }
                            // Compression happens only when skipCache is false; a null result
                            // after an exception leaves imageFile unchanged.
                            if (!skipCache) {
                                CompressResult result = null;
                                try {
                                    result = ImageCompressor.getInstance().compress(context, imageFile);
                                } catch (IOException exception) {
                                    ErrorReporter2.report(exception);
                                }
                                if (result != null) {
                                    ExifImages.fixRotation(result.getFile());
                                    // When compression produced a different file, the first match
                                    // of the input in the image cache directory is deleted,
                                    // because only the compressed copy is uploaded.
                                    if (!result.getFile().getPath().equals(imageFile.getPath())) {
                                        FileUtils.deleteFirstMatch(FileUtils.getImageCacheDir(context), imageFile);
                                    }
                                    imageFile = result.getFile();
                                }
                            }
                            call = uploadFile(imageFile, cacheFile);
                        }
                        return call;
                    }
                })
                .subscribeOn(SchedulerProvider.ioScheduler())
                .subscribe(new rx.Subscriber<FollowingUploadImageResponse>() {
                    int count = 0;

                    @Override
                    public void onNext(FollowingUploadImageResponse followingUploadImageResponse) {
                        onResponse(followingUploadImageResponse);
                    }

                    // Runs on subscribe before any item: it resets progress, sets the uploading
                    // guard and posts a sticky start event, so subscribers that register later
                    // still receive it.
                    @Override
                    public void onStart() {
                        super.onStart();
                        count = 0;
                        progress = 0f;
                        uploading = true;
                        EventBus.getDefault().postSticky(new UploadStartEvent(ImageUploader.this));
                    }

                    @Override
                    public void onCompleted() {
                        // Publishing starts only when every media item produced a response;
                        // otherwise onCompleted does nothing. With an empty mediaList both sizes
                        // are 0, so a post with an empty picture array is published.
                        if (responses.size() == mediaList.size()) {
                            //上传图片完成
                            uploading = false;
                            List<PictureItem> pictures = new ArrayList<>();
                            for (FollowingUploadImageResponse response : responses) {
                                if (response != null) {
                                    if (response.pictureItem != null) {
                                        pictures.add(response.pictureItem);
                                    } else {
                                        // Fresh uploads carry no PictureItem, so one is built from
                                        // the response's URL, dimensions and size in KB.
                                        PictureItem item = new PictureItem();
                                        item.setImgHeight(response.imageHeight);
                                        item.setImgWidth(response.imageWidth);
                                        item.imgSrc = response.imageUrl;
                                        item.imgSize = response.imageSize;
                                        pictures.add(item);
                                    }
                                }
                            }
                            // GrantSetting is sent with copyForbidden 0. The picture list is
                            // serialized keeping only the img_src, img_width, img_height and
                            // img_size properties, and the text, control id, at-index and
                            // extension strings come from the UploadTask getters.
                            final GrantSetting setting = new GrantSetting();
                            setting.copyForbidden = 0;
                            //开始发布
                            publishCall = com.bilibili.bplus.followingcard.net.FollowingNetApi.publishImageFollowing2(
                                    3,
                                    null,
                                    JSONArray.toJSONString(pictures, new SimplePropertyPreFilter("img_src", "img_width", "img_height", "img_size"), new SerializerFeature[0]),
                                    getText(),
                                    JSONArray.toJSONString(setting),
                                    getCtrlId(),
                                    getAtIndex(),
                                    getExtensionString(),
                                    new ApiCallback<ImagePublishResponse>() {
                                        // A failure after publishCall was cancelled is posted as
                                        // CANCELED with an empty message. Otherwise FAILED_UNKNOWN
                                        // carries the error message or the generic upload-failure
                                        // text, and errors without a message also go to
                                        // CrashReporter.
                                        @Override
                                        public void onFailure(@Nullable retrofit2.Call<GeneralResponse<ImagePublishResponse>> call, Throwable error) {
                                            uploading = false;
                                            showFailure();
                                            if (!publishCall.isCanceled()) {
                                                EventBus.getDefault().post(new UploadResultEvent(UploadResult.FAILED_UNKNOWN, error.getMessage() != null ? error.getMessage() : context.getString(AppResources8.string.upload_failure)));
                                                if (TextUtils.isEmpty(error.getMessage())) {
                                                    CrashReporter.INSTANCE.reportException(error);
                                                }
                                            } else {
                                                EventBus.getDefault().post(new UploadResultEvent(UploadResult.CANCELED, ""));
                                            }
                                        }

                                        @Override
                                        public void onDataSuccess(@Nullable ImagePublishResponse response) {
                                            uploading = false;
                                            // A successful envelope with no body is treated as an
                                            // error.
                                            if (response == null) {
                                                onError(new Exception(context.getString(AppResources8.string.upload_failure)));
                                                return;
                                            }
                                            long docId = response.docId;
                                            // Setting running to true tells UploadManager the
                                            // publish is no longer in progress; the draft and
                                            // edited images are then cleared and a local card is
                                            // built.
                                            setRunning(true);
                                            clearDraft();
                                            ImageEditorLauncher.clearEditedImages(mediaList);
                                            publishDynamic(docId, response.dynamicId, content, pictures);
                                        }

                                        @Override
                                        public void onError(Throwable error) {
                                            uploading = false;
                                            showFailure();
                                            EventBus.getDefault().post(new UploadResultEvent(UploadResult.FAILED_UNKNOWN, error != null && error.getMessage() != null ? error.getMessage() : context.getString(AppResources8.string.upload_failure)));
                                            if (error != null && TextUtils.isEmpty(error.getMessage())) {
                                                CrashReporter.INSTANCE.reportException(error);
                                            }
                                        }
                                    });
                        }
                    }

                    // Maps upload errors to user messages. API errors keep their message, or the
                    // generic one when it is empty. HTTP and connection errors use the
                    // refresh-failed text. Anything else uses the generic text and is reported
                    // wrapped in ImageUploadException. showFailure runs first in every case.
                    @Override
                    public void onError(Throwable e) {
                        uploading = false;
                        showFailure();
                        if (e != null) {
                            if (e instanceof BiliApiException) {
                                EventBus.getDefault().post(new UploadResultEvent(UploadResult.FAILED_UNKNOWN, TextUtils.isEmpty(e.getMessage()) ? context.getString(AppResources8.string.upload_failure) : e.getMessage()));
                            } else if (e instanceof HttpException || e instanceof ConnectException) {
                                EventBus.getDefault().post(new UploadResultEvent(UploadResult.FAILED_UNKNOWN, context.getString(AppResources8.string.tip_following_refresh_failed)));
                            } else {
                                EventBus.getDefault().post(new UploadResultEvent(UploadResult.FAILED_UNKNOWN, context.getString(AppResources8.string.upload_failure)));
                                CrashReporter.INSTANCE.reportException(new ImageUploadException(e));
                            }
                        } else {
                            EventBus.getDefault().post(new UploadResultEvent(UploadResult.FAILED_UNKNOWN, context.getString(AppResources8.string.upload_failure)));
                        }
                    }

                    public void onResponse(FollowingUploadImageResponse response) {
                        if (response != null) {
                            responses.add(response);
                            // The denominator adds 0.2, so uploads alone never reach 1: with 3
                            // images progress goes 1/3.2 = 0.3125, then 0.625, then 0.9375.
                            progress = responses.size() * 1f / (mediaList.size() + 0.2f);
                            EventBus.getDefault().post(new UploadProgressEvent(progress));
                        } else {
                            // A null response is routed to onError, which posts a failure event.
                            onError(new Exception(context.getString(AppResources8.string.upload_failure)));
                        }
                    }
                });
    }

    /**
     * Builds a placeholder feed card, marked isFake, from the publish response and local account
     * data, then posts it in an UploadSuccessEvent.
     */
    private void publishDynamic(long docId, long dynamicId, FollowingContent content, List<PictureItem> pictures) {
        // Seconds since the epoch, used for both the card timestamp and the painting upload time.
        long timeStamp = System.currentTimeMillis() / 1000;
        // 图文投稿假数据构建
        String userName = "";
        String userAvatar = "";
        OfficialVerify officialVerify = null;
        UserProfile.VipBean vipBean = null;
        AccountInfo accountInfo = BiliAccount.getInstance(BiliContext.getApplication()).getAccountInfo2();
        // Without account info the card keeps an empty name and avatar and has no verify or vip
        // data.
        if (accountInfo != null) {
            userName = accountInfo.getUserName();
            userAvatar = accountInfo.getAvatar();
            officialVerify = OfficialVerify.convert(accountInfo.getOfficialInfo());
            vipBean = UserProfile.VipBean.parse(accountInfo.getVipInfo());
            // A vip record that is not currently effective keeps its data but loses its label.
            if (vipBean != null && !vipBean.isEffectiveVip()) {
                vipBean.label = null;
            }
        }
        long curMid = BiliAccount.getInstance(BiliContext.getApplication()).getMid();
        UserProfile.InfoBean infoBean = new UserProfile.InfoBean(curMid, userName, userAvatar);
        FollowingCard<PaintingCard> newDynamicItem = new FollowingCard<>(2);
        newDynamicItem.description.dynamicId = dynamicId;
        newDynamicItem.description.uid = curMid;
        newDynamicItem.description.rid = docId;
        newDynamicItem.description.timeStamp = timeStamp;
        newDynamicItem.description.isLiked = 0;
        newDynamicItem.description.like = 0L;
        newDynamicItem.description.comment = 0L;
        newDynamicItem.description.repost = 0L;
        // The profile is attached only when the official verify info converted to non-null; the
        // pendant and decoration below depend on that profile.
        if (officialVerify != null) {
            newDynamicItem.description.profile = new UserProfile(infoBean, new UserProfile.CardBean(officialVerify), vipBean);
        }


        // 挂件、装饰卡
        if (newDynamicItem.description.profile != null && checkResult != null && checkResult.userProfile != null) {
            newDynamicItem.description.profile.pendant = checkResult.userProfile.pendant;
            newDynamicItem.description.profile.decorateCard = checkResult.userProfile.decorateCard;
        }

        newDynamicItem.isFake = true;
        // buildExtension reads content fields directly, so it requires a non-null content.
        newDynamicItem.extension = buildExtension(newDynamicItem, content);

        PaintingCard.PaintingBean paintingBean = new PaintingCard.PaintingBean();
        PaintingCard.UserBean userBean = new PaintingCard.UserBean();
        userBean.name = userName;
        userBean.headUrl = userAvatar;
        userBean.uid = curMid;

        paintingBean.pictures = pictures;
        paintingBean.id = docId;
        // picturesCount keeps its default when the list is null.
        if (pictures != null) {
            paintingBean.picturesCount = pictures.size();
        }
        if (content != null) {
            paintingBean.ctrl = content.controlIndexs;
            if (!TextUtils.isEmpty(content.text)) {
                paintingBean.description = content.text;
            }
        }
        // A missing or empty text falls back to a localized default description.
        if (TextUtils.isEmpty(paintingBean.description)) {
            paintingBean.description = BiliContext.getApplication().getString(AppResources8.string.following_share_painting);
        }
        paintingBean.uploadTime = timeStamp;

        newDynamicItem.cardInfo = new PaintingCard(paintingBean, userBean);
        // card holds the JSON form of cardInfo alongside the object itself.
        newDynamicItem.card = JSON.toJSONString(newDynamicItem.cardInfo);
        EventBus.getDefault().post(new UploadSuccessEvent(newDynamicItem));
    }

    /**
     * Wraps the blocking upload request in an Observable on the IO scheduler that emits one
     * response with imageSize filled in. Whatever the outcome, the finally block deletes oldFile
     * (the crop cache path) and the first match of file in the image cache directory.
     */
    private Observable<FollowingUploadImageResponse> uploadFile(final File file, final String oldFile) {
        return Observable.create(new Observable.OnSubscribe<FollowingUploadImageResponse>() {
            @Override
            public void call(Subscriber<? super FollowingUploadImageResponse> subscriber) {
                if (!uploading) {
                    subscriber.onError(null);
                }
                // Size in KB rounded to two decimals: 1000 bytes gives 0.9765625 KB, times 100
                // rounds to 98, giving 0.98.
                float sizeKb = (Math.round(file.length() / 1024F * 100)) / 100F;
                Map<String, String> params = new HashMap<>();
                // Fixed form fields for the upload request, plus the access key of the logged-in
                // account.
                params.put("biz", "draw");
                params.put("category", "daily");
                params.put("pos", String.valueOf(0));
                params.put("access_key", BiliAccount.getInstance(context).getAccessKey());
                addWatermark(params, file);
                try {
                    // 上传图片
                    FollowingUploadImageResponse result = com.bilibili.bplus.followingcard.net.FollowingNetApi.uploadFollowingImages2(file, "file_up", params);
                    result.imageSize = sizeKb;
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    // IO and parse errors go to both reporters, while HTTP and API errors go only
                    // to ErrorReporter2; each is passed to the subscriber's onError.
                    ErrorReporter2.report(e);
                    CrashReporter.INSTANCE.reportException(new ImageUploadException(e));
                    subscriber.onError(e);
                } catch (BiliApiParseException e) {
                    subscriber.onError(e);
                    CrashReporter.INSTANCE.reportException(new ImageUploadException(e));
                    ErrorReporter2.report(e);
                } catch (HttpException e) {
                    subscriber.onError(e);
                    ErrorReporter2.report(e);
                } catch (BiliApiException e) {
                    subscriber.onError(e);
                    ErrorReporter2.report(e);
                } finally {
                    deleteCachedFile(oldFile);
                    FileUtils.deleteFirstMatch(FileUtils.getImageCacheDir(context), file);
                }
            }
        }).subscribeOn(SchedulerProvider.ioScheduler());
    }

    /**
     * Adds watermark fields unless the setting is "disable": watermark=1, wm_text with the user
     * name when account info exists, and g=center or g=se for the "center" and "right_bottom"
     * settings. Any other value gets no g field.
     */
    private void addWatermark(Map<String, String> params, File file) {
        String watermarkSetting = DynamicSettings.getWatermarkSetting(context);
        if (!"disable".equals(watermarkSetting)) {
            params.put("watermark", "1");
            AccountInfo info = BiliAccount.getInstance(context).getAccountInfo2();
            if (info != null) {
                params.put("wm_text", info.getUserName());
            }
            if ("center".equals(watermarkSetting)) {
                params.put("g", "center");
            } else if ("right_bottom".equals(watermarkSetting)) {
                params.put("g", "se");
            }
        }
    }

    private void deleteCachedFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            deleteFile(new File(path));
        }
    }

    /**
     * Only regular files are deleted; missing paths and directories are left alone, and the delete
     * result is ignored.
     */
    private void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }

    @Override
    public Uri getPreviewUri() {
        // The preview is the first media item's current path, which upload() may already have
        // rewritten; it is null when the list is null or empty.
        if (mediaList != null && !mediaList.isEmpty()) {
            return Uri.fromFile(new File(mediaList.get(0).getPath()));
        }
        return null;
    }

    /**
     * Empty; UploadManager.release still marks the task as not running after calling it.
     */
    @Override
    public void release() {

    }

    /**
     * Wraps an upload cause so that CrashReporter records it under this type.
     */
    class ImageUploadException extends RuntimeException {
        public ImageUploadException(Throwable cause) {
            super(cause);
        }

        public ImageUploadException(String detailMessage) {
            super(detailMessage);
        }
    }

    @Override
    public float getProgress() {
        return progress;
    }

    /**
     * Clears the running and failed flags in UploadTask, then runs the whole upload again,
     * including the path rewriting and all network calls; it does nothing if the uploading guard
     * is still set.
     */
    @Override
    public void reset() {
        super.reset();
        upload();
    }

    /**
     * Checks by file name only, inside the external cache's image_cache directory, and returns
     * false when that directory is missing.
     */
    private boolean hasCachedFile(Context context, String path) {
        File externalCacheDir = context.getExternalCacheDir();
        File cacheDir = new File(externalCacheDir, "image_cache");
        if (cacheDir.exists()) {
            File file = new File(path);
            String filename = file.getName();
            File tempFile = new File(cacheDir, filename);
            return tempFile.exists();
        }
        return false;
    }

}
