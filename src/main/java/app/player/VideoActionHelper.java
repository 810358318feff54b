/*
 * Sends like, dislike and triple-like requests for a video, reports the clicks and shows toasts
 * for the outcome. The callback-interface methods check context and detail, then network and
 * login. All except triple-like report an event, and each hands its data to a private post method.
 * Each post method builds a params map, enqueues the request and wraps the caller's callback. On
 * success the wrapper updates the shared BiliVideoDetail before the caller's onSuccess runs, so
 * callers read the new state there. setLike and setDislike skip the network and login checks and
 * pass a raw ApiCallback straight through.
 */
package app.player;

import android.support.v4.util.ArrayMap;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.bilibili.api.BiliApiException;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;

import tv.danmaku.bili.AppResources.StringRes2;
import tv.danmaku.bili.ui.video.VideoReporter;
import tv.danmaku.bili.ui.video.VideoUrlUtils;
import tv.danmaku.bili.ui.video.api.BiliVideoDetail;
import tv.danmaku.bili.ui.video.api.VideoApiService;
import tv.danmaku.bili.ui.video.api.VideoRecommend;
import tv.danmaku.bili.ui.video.api.VideoTripleLike;
import tv.danmaku.bili.ui.video.helper.LoginNavigator;
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils;

public class VideoActionHelper {
    /**
     * Used for resources, the account and the login check; a null context makes every public
     * method return without reporting or sending anything.
     */
    private Context context;

    public VideoActionHelper(Context context) {
        this.context = context;
    }

    /**
     * onLikeChanged receives the state read after the request succeeded. onTripleLike has an empty
     * default, so callers that only like or dislike implement a single method.
     */
    public interface ActionCallback {
        void onLikeChanged(boolean isLiked);

        default void onTripleLike(VideoTripleLike tripleLike) {
        }
    }

    /**
     * Nothing is sent when offline (a hint toast is shown) or when checkLogin fails; the report
     * events fire only after both checks pass.
     */
    public void likeVideo(final BiliVideoDetail detail, @Nullable String from,
                          final ActionCallback actionCallback) {
        if (this.context == null || detail == null) {
            return;
        }

        // Toasts inside the asynchronous callbacks use the application context, while message
        // strings are still read from the held context.
        final Context appContext = this.context.getApplicationContext();
        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
            ToastHelper.showShort(appContext, this.context.getString(StringRes2.player_feedback_report_network_hint));
            return;
        }
        // A false result returns at once, with no report, no account read and no request.
        if (!LoginNavigator.checkLogin(this.context)) {
            return;
        }
        final String accessKey = BiliAccount.getInstance(appContext).getAccessKey();

        // report event
        if (VideoDetailUtils.isLiked(detail)) {
            // The report reads the state before the request: a video already liked logs the undo
            // event, because this click will toggle the like off.
            Reporter2.reportVinfoUndoRecommendClick(detail.mTitle, String.valueOf(detail.mAvid));
        } else {
            Reporter2.reportVinfoRecommendClick(detail.mTitle, String.valueOf(detail.mAvid));
        }

        // Logged for every click regardless of direction.
        VideoReporter.reportLikeClick(detail.mAvid);

