/*
 * Uploads an edited video clip and publishes it as a feed post through a fixed chain of steps that
 * runs on a background thread. upload() first uploads the cover image and then starts
 * UploadAsyncTask, which runs one root UploadStepGroup. That group creates the post, pre-uploads
 * to get an upload address and auth, opens a multipart upload, splits the file into chunks, PUTs
 * each chunk, verifies with the server and completes the multipart upload. Later steps read what
 * earlier ones stored in the outer fields (createInfo, initInfo, multipartInfo, chunkFiles).
 * Finished steps are skipped on a later run, so a retry resumes where it failed unless the chain
 * is rebuilt; progress and the outcome are posted as EventBus events.
 */
package com.bilibili.bplus.following.publish.upload;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.player.AppEnvironment;
import app.player.AppResources8;
import app.player.ClipVideoApi;
import app.player.ErrorReporter2;
import app.player.FollowingRouteHelper;
import app.player.ImageFiles;
import app.player.MultipartUploadApi;
import app.player.NetworkUtils2;
import app.player.NetworkUtils5;
import app.player.SchedulerProvider;
import app.player.ToastHelper;
import app.player.UploadHttpClients;

import com.bilibili.api.BiliApiException;
import com.bilibili.api.BiliConfig;
import com.bilibili.base.AppHolder;
import com.bilibili.bplus.clipvideo.ui.draft.VideoClipEditSession;
import com.bilibili.bplus.clipvideo.ui.edit.CoverUploader;
import com.bilibili.bplus.following.publish.event.UploadProgressEvent;
import com.bilibili.bplus.following.publish.event.UploadResultEvent;
import com.bilibili.bplus.following.publish.event.UploadStartEvent;
import com.bilibili.bplus.following.publish.event.UploadSuccessEvent;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.FollowingContent;
import com.bilibili.bplus.followingcard.api.entity.UserProfile;
import com.bilibili.bplus.followingcard.api.entity.cardBean.OfficialVerify;
import com.bilibili.bplus.followingcard.api.entity.cardBean.VideoClipCard;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.followingcard.net.entity.CheckResult;
import com.bilibili.bplus.followingcard.net.entity.ClipVideoCreateInfo;
import com.bilibili.bplus.followingcard.net.entity.ClipVideoInitInfo;
import com.bilibili.bplus.followingcard.net.entity.CompleteMultipartUploadResult;
import com.bilibili.bplus.followingcard.net.entity.InitiateMultipartUploadResult;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.commons.StringUtils;
import com.bilibili.commons.io.FileIo;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Subscriber;

import tv.danmaku.android.util.StringParseUtils;

public class VideoUploader extends UploadTask {
    /**
     * 上传地址初始化时获得
     */
    private String uposUri;
    /**
     * 上传的分片文件
     */
    private List<File> chunkFiles;
    /**
     * 当前上传阶段, 失败上报用
     */
    private int stage;
    /**
     * 上传锁, 防止重复上传
     */
    private boolean uploading = false;
    /**
     * 取消，中止所有操作
     */
    private boolean cancelled = false;

    /**
     * Filled by PreuploadStep (auth, endpoint, upos uri) and read by every later network step; it
     * is created once in the constructor and survives step rebuilds.
     */
    private ClipVideoInitInfo initInfo;
    /**
     * Result of CreateVideoStep; its videoId tags every trace report, and a null value makes later
     * steps fail with the continue-upload result.
     */
    private ClipVideoCreateInfo createInfo;
    /**
     * Set by InitiateMultipartStep; its UploadId is part of each part URL and of the completion
     * URL.
     */
    private InitiateMultipartUploadResult multipartInfo;
    /**
     * Root of the step chain; it is replaced by initSteps(), which discards all finished flags so
     * the next run starts from the first step.
     */
    private UploadStepGroup stepGroup;

    private VideoClipEditSession editSession;
    /**
     * The local video file that is split into chunks; its length also sets the weight of the parts
     * group.
     */
    private File sourceFile;
    /**
     * Parsed from sourceId when the post is created, then passed to every trace report and used to
     * choose the free-data toast.
     */
    private int networkType;
    private boolean useCdn;
    /**
     * Kept so the running task stays referenced by the uploader; the task itself holds the
     * uploader only softly.
     */
    private UploadAsyncTask uploadTask;

