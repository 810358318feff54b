/*
 * Drives publishing of text, image and video posts. Each publish method first runs a server check
 * on the text through checkContent. Only when that observable completes does it build one
 * UploadTask in the uploader field, start it and tell the view. A task is created only while no
 * other task is running. The view is held weakly and checked again before it is used, so callbacks
 * that arrive after it is gone mostly do nothing. setQuery and handleCheckResult fetch and apply
 * the account's check result, which later uploads reuse, while requestLocation and the image GPS
 * scan feed location data to the view.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.bilibili.api.BiliApiException;
import com.bilibili.base.AppHolder;
import com.bilibili.base.BiliContext;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.bplus.clipvideo.ui.draft.VideoClipEditSession;
import com.bilibili.bplus.following.help.BindPhoneHelper;
import com.bilibili.bplus.following.publish.upload.ImageUploader;
import com.bilibili.bplus.following.publish.upload.RepostUploadTask;
import com.bilibili.bplus.following.publish.upload.UploadTask;
import com.bilibili.bplus.following.publish.upload.VideoUploader;
import com.bilibili.bplus.following.publish.view.ImageEditorLauncher;
import com.bilibili.bplus.followingcard.api.entity.FollowingContent;
import com.bilibili.bplus.followingcard.api.entity.RecommendPoi;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.followingcard.net.entity.CheckResult;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

import java.lang.ref.WeakReference;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class PublishPresenter extends BasePublishPresenter implements PublishContract.PublishPresenterApi {
    /**
     * Weak, so the presenter does not keep the view alive; most uses call get() again and bail out
     * on null.
     */
    private WeakReference<PublishContract.PublishView> viewRef;
    /**
     * Passed to every uploader; it stays 0 until setAttentionFragment sets it.
     */
    private int publishMode;
    /**
     * Passed to the image and video uploaders, while isDraft below only decides whether
     * notifyPublishState also calls onShareSuccess.
     */
    private boolean isNotDraft;
    private boolean isDraft;
    /**
     * Handed to setSaveDraft on each uploader that is built.
     */
    private boolean isFlagged;
    /**
     * The single upload task; a new publish is refused while its isRunning() is true.
     */
    private UploadTask uploader;
    /**
     * Set only by the response in setQuery and passed to each uploader, so it is null until that
     * response arrives.
     */
    private CheckResult checkResult;

    public PublishPresenter(PublishContract.PublishView view, boolean isDraft, boolean fromFlagged) {
        super(view.getActivity(), view);
        viewRef = new WeakReference<>(view);
        this.isNotDraft = !isDraft;
        this.isDraft = isDraft;
        this.isFlagged = fromFlagged;
    }

    @Override
    public void publishText(final FollowingContent content) {
        // With no view or null text the call returns silently and the user sees nothing.
        if (viewRef == null || viewRef.get() == null || content.text == null)
            return;
        // Length is counted in Java chars: a 233-char text passes, while a 234-char text shows the
        // limit toast and stops.
        if (content.text.length() > 233) {
            viewRef.get().showToastRes(R.string.publish_max_text);
            return;
        }
        // needMoreCheck is false, so text posts never get the mobile-data prompt; only onCompleted
        // acts, because checkContent shows failures itself.
        checkContent(content.text, false).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                // Checked again here because the server check is asynchronous: a second tap during
                // the check would otherwise start a second task and overwrite the field.
                boolean uploading = uploader != null && uploader.isRunning();
                if (uploading || getContext() == null)
                    return;
                // Repost tasks are built without isNotDraft, unlike image and video tasks.
                uploader = new RepostUploadTask(getContext(), content, publishMode, checkResult);
                uploader.setSaveDraft(isFlagged);
                uploader.upload();
                // Runs as soon as upload() has been called, not when the upload finishes.
                notifyPublishState();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {

            }
        });
    }

    @Override
    public void publishImages(final List<BaseMedia> medias, final FollowingContent content, final boolean isRepost) {
        // Early exit before any dialog; onCompleted in uploadImages checks again because the
        // dialog and the server check both wait.
        boolean uploading = uploader != null && uploader.isRunning();
        if (uploading) {
            return;
        }
        // With edited images the user chooses: cancel uploads without compression and confirm
        // uploads compressed. If the view or activity is gone, no dialog appears and nothing is
        // uploaded.
        if (ImageEditorLauncher.hasEditedImage(medias)) {
            if (viewRef != null && viewRef.get() != null && viewRef.get().getActivity() != null)
                new AlertDialog.Builder(viewRef.get().getActivity()).setMessage(R.string.following_edit_image_save)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                uploadImages(medias, content, isRepost, false);
                            }
                        }).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        uploadImages(medias, content, isRepost, true);
                    }
                }).create().show();
        } else {
            uploadImages(medias, content, isRepost, false);
        }
    }

    /**
     * enableCompress switches the new ImageUploader into compressed mode before upload; the cast
     * holds because the field was just assigned an ImageUploader.
     */
    private void uploadImages(final List<BaseMedia> medias, final FollowingContent content, final boolean isRepost, final boolean enableCompress) {
        checkContent(content.text, false).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                boolean uploading = uploader != null && uploader.isRunning();
                if (uploading || getContext() == null)
                    return;
                uploader = new ImageUploader(getContext(), medias, content, isNotDraft, publishMode, isRepost, checkResult);
                uploader.setSaveDraft(isFlagged);
                if (enableCompress) {
                    ((ImageUploader) uploader).enableCompress().upload();
                } else
                    uploader.upload();
                notifyPublishState();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {

            }
        });
    }

    @Override
    public void publishVideo(final VideoClipEditSession session, final FollowingContent content, final String emitPos) {
        boolean uploading = uploader != null && uploader.isRunning();
        if (uploading) {
            return;
        }
        // The extra network check, with its mobile-data dialog, applies only when
        // isFollowingFreeData() is false.
        final boolean needMoreCheck = !FollowingRouteHelper.isFollowingFreeData();
        checkContent(content.text, needMoreCheck).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                    boolean uploading = uploader != null && uploader.isRunning();
                    if (uploading || getContext() == null)
                        return;
                    uploader = new VideoUploader(getContext(), session, content, emitPos, isNotDraft, publishMode, checkResult);
                    uploader.setSaveDraft(isFlagged);
                    uploader.upload();
                    notifyPublishState();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {

            }
        });
    }

    @Override
    public void setQuery(String topic) {
        if (getContext() == null)
            return;
        // Sends the same server check that checkContent sends. This is the only place the result
        // is stored in checkResult, and it is applied with the topic shown. A failure is only
        // reported, and checkResult keeps its old value.
        FollowingNetApi.checkUserEnable2(BiliAccount.getInstance(getContext()).getMid(), 0, topic, new ApiCallback<CheckResult>() {
            @Override
            public void onSuccess(@Nullable CheckResult list) {
                checkResult = list;
                handleCheckResult(checkResult, true);
            }

            @Override
            public void onError(Throwable t) {
                ErrorReporter2.report(t);
            }
        });
    }

    @Override
    public void handleCheckResult(@Nullable CheckResult result, boolean isTopicShow) {
        super.handleCheckResult(result, isTopicShow);
        if (result != null) {
            // Limits are saved only when positive, so a 0 from the server leaves whatever
            // MediaLoadPrefs already holds untouched.
            if (result.gifLimit > 0) {
                MediaLimitPrefs.setGifMaxSize(AppHolder.getApplication(), result.gifLimit);
            }
            if (result.clipTime > 0) {
                MediaLimitPrefs.setClipMaxTime(AppHolder.getApplication(), result.clipTime);
            }
            if (viewRef != null && viewRef.get() != null) {
                if (result.preJudge != null) {
                    // Lottery and goods each need the nested object present and a value of exactly
                    // 1; any other value leaves the button as it is rather than hiding it.
                    if (result.preJudge.lott != null && result.preJudge.lott.lotteryRight == 1) {
                        viewRef.get().showLotteryButton();
                    }
                    if (result.preJudge.openGoods != null && result.preJudge.openGoods.status == 1) {
                        viewRef.get().showMallButton();
                    }
                }
                // A voteRight of 0 hides the vote entry, whereas the lottery and goods entries
                // above need a value of 1 to show.
                if (result.voteRight == 0) {
                    viewRef.get().hideVoteLayout();
                }
            }
        }
    }

    // Completes once the server accepts the text and, if requested, the network check passes.
    public Observable checkContent(final String topic, final boolean needMoreCheck) {
        // Nothing is sent until subscribe is called, and each subscription sends its own request.
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                Subscriber subscriber = (Subscriber) o;
                requestCheck(subscriber);
            }

            private void requestCheck(Subscriber subscriber) {
                // When the view is gone the subscriber is never signalled, so the caller's upload
                // never starts.
                if (viewRef == null || viewRef.get() == null || getContext() == null)
                    return;
                // The progress indicator is dismissed in both callbacks, except onSuccess after
                // the view is gone.
                viewRef.get().showProgress(R.string.following_publishing);
                FollowingNetApi.checkUserEnable2(BiliAccount.getInstance(getContext()).getMid(), 0, topic, new ApiCallback<CheckResult>() {
                    @Override
                    public void onSuccess(@Nullable CheckResult result) {
                        if (viewRef == null || viewRef.get() == null)
                            return;
                        viewRef.get().dismissProgress();
                        if (result != null) {
                            // mResult 0 means accepted, and only then can the subscriber complete.
                            // For any other code, the server message is toasted when showBindTip
                            // returns false, and the subscriber is left pending. A null result
                            // only dismisses the progress indicator.
                            if (result.mResult == 0) {
                                if (needMoreCheck)
                                    PublishPresenter.this.checkNetwork(subscriber);
                                else
                                    subscriber.onCompleted();
                            } else {
                                if (viewRef.get().getActivity() != null
                                        && !BindPhoneHelper.showBindTip(viewRef.get().getActivity(), result.mResult, result.mErrMsg)) {
                                    ToastHelper.showShort(getContext(), result.mErrMsg);
                                }
                            }
                        }
                    }
                    @Override
                    public void onError(Throwable t) {
                        // Failures never reach subscriber.onError; they are reported and toasted.
                        // A BiliApiException shows its own message when that message is non-empty,
                        // and any other error shows the generic network hint.
                        if (viewRef != null && viewRef.get() != null) {
                            viewRef.get().dismissProgress();
                        }
                        ErrorReporter2.report(t);
                        if (t instanceof BiliApiException) {
                            ToastHelper.showShort(BiliContext.getApplication(), TextUtils.isEmpty(t.getMessage()) ? getContext().getString(R.string.hint_network_unavailable) : t.getMessage());
                        } else {
                            ToastHelper.showShort(BiliContext.getApplication(), getContext().getString(R.string.hint_network_unavailable));
                        }
                    }
                });
            }
        });
    }

    /**
     * On a connected network that is not mobile, the subscriber completes at once. On mobile data
     * the user is asked first and it completes only on continue. With no active network a toast is
     * shown and it never completes.
     */
    private void checkNetwork(Subscriber subscriber) {
        if (getContext() != null) {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnectedOrConnecting()) {
                boolean isMobileNet = NetworkMonitor.getInstance().isMobile();
                if (isMobileNet) {
                    if (viewRef != null && viewRef.get() != null && viewRef.get().getActivity() != null) {
                        Activity activity = viewRef.get().getActivity();
                        // A finishing activity gets no dialog, which leaves the publish pending.
                        if (activity == null || activity.isFinishing())
                            return;
                        new AlertDialog.Builder(activity)
                                .setView(R.layout.dialog_upload_tip)
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel only closes the dialog; the subscriber stays
                                        // pending, so nothing is uploaded.
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton(R.string.tip_continue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                subscriber.onCompleted();
                            }
                        }).show();
                    }
                } else {
                    subscriber.onCompleted();
                }
            } else {
                if (viewRef != null && viewRef.get() != null)
                    viewRef.get().showToastRes(R.string.hint_network_unavailable);
            }
        }
    }

    @Override
    public void setAttentionFragment(int publishMode) {
        // Read only when the next uploader is built, so a task that is already running keeps its
        // old mode.
        this.publishMode = publishMode;
    }

    @Override
    public void requestLocation() {
        // Only errorCode 0 is handled, and other codes are dropped with nothing shown. The
        // coordinates go to the view first, then the same point is used to fetch a recommended
        // POI.
        LocationHelper.getInstance(AppHolder.getApplication()).requestLocation(((locationInfo, errorCode, errorMsg) -> {
            if (errorCode == 0) {
                if (viewRef.get() != null)
                    viewRef.get().onLocationUpdated(locationInfo.getLatitude(), locationInfo.getLongitude());
                FollowingNetApi.loadRecommendedPoi(locationInfo.getLatitude(), locationInfo.getLongitude(), new ApiCallback<RecommendPoi>() {
                    @Override
                    public void onSuccess(@Nullable RecommendPoi item) {
                        // A null POI or a gone view is sent to onError, which is empty, so the
                        // view simply gets no POI.
                        if (item == null || viewRef.get() == null) {
                            onError(new Throwable());
                            return;
                        }
                        viewRef.get().onPoiSelected(item);
                    }

                    @Override
                    public void onError(Throwable t) {
                    }
                });
            }
        }));
    }

    /**
     * Draft sessions get onShareSuccess before onPublishSuccess; all others get only
     * onPublishSuccess.
     */
    private void notifyPublishState() {
        if (viewRef == null || viewRef.get() == null) {
            return;
        }
        if (isDraft) {
            viewRef.get().onShareSuccess();
        }
        viewRef.get().onPublishSuccess();
    }

    @Override
    public void checkContent(List<BaseMedia> images, MediaValidListener listener) {
        if (images != null) {
            Observable.from(images).map(baseMedia -> ExifImages.hasGpsInfo(baseMedia.getPath()))
                    .subscribeOn(SchedulerProvider.ioScheduler())
                    .observeOn(SchedulerProvider.mainScheduler())
                    .subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            handleValid(aBoolean);
                        }

                        private void handleValid(Boolean aBoolean) {
                            if (aBoolean) {
                                listener.onAccepted();
                                unsubscribe();
                            }
                        }
                    });
        }
    }

    /**
     * Listener for the GPS scan in checkContent.
     */
    public interface MediaValidListener {
        void onAccepted();
    }
}
