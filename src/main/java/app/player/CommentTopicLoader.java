/*
 * Loads the comment topic for the thread in a CommentContext, keeping the last response in memory.
 * A non-empty cached topic is returned straight to the callback. Otherwise CommentApi.fetchTopic
 * is called with the thread id, type, current account mid and the "from" value. The loading flag
 * is shared between loadTopic and the response callback, so only one request is in flight at a
 * time.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.model.BiliCommentTopic;
import com.bilibili.app.comm.comment2.model.CommentApi;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

class CommentTopicLoader {

    private BiliCommentTopic topic;
    private boolean loading;

    private CommentContext commentContext;
    private Context context;

    public CommentTopicLoader(Context context, CommentContext commentContext) {
        this.context = context;
        this.commentContext = commentContext;
    }

    public void loadTopic(String from, final ApiCallback<BiliCommentTopic> callback) {
        // A call made while a request is in flight is dropped, and its callback is never invoked.
        if (commentContext == null || loading) {
            return;
        }
        loading = true;
        // The cache is used only when a callback is present; with a null callback the topic is
        // fetched again.
        if (topic != null && !topic.isEmpty() && callback != null) {
            loading = false;
            callback.onSuccess(topic);
            return;
        }

        CommentApi.fetchTopic(commentContext.getThreadId(), commentContext.getType(), BiliAccount.getInstance(context).getMid(), from,
                new ApiCallback<BiliCommentTopic>() {
                    @Override
                    public void onSuccess(@Nullable BiliCommentTopic data) {
                        // The cache is overwritten even with null or empty data, but such values
                        // never satisfy the cache check on the next call.
                        topic = data;
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                        // The loading flag is cleared after the caller's callback runs. A nested
                        // loadTopic call made from inside onSuccess or onError is therefore
                        // dropped.
                        loading = false;
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                        loading = false;
                    }

                    @Override
                    public boolean isCancel() {
                        // Cancellation follows the caller's callback; with no callback, the
                        // request is never treated as cancelled.
                        return callback != null && callback.isCancel();
                    }
                });
    }
}