    /**
     * The video path is read once here, so the file to split is fixed for this uploader even if
     * the session changes later.
     */
    public VideoUploader(Context context, VideoClipEditSession editSession,
            FollowingContent content, String sourceId, boolean isSilent,
            int uploadControlId, CheckResult checkResult) {
        super(context, content, 16, sourceId, uploadControlId, checkResult);
        this.editSession = editSession;
        initInfo = new ClipVideoInitInfo();
        sourceFile = new File(this.editSession.getVideoPath());
        this.silent = isSilent;
        initSteps();
    }

    /**
     * Builds a fresh chain of seven top-level steps. It is called from the constructor and again
     * after a FAILED_REUPLOAD result, so that the next upload() repeats every step, including
     * creating the post.
     */
    private void initSteps() {
        stepGroup = new UploadStepGroup(new CreateVideoStep(), new PreuploadStep(), new InitiateMultipartStep(),
                new SplitFileStep(), new PartsStep(), new VerifyUploadStep(), new CompleteUploadStep());
    }

    @Override
    public void upload() {
        // Ignores a second call while a run is in progress. The flag is set here and cleared in
        // onPostExecute or when the cover upload fails.
        if (uploading) return;
        uploading = true;

        // Marks the draft as uploading; onPostExecute marks it as not uploading whatever the
        // result.
        editSession.updateUpload(context, true);

        // The cover is uploaded off the main thread and its result handled on the main thread, so
        // the AsyncTask below is started from the main thread.
        CoverUploader.upload(context, editSession.getThumbPath())
                .subscribeOn(SchedulerProvider.ioScheduler())
                .observeOn(SchedulerProvider.mainScheduler())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        uploading = false;
                        showFailure();
                        EventBus.getDefault().post(new UploadResultEvent(
                                UploadResultEvent.UploadResult.FAILED_REUPLOAD, e.getMessage()));
                    }

                    @Override
                    public void onNext(String picUrl) {
                        onThumbUploaded(picUrl);
                    }

