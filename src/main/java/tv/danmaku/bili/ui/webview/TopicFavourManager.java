/*
 * Tracks whether one topic is favoured and changes that state through TopicApiService, sending the
 * signed-in account's access key with each request. loadFavourStatus fills the cached flag from
 * the server, and toggleFavour reads the flag to choose between favouring and unfavouring. Only
 * the asynchronous callbacks change the flag, and each change also shows a toast. When no one is
 * signed in, toggleFavour opens login with request code 100, and onActivityResult calls toggle
 * again once that login returns OK. topicId is sent exactly as set, so it is null if setTopicId
 * was never called.
 */
package tv.danmaku.bili.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import app.player.ToastHelper;

import com.bilibili.api.BiliApiException;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.topic.api.FavouredStatus;
import tv.danmaku.bili.ui.topic.api.TopicApiService;

public class TopicFavourManager {
    /**
     * Null or empty means there is no topic, as hasTopicId reports.
     */
    private String topicId;

    /**
     * Starts false and changes only in request callbacks, so two quick toggles before a response
     * both send the same request.
     */
    private boolean favoured;

    public TopicFavourManager() {
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void loadFavourStatus(final Context context) {
        String token = BiliAccount.getInstance(context).getAccessKey();
        TopicApiService topicService = ServiceFactory.createService(TopicApiService.class);
        topicService.queryFavorStatus(token, topicId)
                .enqueue(new ApiCallback<FavouredStatus>() {
                    @Override
                    public void onDataSuccess(@Nullable FavouredStatus result) {
                        // A null body leaves the cached flag as it was.
                        if (null != result) {
                            favoured = result.favoured;
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Failures are only logged, and favoured keeps its earlier value.
                        BLog.w(t.getMessage(), t);
                    }
                });
    }

    private void favourTopic(final Context context) {
        String token = BiliAccount.getInstance(context).getAccessKey();
        TopicApiService topicService = ServiceFactory.createService(TopicApiService.class);

        topicService.favorTopic(token, topicId)
                .enqueue(new ApiCallback<Void>() {
                    @Override
                    public void onDataSuccess(@Nullable Void result) {
                        favoured = true;
                        ToastHelper.show(context, AppResources.StringRes2.msg_topic_fav_success, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // this error code is handled like a success
                        if((t instanceof BiliApiException) && ((BiliApiException)t).mCode == 15002){
                            // Goes through the success path, so favoured becomes true and the
                            // success toast is shown.
                            onDataSuccess((Void) null);
                        } else{
                            ToastHelper.show(context, AppResources.StringRes2.msg_topic_fav_fail, Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    private void unfavourTopic(final Context context) {
        String token = BiliAccount.getInstance(context).getAccessKey();
        TopicApiService topicService = ServiceFactory.createService(TopicApiService.class);

        topicService.unFavorTopic(token, topicId)
                .enqueue(new ApiCallback<Void>() {
                    @Override
                    public void onDataSuccess(@Nullable Void result) {
                        favoured = false;
                        ToastHelper.show(context, AppResources.StringRes2.msg_topic_unfav_success, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // On failure favoured is left unchanged, so the next toggle tries to
                        // unfavour again.
                        ToastHelper.show(context, AppResources.StringRes2.msg_topic_unfav_fail, Toast.LENGTH_SHORT);
                    }
                });
    }

    public void toggleFavour(final Context context) {
        if (!BiliAccount.getInstance(context).isLoggedIn()) {
            // Request code 100 is the value onActivityResult checks to retry the toggle after
            // login.
            Router.getGlobal().withContext(context)
                    .withRequestCode(100).open("activity://main/login/");
        } else {
            Intent result = new Intent();
            if (favoured) {
                unfavourTopic(context);
                // Both branches use the key "unfav_topic_id". Here it carries the topic id, and
                // the favour branch stores an empty string. The extra is set before the request
                // completes, whatever its outcome.
                result.putExtra("unfav_topic_id", topicId);
            } else {
                favourTopic(context);
                result.putExtra("unfav_topic_id", "");
            }
            // The result is only set when the context is an MWebActivity; otherwise the intent is
            // dropped.
            if (context instanceof MWebActivity) {
                ((MWebActivity) context).setResult(Activity.RESULT_OK, result);
            }
        }
    }

    public boolean isFavoured() {
        return favoured;
    }

    public boolean hasTopicId() {
        return !TextUtils.isEmpty(topicId);
    }

    /**
     * Returns true only for request code 100 with RESULT_OK, after the toggle runs again. For
     * example, a cancelled login returns false and nothing is sent.
     */
    public boolean onActivityResult(MWebActivity context, int requestCode, int resultCode) {
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                toggleFavour(context);
                return true;
            }
        }
        return false;
    }
}