        // postLike flips the detail's like state before this callback's onSuccess runs, so isLiked
        // below reflects the result of the click.
        postLike(accessKey, detail, VideoUrlUtils.validOrDefault(from), new ApiCallback<VideoRecommend>() {
            @Override
            public void onSuccess(@Nullable VideoRecommend result) {
                String msg;
                // Example: the video was not liked and the request succeeds. The wrapper toggles
                // it to liked, so this branch picks the server's toast when non-empty, else the
                // default success text. If it was liked, the toggle makes it unliked and the
                // cancel text is shown.
                if (VideoDetailUtils.isLiked(detail)) {
                    if (result != null && !TextUtils.isEmpty(result.toast)) {
                        msg = result.toast;
                    } else {
                        msg = context.getResources().getString(StringRes2.video_detail_recommend_message_success);
                    }
                } else {
                    msg = context.getResources().getString(StringRes2.video_detail_recommend_message_cancel);
                }

                Toast toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
                // A text toast has no view where the system draws it (Android 11+ for apps that
                // target it, and this host); otherwise the null check covers a view without the
                // standard message id. Centering matters for multi-line server text.
                TextView tv = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);
                if (tv != null) {
                    tv.setGravity(Gravity.CENTER);
                }
                ToastHelper.showCompat(toast);

                // Receives the post-toggle state, true when the video is now liked.
                if (actionCallback != null) {
                    actionCallback.onLikeChanged(VideoDetailUtils.isLiked(detail));
                }
            }

            @Override
            public void onError(Throwable t) {
                String errorMessage = null;
                // Only a BiliApiException contributes its message; any other throwable, or an
                // empty message, falls back to the fixed texts below.
                if (t instanceof BiliApiException) {
                    errorMessage = t.getMessage();
                }

                if (TextUtils.isEmpty(errorMessage)) {
                    // On error the wrapper did not toggle, so isLiked still shows the state before
                    // the click: liked means a failed attempt to cancel.
                    if (VideoDetailUtils.isLiked(detail)) {
                        errorMessage = context.getResources().getString(StringRes2.video_detail_recommend_message_cancel_error);
                    } else {
                        errorMessage = context.getResources().getString(StringRes2.video_detail_recommend_message_error);
                    }
                }
                ToastHelper.showShort(appContext, errorMessage);
            }
        });
    }

    /**
     * 切换点赞状态，不检查网络与登录
     *
     * @param detail             视频详情对象
     * @param isLiked            只影响上报的事件
     * @param ApiCallback        回调
     */
    public void setLike(final BiliVideoDetail detail, final boolean isLiked,
                        final ApiCallback<VideoRecommend> ApiCallback) {
        // Returns silently; the ApiCallback is not called in this case.
        if (this.context == null || detail == null) {
            return;
        }

        // report event
        if (VideoDetailUtils.isLiked(detail)) {
            // The outer branch picks undo or do from the current state, and isLiked picks the
            // player event (true) or the endpage event (false). Example: a liked detail with
            // isLiked false logs the endpage undo event.
            if (isLiked) {
                Reporter2.reportPlayerUndoRecommendClick(String.valueOf(detail.mAvid), detail.mTitle);
            } else {
                Reporter2.reportEndpageUndoRecommendClick(String.valueOf(detail.mAvid), detail.mTitle);
            }
        } else {
            if (isLiked) {
                Reporter2.reportPlayerRecommendClick(String.valueOf(detail.mAvid), detail.mTitle);
            } else {
                Reporter2.reportEndpageRecommendClick(String.valueOf(detail.mAvid), detail.mTitle);
            }
        }

        // The account is read with no login check; if the key is empty, postLike simply leaves it
        // out of the request.
        final String accessKey = BiliAccount.getInstance(this.context).getAccessKey();

        // A null from means the request carries no from field.
        postLike(accessKey, detail, null, ApiCallback);
    }

    private static void postLike(String accessKey,
                                 final BiliVideoDetail detail,
                                 @Nullable String from, final ApiCallback<VideoRecommend> apiCallback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // A null or empty key is not sent.
        if (!TextUtils.isEmpty(accessKey)) {
            params.put("access_key", accessKey);
        }
        // aid is only sent when it is not 0
        if (detail.mAvid != 0l) {
            params.put("aid", detail.mAvid);
        }

        // Only null is skipped here; an empty string would still be sent.
        if (from != null) {
            params.put("from", from);
        }

        // Both flags describe the state before the toggle. Example: liked and not disliked sends
        // like=1, dislike=0.
        params.put("like", VideoDetailUtils.isLiked(detail) ? 1 : 0);
        params.put("dislike", VideoDetailUtils.isDisliked(detail) ? 1 : 0);

        ApiCallback<VideoRecommend> callback = new ApiCallback<VideoRecommend>() {
            @Override
            public void onSuccess(@Nullable VideoRecommend result) {
                // The toggle happens only on success and before forwarding, so a failed request
                // leaves the detail unchanged.
                VideoDetailUtils.toggleLike(detail);
                if (apiCallback != null) {
                    apiCallback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (apiCallback != null) {
                    apiCallback.onError(t);
                }
            }
        };

        // A service is created per call; enqueue returns immediately and the result arrives
        // through the wrapper.
        VideoApiService api = ServiceFactory.create(VideoApiService.class);
        api.like(params).enqueue(callback);
    }

    /**
     * Mirrors likeVideo for dislikes, but has no VideoReporter call and no server-supplied toast
     * text.
     */
    public void dislikeVideo2(final BiliVideoDetail detail, @Nullable String from,
                              final ActionCallback actionCallback) {
        if (this.context == null || detail == null) {
            return;
        }

        final Context appContext = this.context.getApplicationContext();
        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
            ToastHelper.showShort(appContext, this.context.getString(StringRes2.player_feedback_report_network_hint));
            return;
        }
        if (!LoginNavigator.checkLogin(this.context)) {
            return;
        }
        final String accessKey = BiliAccount.getInstance(appContext).getAccessKey();


        // report event
        if (VideoDetailUtils.isDisliked(detail)) {
            // Like the like flow, the report uses the pre-request state, so an already disliked
            // video logs the undo event.
            Reporter2.reportVinfoUndoNegativeClick(String.valueOf(detail.mAvid), detail.mTitle);
        } else {
            Reporter2.reportVinfoNegativeClick(String.valueOf(detail.mAvid), detail.mTitle);
        }


        postDislike(accessKey, detail, VideoUrlUtils.validOrDefault(from), new ApiCallback<VideoRecommend>() {
            @Override
            public void onSuccess(@Nullable VideoRecommend result) {
                String msg;
                // postDislike has already toggled the dislike flag, so "disliked" here means the
                // dislike was just applied.
                if (VideoDetailUtils.isDisliked(detail)) {
                    msg = context.getResources().getString(StringRes2.video_detail_dislike_message_success);
                } else {
                    msg = context.getResources().getString(StringRes2.video_detail_dislike_message_cancel);
                }

                ToastHelper.showShort(appContext, msg);

                if (actionCallback != null) {
                    // The dislike state is delivered through the same onLikeChanged method used
                    // for likes.
                    actionCallback.onLikeChanged(VideoDetailUtils.isDisliked(detail));
                }
            }

            @Override
            public void onError(Throwable t) {
                String errorMessage = null;
                if (t instanceof BiliApiException) {
                    errorMessage = t.getMessage();
                }

                // A single fallback message is used whichever direction failed.
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = context.getResources().getString(StringRes2.video_detail_dislike_message_error);
                }
                ToastHelper.showShort(appContext, errorMessage);
            }
        });
    }

    /**
     * 切换不喜欢状态，不检查网络与登录
     *
     * @param detail             视频详情对象
     * @param isDisliked         只影响上报的事件
     * @param ApiCallback        回调
     */
    public void setDislike(final BiliVideoDetail detail, final boolean isDisliked,
                           final ApiCallback<VideoRecommend> ApiCallback) {
        if (this.context == null || detail == null) {
            return;
        }

        // report event
        if (VideoDetailUtils.isDisliked(detail)) {
            // isDisliked picks player or endpage event names; the outer branch picks undo or do
            // from the detail's current dislike state.
            if (isDisliked) {
                Reporter2.reportPlayerUndoRecommendAgainClick(String.valueOf(detail.mAvid), detail.mTitle);
            } else {
                Reporter2.reportEndpageUndoNegativeClick(String.valueOf(detail.mAvid), detail.mTitle);
            }
        } else {
            if (isDisliked) {
                Reporter2.reportPlayerNegativeClick(String.valueOf(detail.mAvid), detail.mTitle);
            } else {
                Reporter2.reportEndpageNegativeClick(String.valueOf(detail.mAvid), detail.mTitle);
            }
        }

        final String accessKey = BiliAccount.getInstance(this.context).getAccessKey();

        // No from value is sent on this path.
        postDislike(accessKey, detail, null, ApiCallback);
    }


    private static void postDislike(String accessKey,
                                    final BiliVideoDetail detail,
                                    @Nullable String from, final ApiCallback<VideoRecommend> apiCallback) {
        // Sends the same fields as postLike, including both like and dislike flags, but on success
        // toggles the dislike state and calls the dislike endpoint.
        ArrayMap<String, Object> params = new ArrayMap<>();
        if (!TextUtils.isEmpty(accessKey)) {
            params.put("access_key", accessKey);
        }
        // aid is only sent when it is not 0
        if (detail.mAvid != 0l) {
            params.put("aid", detail.mAvid);
        }

        if (from != null) {
            params.put("from", from);
        }

        params.put("like", VideoDetailUtils.isLiked(detail) ? 1 : 0);
        params.put("dislike", VideoDetailUtils.isDisliked(detail) ? 1 : 0);

        ApiCallback<VideoRecommend> callback = new ApiCallback<VideoRecommend>() {
            @Override
            public void onSuccess(@Nullable VideoRecommend result) {
                // Toggling before forwarding lets callers read the new dislike state in onSuccess;
                // errors leave it untouched.
                VideoDetailUtils.toggleDislike(detail);
                if (apiCallback != null) {
                    apiCallback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (apiCallback != null) {
                    apiCallback.onError(t);
                }
            }
        };

        VideoApiService api = ServiceFactory.create(VideoApiService.class);
        api.dislikeVideo(params).enqueue(callback);
    }

    /**
     * Unlike the other two flows, no report event is logged before the request.
     */
    public void tripleLikeVideo2(final BiliVideoDetail detail, @Nullable String from,
                                 final ActionCallback actionCallback) {
        if (this.context == null || detail == null) {
            return;
        }

        final Context appContext = this.context.getApplicationContext();
        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
            ToastHelper.showShort(appContext, this.context.getString(StringRes2.player_feedback_report_network_hint));
            return;
        }

        if (!LoginNavigator.checkLogin(this.context)) {
            return;
        }

        final String accessKey = BiliAccount.getInstance(appContext).getAccessKey();


        postTripleLike(accessKey, detail, VideoUrlUtils.validOrDefault(from), new ApiCallback<VideoTripleLike>() {
            @Override
            public void onSuccess(@Nullable VideoTripleLike result) {
                // Runs before any toast, and also when result is null; the detail has already been
                // updated by postTripleLike's wrapper.
                if (actionCallback != null) {
                    actionCallback.onTripleLike(result);
                }

                // A null result shows no toast at all.
                if (result != null) {
                    boolean isLiked = result.like;
                    boolean isCoined = result.coin;
                    boolean isFavoured = result.fav;

                    // All three succeeding shows the success text and none shows the failure text.
                    // When exactly one failed, the message names that one; when exactly one
                    // succeeded, it names the two that failed.
                    if (isLiked && isCoined && isFavoured) {
                        ToastHelper.showShort(appContext, StringRes2.video_detail_recommend_triplet_success);
                    } else {
                        if (!isLiked && !isCoined && !isFavoured) {
                            ToastHelper.showShort(appContext, StringRes2.video_detail_recommend_triplet_failed);
                        } else {
                            if (!isLiked && isCoined && isFavoured) {
                                ToastHelper.showShort(appContext, StringRes2.video_detail_recommend_like_failed);
                            } else {
                                if (isLiked && !isCoined && isFavoured) {
                                    ToastHelper.showShort(appContext, StringRes2.video_detail_recommend_coin_failed);
                                } else {
                                    if (isLiked && isCoined && !isFavoured) {
                                        ToastHelper.showShort(appContext, StringRes2.video_detail_recommend_favorite_failed);
                                    } else {
                                        // Reaching here means exactly one flag is true, since
                                        // all-true, all-false and every two-true case were handled
                                        // above. Example: only like gives coin_favorite_failed,
                                        // only coin gives like_favorite_failed, and only fav gives
                                        // like_coin_failed.
                                        if (isLiked) {
                                            ToastHelper.showShort(appContext, StringRes2.video_detail_recommend_coin_favorite_failed);
                                        } else {
                                            if (isCoined) {
                                                ToastHelper.showShort(appContext, StringRes2.video_detail_recommend_like_favorite_failed);
                                            } else {
                                                ToastHelper.showShort(appContext, StringRes2.video_detail_recommend_like_coin_failed);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                // Every failure, server-side errors included, shows the same check-network
                // message.
                ToastHelper.showShort(appContext, StringRes2.video_detail_recommend_check_network);
            }
        });
    }


    /**
     * @param detail      视频详情对象
     * @param apiCallback 回调
     */
    private static void postTripleLike(String accessKey,
                                       final BiliVideoDetail detail,
                                       @Nullable String from, final ApiCallback<VideoTripleLike> apiCallback) {
        // Only key, aid and from are sent; unlike the like and dislike posts there are no state
        // flags.
        ArrayMap<String, Object> params = new ArrayMap<>();
        if (!TextUtils.isEmpty(accessKey)) {
            params.put("access_key", accessKey);
        }
        // aid is only sent when it is not 0
        if (detail.mAvid != 0l) {
            params.put("aid", detail.mAvid);
        }

        if (from != null) {
            params.put("from", from);
        }

        ApiCallback<VideoTripleLike> callback = new ApiCallback<VideoTripleLike>() {
            @Override
            public void onSuccess(@Nullable VideoTripleLike result) {
                // The result, possibly null, is applied to the detail before the caller's callback
                // sees it.
                VideoDetailUtils.applyTripleLike(detail, result);
                if (apiCallback != null) {
                    apiCallback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (apiCallback != null) {
                    apiCallback.onError(t);
                }
            }
        };

        VideoApiService api = ServiceFactory.create(VideoApiService.class);
        api.tripleLikeVideo(params).enqueue(callback);
    }
}