                    // Replaces the session's thumb path with the returned cover URL, so the post
                    // and the success card use the remote cover and not the local file.
                    void onThumbUploaded(String picUrl) {
                        editSession.setThumbPath(picUrl);

                        uploadTask = new UploadAsyncTask(VideoUploader.this);
                        // The thread pool executor is used so this upload does not wait behind
                        // other AsyncTasks on the serial default executor.
                        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        UploadManager.getInstance().setCurrent(VideoUploader.this);
                        // Sticky, so a screen that subscribes after the upload has started still
                        // receives the start event.
                        EventBus.getDefault().postSticky(new UploadStartEvent(VideoUploader.this));
                    }
                });
    }

    @Override
    public Uri getPreviewUri() {
        // After the cover upload this parses the remote URL; before it, the local thumb path.
        return editSession != null ? Uri.parse(editSession.getThumbPath()) : Uri.parse("");
    }

    @Override
    public void reset() {
        super.reset();
        upload();
    }

    @Override
    public void release() {
        // Runs on a pool thread because deleting the chunk directory is file I/O. Every chunk sits
        // in the one cache directory, so deleting the first chunk's parent removes all of them;
        // nothing happens if the file was never split.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (chunkFiles != null && chunkFiles.size() > 0) {
                    try {
                        FileIo.deleteDirectory(chunkFiles.get(0).getParentFile());
                    } catch (IOException e) {
                        ErrorReporter2.report(e);
                    }
                }
            }
        });
    }

    /**
     * Reports the root group's weighted progress as a fraction between 0 and 1.
     */
    private void postProgress() {
        EventBus.getDefault().post(new UploadProgressEvent(stepGroup.getProgress()));
    }

    /**
     * Builds a local card for the feed (isFake, timestamp -1, all counters 0) from the signed-in
     * account, so the new post can be shown at once. With no account info, the name and avatar
     * stay empty and no profile is attached.
     */
    private void postUploadSuccess() {
        AccountInfo accountInfo = BiliAccount.getInstance(AppEnvironment.getContext()).getAccountInfo2();
        String username = "";
        String faceUrl = "";
        OfficialVerify official = null;
        UserProfile.VipBean vip = null;
        if (accountInfo != null) {
            username = accountInfo.getUserName();
            faceUrl = accountInfo.getAvatar();
            official = OfficialVerify.convert(accountInfo.getOfficialInfo());
            vip = UserProfile.VipBean.parse(accountInfo.getVipInfo());
            // A VIP that is not in effect keeps its data but loses its label, so no badge is shown
            // for it.
            if (vip != null && !vip.isEffectiveVip()) {
                vip.label = null;
            }
        }
        long uid = BiliAccount.getInstance(AppEnvironment.getContext()).getMid();
        UserProfile.InfoBean info = new UserProfile.InfoBean(uid, username, faceUrl);
        FollowingCard<VideoClipCard> card = new FollowingCard<>(16);
        card.description.uid = uid;
        card.description.timeStamp = -1;
        card.description.isLiked = 0;
        card.description.like = 0;
        card.description.comment = 0;
        card.description.repost = 0;
        // A profile is attached only when official info converts to a non-null value; the pendant
        // and decoration below are copied only onto that profile.
        if (official != null) {
            card.description.profile =
                    new UserProfile(info, new UserProfile.CardBean(official), vip);
        }
        if (card.description.profile != null && checkResult != null && checkResult.userProfile != null) {
            card.description.profile.pendant = checkResult.userProfile.pendant;
            card.description.profile.decorateCard = checkResult.userProfile.decorateCard;
        }
        card.isFake = true;
        card.extension = buildExtension(card, content);
        VideoClipCard clipCard = new VideoClipCard();
        VideoClipCard.VideoBean item = new VideoClipCard.VideoBean();
        VideoClipCard.UserBean user = new VideoClipCard.UserBean();
        user.name = username;
        user.headUrl = faceUrl;
        user.uid = String.valueOf(uid);
        VideoClipCard.VideoBean.CoverBean cover = new VideoClipCard.VideoBean.CoverBean();
        cover.defaultCover = editSession.getThumbPath();
        item.cover = cover;
        // Integer division truncates: a duration of 65400 gives 65.
        item.videoTime = (int) (editSession.getVideoDuration() / 1000);
        // An empty post text falls back to a fixed share string, so the card never has an empty
        // description.
        if (!TextUtils.isEmpty(content.text)) {
            item.description = content.text;
        } else {
            item.description = AppEnvironment.getContext().getString(AppResources8.string.following_share_videoclip);
        }
        clipCard.item = item;
        clipCard.user = user;
        clipCard.item.atControl = content.controlIndexs;
        card.cardInfo = clipCard;
        EventBus.getDefault().post(new UploadSuccessEvent(card));
    }

    @Override
    public float getProgress() {
        return stepGroup.getProgress();
    }

    /**
     * Creates the post on the server before any video bytes are sent. A BiliApiException thrown
     * here is caught in doInBackground, which checks stage 2 to send the create-failed notice.
     */
    class CreateVideoStep extends UploadStep {
        @Override
        protected void doRun() throws Exception {
            stage = 2;
            String atList = StringUtils.join(editSession.getTags(), ",");
            networkType = StringParseUtils.parseInt(sourceId);
            // A new random UUID is sent on each run of this step. When FAILED_REUPLOAD rebuilds
            // the steps, the next upload() repeats this step and so sends a fresh UUID.
            createInfo = FollowingNetApi.newVideoClip2("", getText(), editSession.getThumbPath(), atList,
                    editSession.getFrom(), getCtrlId(), getAtIndex(), 0, 0,
                    UUID.randomUUID().toString(), networkType, getExtensionString(), editSession.getPublishMissionStr());
            if (createInfo != null) {
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder
                        .eventId("dt_publish_finish_vc")
                        .origType("vc")
                        .origId(String.valueOf(createInfo.videoId))
                        .status()
                        .msg("1")
                        .args(sourceId)
                        .build());

                FollowingTraceReporter.reportWithCount("vc_upload_flagment", String.valueOf(createInfo.videoId),
                        "", "6", "0", "1", networkType);
            } else {
                throw new FailedContinueUploadException();
            }
        }
    }

    /**
     * Asks the preupload URL from createInfo for an upload slot. Each of up to three tries
     * succeeds only when the JSON field "OK" equals 1; missing JSON fields throw JSONException,
     * which ends the run as FAILED_UNKNOWN.
     */
    class PreuploadStep extends UploadStep {
        @Override
        protected void doRun() throws Exception {
            stage = 3;
            if (createInfo == null || TextUtils.isEmpty(createInfo.mPreuploadUrl)) {
                throw new FailedContinueUploadException();
            }

            String preuploadUrl = createInfo.mPreuploadUrl
                    + "?r=upos"
                    + "&name=" + (new File(editSession.getVideoPath()).getName())
                    + "&profile=dspupos/android2"
                    + "&access_key=" + BiliAccount.getInstance(AppHolder.getApplication()).getAccessKey()
                    + "&appkey=" + BiliConfig.getAppKey()
                    + "&mid=" + BiliAccount.getInstance(AppHolder.getApplication()).getMid();

            // CDN routing is requested only when the free-data check passes and a connected
            // network exists; without network info it is turned off.
            useCdn = FollowingRouteHelper.isFollowingFreeData();
            Application context = AppHolder.getApplication();
            if (NetworkUtils2.getNetworkInfo(context) == null || !NetworkUtils5.isNetworkConnected(context)) {
                useCdn = false;
            }
            if (useCdn) {
                preuploadUrl += "&upcdn=bili";
                showFreeDataTip();
            }
            for (int i = 0; i < 3; i++) {
                retrofit2.Response<ResponseBody> response = FollowingNetApi.initNewClipVideo2(preuploadUrl);
                ResponseBody body = response.body();
                // A null body is retried silently, without the failure notice or trace that a
                // rejected response gets.
                if (body != null) {
                    JSONObject json = new JSONObject(body.string());
                    int result = json.getInt("OK");
                    if (result == 1) {
                        initInfo.result = result;
                        initInfo.mAuth = json.getString("auth");
                        initInfo.mEndPoint = json.getString("endpoint");
                        initInfo.mUposUri = json.getString("upos_uri").replace("upos://", "");
                        uposUri = initInfo.mUposUri;
                        FollowingTraceReporter.reportWithCount("vc_upload_flagment", String.valueOf(createInfo.videoId),
                                uposUri, "1", "0", "1", networkType);
                        return;
                    }

                    String errorMsg = json.getString("info");
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "init upload error";
                    }
                    ClipVideoApi.sendClipRequest(createInfo.videoId, stage, preuploadUrl, errorMsg);
                    FollowingTraceReporter.reportWithCount("vc_upload_flagment", String.valueOf(createInfo.videoId),
                            "", "1", "0", "0", networkType);
                }
            }
            throw new FailedContinueUploadException();
        }
    }

    /**
     * Steps run on a worker thread, so the toast is posted to the main looper. A tip is shown only
     * for networkType 100 or 110; any other value shows nothing.
     */
    private void showFreeDataTip(){
        final Context context = AppHolder.getApplication();
        final Handler handler = new Handler(Looper.getMainLooper());
        if(networkType == 100){
            handler.post(()->ToastHelper.showShort(context, AppResources8.string.clip_tip_upload_free_data));
        }else if(networkType == 110){
            handler.post(()->ToastHelper.showShort(context, AppResources8.string.following_tip_upload_free_data));
        }
    }

    /**
     * Opens the multipart upload at the endpoint from PreuploadStep and keeps the returned
     * UploadId. Up to three tries are made; a null result counts as a failure and is reported
     * before the next try.
     */
    class InitiateMultipartStep extends UploadStep {
        @Override
        protected void doRun() throws Exception {
            stage = 4;
            if (TextUtils.isEmpty(initInfo.mEndPoint)) {
                throw new FailedContinueUploadException();
            }

            // The endpoint is joined straight after "https:", so it must carry its own leading
            // slashes, as in "https:" + "//host" + "/" + uri.
            String uploadUrl = "https:" + initInfo.mEndPoint + "/" + initInfo.mUposUri + "?uploads=";

            for (int i = 0; i < 3; i++) {
                multipartInfo = MultipartUploadApi.initiateMultipartUpload(uploadUrl, initInfo.mAuth);
                if (multipartInfo != null) {
                    FollowingTraceReporter.reportWithCount("vc_upload_flagment", String.valueOf(createInfo.videoId),
                            uposUri, "4", "0", "1", networkType);
                    return;
                }

                ClipVideoApi.sendClipRequest(createInfo.videoId, stage, uploadUrl, "");

                FollowingTraceReporter.reportWithCount("vc_upload_flagment", String.valueOf(createInfo.videoId),
                        uposUri, "4", "0", "0", networkType);
            }
            throw new FailedContinueUploadException();
        }
    }

    class SplitFileStep extends UploadStep {
        @Override
        protected void doRun() throws Exception {
            // The chunk size depends only on the file length; ChunkMath.alignToChunk uses the same
            // calculation, so the part weight matches the number of chunks it predicts.
            int chunkSize = ChunkMath.calcChunkSize((int) sourceFile.length());
            chunkFiles = ImageFiles.splitFile(sourceFile, chunkSize, getCacheDir());
        }

        /**
         * The directory is named after the session's preference name, so different drafts split
         * into different directories. A failed mkdirs throws IOException, which ends the run as
         * FAILED_UNKNOWN.
         */
        private File getCacheDir() throws IOException {
            File dir = new File(context.getExternalCacheDir(), editSession.getPrefName());
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException();
            }
            return dir;
        }
    }

    /**
     * Holds one PartUploadStep per chunk, created on the first run once chunkFiles exists, because
     * the chunks are unknown when the chain is built.
     */
    class PartsStep extends UploadStepGroup {
        @Override
        protected void beforeRun() {
            // beforeRun is called on every execute; the empty check keeps a retry from adding the
            // parts a second time, so finished parts are kept and skipped.
            if (steps.size() == 0) {
                List<UploadStep> allSteps = new ArrayList<>(chunkFiles.size());
                for (int i = 0; i < chunkFiles.size(); i++) {
                    // Part numbers start at 1: the first chunk is sent as partNumber=1.
                    allSteps.add(new PartUploadStep(chunkFiles.get(i), i + 1));
                }
                steps.addAll(allSteps);
            }
        }

        /**
         * Fixed from the file length instead of summing children, because the child list is empty
         * until the group first runs. Example: a 30000000-byte file gives 8 chunks and weight 16,
         * matching eight parts of weight 2.
         */
        @Override
        protected int getWeight() {
            return ChunkMath.alignToChunk((int) sourceFile.length()) * 2;
        }
    }

    /**
     * PUTs a single chunk as one part of the multipart upload. Its finished flag is set only on
     * success, so a retry resends only the parts that have not yet succeeded.
     */
    class PartUploadStep extends UploadStep {
        private File partFile;
        private int partNumber;

        public PartUploadStep(File partFile, int partNumber) {
            this.partFile = partFile;
            this.partNumber = partNumber;
        }

        @Override
        protected int getWeight() {
            return 2;
        }

        @Override
        protected void doRun() throws Exception {
            stage = 5;
            // The earlier steps must have filled createInfo, multipartInfo and the endpoint;
            // otherwise the run fails with the continue-upload result.
            if (createInfo == null || multipartInfo == null
                    || TextUtils.isEmpty(createInfo.mPreuploadUrl)
                    || TextUtils.isEmpty(initInfo.mEndPoint)
                    || TextUtils.isEmpty(multipartInfo.Bucket)) {
                throw new FailedContinueUploadException();
            }

            String url = "https:" + initInfo.mEndPoint + "/"
                    + initInfo.mUposUri + "?partNumber=" + partNumber
                    + "&uploadId=" + multipartInfo.UploadId;

            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), partFile);
            Request request = new Request.Builder()
                    .url(url)
                    .put(body)
                    .header("X-Upos-Auth", initInfo.mAuth)
                    .header("Content-Length", String.valueOf(body.contentLength()))
                    .build();
            // The same request, with the same file body, is sent up to three times. A try counts
            // only when the response is 2xx and its body text is exactly "MULTIPART_PUT_SUCCESS".
            for (int i = 0; i < 3; i++) {
                Response response = UploadHttpClients.getDefaultClient().newCall(request).execute();
                if (response != null && response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null && responseBody.string().equals("MULTIPART_PUT_SUCCESS")) {
                        FollowingTraceReporter.reportWithCount("vc_upload_flagment", String.valueOf(createInfo.videoId),
                                uposUri, "2", String.valueOf(partNumber), "1", networkType);
                        return;
                    }
                }
                // The failed response is closed before the next try so its connection can be
                // released.
                if (response != null) {
                    response.close();
                }

                ClipVideoApi.sendClipRequest(createInfo.videoId, stage, url, "");
                FollowingTraceReporter.reportWithCount("vc_upload_flagment", String.valueOf(createInfo.videoId),
                        uposUri, "2", String.valueOf(partNumber), "0", networkType);
            }
            throw new FailedContinueUploadException();
        }
    }

    /**
     * Tells the server that all parts were sent. A null response throws FailedReuploadException,
     * the only path that rebuilds the step chain; a non-zero "code" gives the continue-upload
     * result.
     */
    class VerifyUploadStep extends UploadStep {
        @Override
        protected void doRun() throws Exception {
            stage = 6;
            if (createInfo == null || TextUtils.isEmpty(createInfo.mPreuploadUrl)
                    || TextUtils.isEmpty(initInfo.mEndPoint)) {
                throw new FailedContinueUploadException();
            }

            retrofit2.Response<ResponseBody> response =
                    FollowingNetApi.finishCompleteUpload2(createInfo.videoId, initInfo.mUposUri);
            if (response == null) {
                throw new FailedReuploadException();
            }
            // The error body is read when there is no success body, so a server error message in
            // JSON form can still be parsed.
            ResponseBody body = response.body() != null ? response.body() : response.errorBody();
            JSONObject finished = new JSONObject(body.string());
            if (finished.getInt("code") != 0) {
                String errMsg = finished.getString("message");
                ClipVideoApi.notifyUploadComplete(createInfo.videoId, initInfo.mUposUri, errMsg);
                FollowingTraceReporter.reportWithCount("vc_upload_flagment", String.valueOf(createInfo.videoId),
                        uposUri, "7", "", "0", networkType);

                throw new FailedContinueUploadException();
            }

            FollowingTraceReporter.reportWithCount("vc_upload_flagment", String.valueOf(createInfo.videoId),
                    uposUri, "7", "", "1", networkType);
        }
    }

    /**
     * Completes the multipart upload using the UploadId. Up to three tries are made, and a try
     * fails when the result is null or has no Bucket.
     */
    class CompleteUploadStep extends UploadStep {
        @Override
        protected void doRun() throws Exception {
            stage = 7;
            if (createInfo == null || multipartInfo == null
                    || TextUtils.isEmpty(createInfo.mPreuploadUrl)
                    || TextUtils.isEmpty(initInfo.mEndPoint)
                    || TextUtils.isEmpty(multipartInfo.Bucket)) {
                throw new FailedContinueUploadException();
            }
            // biz_id is sent with an empty value.
            String url = "https:" + initInfo.mEndPoint + "/"
                    + initInfo.mUposUri + "?uploadId=" + multipartInfo.UploadId
                    + "&profile=dspupos/android2" + "&biz_id=";

            for (int i = 0; i < 3; i++) {
                CompleteMultipartUploadResult result =
                        MultipartUploadApi.completeMultipartUpload(url, initInfo.mAuth);
                if (result == null || TextUtils.isEmpty(result.Bucket)) {
                    ClipVideoApi.sendClipRequest(createInfo.videoId, stage, url, "");

                    FollowingTraceReporter.reportWithCount("vc_upload_flagment", String.valueOf(createInfo.videoId),
                            uposUri, "3", "", "0", networkType);
                    continue;
                }

                FollowingTraceReporter.reportWithCount("vc_upload_flagment", String.valueOf(createInfo.videoId),
                        uposUri, "3", "", "1", networkType);
                return;
            }
            throw new FailedContinueUploadException();
        }
    }

    /**
     * Runs its child steps in order and reports their weight-weighted progress. It is both the
     * root chain and the base of PartsStep.
     */
    class UploadStepGroup extends UploadStep {

        protected List<UploadStep> steps = new ArrayList<>();

        public UploadStepGroup() {
        }

        public UploadStepGroup(List<UploadStep> steps) {
            this.steps.addAll(steps);
        }

        private int sumWeights() {
            int result = 0;
            for (UploadStep step : steps) {
                result += step.getWeight();
            }
            return result;
        }

        public UploadStepGroup(UploadStep... steps) {
            this(Arrays.asList(steps));
        }

        @Override
        protected void doRun() throws Exception {
            // Cancellation is checked only between steps, so a step already running finishes its
            // network call before the CanceledException.
            for (UploadStep step : steps) {
                if (VideoUploader.this.cancelled) {
                    throw new CanceledException();
                }
                // Skipping finished steps is what lets a later run resume after a failure.
                if (step.isFinished()) {
                    continue;
                }
                step.execute();
            }
        }

        @Override
        public float getProgress() {
            // The zero-weight check avoids dividing by zero. Example: with 8 parts the root weight
            // is 6 + 16 = 22, so after the four steps up to the split plus 3 parts it reports (4 +
            // 6) / 22, about 0.45.
            return getWeight() == 0 ? 0 : 1f * weightedProgress() / getWeight();
        }

        @Override
        protected int getWeight() {
            return sumWeights();
        }

        /**
         * Finished plain steps count their full weight and groups count weight times their own
         * fraction; the sum is truncated to an int.
         */
        private int weightedProgress() {
            float result = 0;
            for (UploadStep step : steps) {
                result += step.getWeight() * step.getProgress();
            }
            return (int) result;
        }
    }

    /**
     * Base of every step: a weight for progress and a one-way finished flag.
     */
    abstract class UploadStep {
        protected boolean finished = false;

        protected boolean isFinished() {
            return finished;
        }

        protected int getWeight() {
            return 1;
        }

        /**
         * finished is set only when doRun returns normally; an exception leaves the step
         * unfinished, so a later run executes it again. afterRun posts progress after every
         * finished step, groups included.
         */
        public final void execute() throws Exception {
            beforeRun();
            doRun();
            finished = true;
            afterRun();
        }

        protected void beforeRun() {
        }

        protected abstract void doRun() throws Exception;

        protected void afterRun() {
            postProgress();
        }

        /**
         * Plain steps report all or nothing: 0 until finished, then 1.
         */
        public float getProgress() {
            return isFinished() ? 1 : 0;
        }
    }

    /**
     * Each of these three exceptions ends the run with its own result: CANCELED,
     * FAILED_CONTINUE_UPLOAD or FAILED_REUPLOAD.
     */
    private static class CanceledException extends Exception {
    }

    private static class FailedContinueUploadException extends Exception {
    }

    private static class FailedReuploadException extends Exception {
    }

    /**
     * Chunk sizing in bytes: a file that fits in one 1048576-byte chunk is split into two halves
     * rounded up to 4096; a larger file starts at 1048576 and doubles the size while there are
     * more than 10 chunks, up to 4194304.
     */
    private static class ChunkMath {
        /**
         * 按目标和合适的大小来均分
         */
        public static int calcChunkSize(int inputSize) {
            int targetSize = 0;
            // Example: 500000 bytes gives a count of 1, so the size is 250000 rounded up to 4096,
            // which is 253952, giving 2 chunks. 30000000 bytes gives counts of 29 and then 15,
            // then stops at 4194304 with 8 chunks.
            if (chunkCount(inputSize, 1048576) < 2) {
                targetSize = roundUp(inputSize / 2, 4096);
            } else {
                targetSize = 1048576;
                // The cap can leave more than 10 chunks: 100000000 bytes stays at 4194304 and
                // gives 24 chunks.
                while (targetSize < 4194304 && chunkCount(inputSize, targetSize) > 10) {
                    targetSize = targetSize * 2;
                }
            }
            return targetSize;
        }

        public static int alignToChunk(int inputSize) {
            return chunkCount(inputSize, calcChunkSize(inputSize));
        }

        /**
         * A ceiling division; a size of 0 gives 0 chunks instead of dividing by zero, which is the
         * result for an empty file.
         */
        private static int chunkCount(int inputSize, int targetSize) {
            if (targetSize == 0) {
                return 0;
            } else {
                return roundUp(inputSize, targetSize) / targetSize;
            }
        }

        private static int roundUp(int a, int alignTo) {
            if (alignTo == 0) {
                return 0;
            }

            // Rounds a up to the next multiple: roundUp(250000, 4096) = 254095 / 4096 * 4096 = 62
            // * 4096 = 253952.
            return ((alignTo - 1) + a) / alignTo * alignTo;
        }
    }

    /**
     * A SoftReference lets the uploader be collected while the task is still queued or running;
     * each callback then stops, and doInBackground returns CANCELED.
     */
    private static class UploadAsyncTask extends AsyncTask<Void, Void, UploadResultEvent.UploadResult> {
        private SoftReference<VideoUploader> uploaderRef;
        private String errorMessage;
        private Context appContext;

        public UploadAsyncTask(VideoUploader uploader) {
            this.uploaderRef = new SoftReference<>(uploader);
            // The application context is kept so the draft can still be updated after the screen
            // that started the upload is gone.
            this.appContext = uploader.context.getApplicationContext();
        }

        @Override
        protected void onPreExecute() {
            if (uploaderRef == null || uploaderRef.get() == null) {
                return;
            }
            // Runs on the main thread before doInBackground, so a cancel flag left over from an
            // earlier run cannot stop this one.
            uploaderRef.get().cancelled = false;
        }

        @Override
        protected UploadResultEvent.UploadResult doInBackground(Void... voids) {
            try {
                if (uploaderRef == null || uploaderRef.get() == null) {
                    return UploadResultEvent.UploadResult.CANCELED;
                }
                // An initial progress event is posted before any step runs; on a resumed run it
                // already counts the steps finished earlier.
                uploaderRef.get().postProgress();
                uploaderRef.get().stepGroup.execute();
            } catch (CanceledException e) {
                return UploadResultEvent.UploadResult.CANCELED;
            } catch (FailedContinueUploadException e) {
                return UploadResultEvent.UploadResult.FAILED_CONTINUE_UPLOAD;
            } catch (FailedReuploadException e) {
                return UploadResultEvent.UploadResult.FAILED_REUPLOAD;
            } catch (BiliApiException e) {
                // Stage 2 means the error came from creating the post, so the create-failed notice
                // and its trace are sent only then.
                if (uploaderRef != null && uploaderRef.get().stage == 2) {
                    ClipVideoApi.notifyCreateFailed();

                    FollowingTraceReporter.reportWithCount("vc_upload_flagment", "",
                            "", "6", "", "0", uploaderRef.get().networkType);
                }
                // Codes 5 and 666 map to results that carry the server message; any other code
                // maps to FAILED_UNKNOWN.
                if (e.mCode == 5) {
                    errorMessage = e.getMessage();
                    return UploadResultEvent.UploadResult.INVALID_WORD;
                } else if (e.mCode == 666) {
                    errorMessage = e.getMessage();
                    return UploadResultEvent.UploadResult.SERVER_DEFINED;
                }
                errorMessage = e.getMessage();
                return UploadResultEvent.UploadResult.FAILED_UNKNOWN;
            } catch (Exception e) {
                ErrorReporter2.report(e);
                return UploadResultEvent.UploadResult.FAILED_UNKNOWN;
            }
            return UploadResultEvent.UploadResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(UploadResultEvent.UploadResult result) {
            if (uploaderRef == null || uploaderRef.get() == null) {
                return;
            }
            // The upload lock is released before the result is handled, so upload() or reset() can
            // start again from a result listener.
            uploaderRef.get().uploading = false;
            uploaderRef.get().editSession.updateUpload(appContext, false);
            switch (result) {
                case SUCCESS:
                    // On success the draft is cleared and deleted, and the local card is posted so
                    // the feed can show the post.
                    uploaderRef.get().setRunning(true);
                    uploaderRef.get().clearDraft();
                    uploaderRef.get().postUploadSuccess();
                    uploaderRef.get().editSession.deleteFromDraft(appContext);
                    break;
                case FAILED_CONTINUE_UPLOAD:
                case FAILED_UNKNOWN:
                    uploaderRef.get().showFailure();
                    EventBus.getDefault().post(new UploadResultEvent(result));
                    break;
                case INVALID_WORD:
                case SERVER_DEFINED:
                    uploaderRef.get().showFailure();
                    EventBus.getDefault().post(new UploadResultEvent(result, errorMessage));
                    break;
                case CANCELED:
                    EventBus.getDefault().post(new UploadResultEvent(result));
                    break;
                case FAILED_REUPLOAD:
                    // The chain is rebuilt only for this result, so the next upload() starts again
                    // from creating the post; the other failures keep finished steps and resume.
                    uploaderRef.get().initSteps();
                    uploaderRef.get().showFailure();
                    EventBus.getDefault().post(new UploadResultEvent(result));
                    break;
                default:
                    break;
            }
            // Runs for every result, including CANCELED, so draft views reload the upload state
            // set above.
            uploaderRef.get().editSession.notifyReloadDraft();
        }
    }
}
