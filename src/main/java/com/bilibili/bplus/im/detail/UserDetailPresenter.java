/*
 * Performs the relation actions of a user-detail screen and reflects each outcome in the view.
 * Every action is one asynchronous request. On success, the blacklist and special-follow actions
 * set the view flag to the new state and post a message from string resources. On failure, they
 * show the server message for the matching API exception type, or otherwise a fixed string, and
 * set the flag opposite to the requested state. Blacklist changes also post a ToggleState event on
 * the default EventBus, and special-follow changes update FollowManager. Only unfriend guards
 * against overlapping calls.
 */
package com.bilibili.bplus.im.detail;

import android.content.Context;
import android.support.annotation.Nullable;

import app.player.AnalyticsClient;
import app.player.AppResources9;
import app.player.ConversationManager2;
import app.player.EventTracker2;
import app.player.FollowManager;
import app.player.LiveApiCallback;
import app.player.UserRepository;

import com.bilibili.api.BiliApiException;
import com.bilibili.bilibililive.api.exceptions.LiveBiliApiException;
import com.bilibili.bplus.im.api.ImApi;
import com.bilibili.relation.api.Attention;
import com.bilibili.bplus.im.contacts.RelationApi;
import com.bilibili.bplus.im.conversation.ToggleState;
import com.bilibili.bplus.im.entity.User;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

public class UserDetailPresenter implements UserDetailContract.Presenter {
    private Context context;
    private UserDetailContract.View2 view;
    /**
     * True while an unfriend request is in flight. Both callbacks clear it after telling the view.
     */
    private boolean busy;

    public UserDetailPresenter(Context context, UserDetailContract.View2 view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void unfriend(final long uid) {
        // A repeated call while a request is pending returns with no request and no message.
        if (busy) {
            return;
        }

        busy = true;

        ImApi.unbindFriend(uid, new LiveApiCallback<Void>() {
            @Override
            public void onError(Throwable e) {
                view.onResultCode(AppResources9.StringRes2.tip_cancel_unbind_friend_fail);
                busy = false;
            }

            @Override
            public void onSuccess(@Nullable Void result) {
                // Two analytics events are sent before the view is told of the success.
                EventTracker2.track("single_chat_delete_friend_succeed");
                AnalyticsClient.report("friending_relieve");
                view.onResultCode(AppResources9.StringRes2.tip_cancel_unbind_friend_succ);
                view.onRelationChanged();
                busy = false;
            }
        });
    }

    /**
     * Returns the account access key, which is passed as the first argument of the block and
     * unblock requests.
     */
    private String getCurrentUserId() {
        return BiliAccount.getInstance(context).getAccessKey();
    }

    @Override
    public void loadAttention(long uid) {
        // Passes the access key directly, the same value that getCurrentUserId returns. Errors and
        // a null result leave the view untouched.
        RelationApi.fetchRelation(BiliAccount.getInstance(context).getAccessKey(), uid, new ApiCallback<Attention>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onSuccess(@Nullable Attention result) {
                if (result != null) {
                    boolean followed = false;
                    // Zero means neither flag is set. Any other value below 128, including
                    // negatives, means followed. 128 or more means blacklisted but not followed.
                    // For example, 2 gives followed true and blacklisted false, while 130 gives
                    // followed false and blacklisted true.
                    if (result.attribute == 0) {
                        followed = false;
                    } else if(result.attribute < 128) {
                        followed = true;
                    }

                    view.setFollowed(followed);

                    // attribute values from 128 up mark a blocked user
                    boolean blacklisted = false;

                    if (result.attribute >= 128){
                        blacklisted = true;
                    }

                    view.setBlacklisted(blacklisted);

                    // Special attention is set only when the field is exactly 1.
                    view.setSpecialAttention(result.special == 1);
                }
            }
        });
    }

    @Override
    public void addToBlacklist(final long uid) {
        RelationApi.blockUser(getCurrentUserId(), uid, 71, new ApiCallback<Void>() {
            @Override
            public void onError(Throwable e) {
                // A BiliApiException shows the server message, any other error shows a fixed
                // string, and the view is then marked not blacklisted.
                if (e instanceof BiliApiException) {
                    BiliApiException ex = (BiliApiException) e;
                    view.onResultMessage(ex.getMessage());
                } else {
                    view.onResultCode(AppResources9.StringRes2.title_addblack_failed);
                }

                view.setBlacklisted(false);
            }

            @Override
            public void onSuccess(@Nullable Void result) {
                // The event is posted before the view changes. The conversation is then hidden by
                // the string id from view.getUserId() rather than by uid, and both follow flags
                // are cleared in the view.
                EventBus.getDefault().post(new ToggleState(true));

                view.setBlacklisted(true);
                view.onResultCode(AppResources9.StringRes2.title_addblack_succ);

                ConversationManager2.getInstance().hideConversationById(view.getUserId());
                view.setFollowed(false);
                view.setSpecialAttention(false);
            }
        });
    }

    @Override
    public void removeFromBlacklist(long uid) {
        RelationApi.unblockUser(getCurrentUserId(), uid, 71, new ApiCallback<Void>() {
            @Override
            public void onError(Throwable e) {
                // Same error handling as addToBlacklist, except that the view stays marked
                // blacklisted.
                if (e instanceof BiliApiException) {
                    BiliApiException ex = (BiliApiException) e;
                    view.onResultMessage(ex.getMessage());
                } else {
                    view.onResultCode(AppResources9.StringRes2.im_blacklist_delete_message_failed);
                }
                view.setBlacklisted(true);
            }

            @Override
            public void onSuccess(@Nullable Void result) {
                view.setBlacklisted(false);

                // Here the event is posted after the view flag changes, the reverse of the order
                // in addToBlacklist.
                EventBus.getDefault().post(new ToggleState(false));

                view.onResultCode(AppResources9.StringRes2.im_blacklist_delete_message_success);
            }
        });
    }

    @Override
    public void loadUserInfo(final long uid) {
        // Completion and errors are ignored. Each emitted user goes to showUser, so the view is
        // updated once per emission.
        UserRepository.getInstance().loadUser(uid, new Subscriber<User>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(User user) {
                handleUser(user);
            }

            public void handleUser(User user) {
                view.showUser(user);
            }
        });
    }

    @Override
    public void setMessageFavorite(final long uid) {
        ImApi.setSpecialFollow2(uid, new LiveApiCallback<Void>() {
            @Override
            public void onError(Throwable e) {
                // This request checks for LiveBiliApiException, unlike the blacklist calls, which
                // check for BiliApiException.
                if (e instanceof LiveBiliApiException) {
                    LiveBiliApiException ex = (LiveBiliApiException) e;
                    view.onResultMessage(ex.getMessage());
                } else {
                    view.onResultCode(AppResources9.StringRes2.favorite_set_message_failed);
                }

                view.setSpecialAttention(false);
            }

            @Override
            public void onSuccess(@Nullable Void dataList) {
                // The local FollowManager record is updated before the view.
                FollowManager.getInstance().addSpecialFollow(uid);
                view.setSpecialAttention(true);
                view.onResultCode(AppResources9.StringRes2.favorite_set_message_success);
            }
        });
    }

    @Override
    public void unsetMessageFavorite(final long uid) {
        ImApi.cancelSpecialFollow2(uid, new LiveApiCallback<Void>() {
            @Override
            public void onError(Throwable e) {
                if (e instanceof LiveBiliApiException) {
                    LiveBiliApiException ex = (LiveBiliApiException) e;
                    view.onResultMessage(ex.getMessage());
                } else {
                    view.onResultCode(AppResources9.StringRes2.favorite_delete_message_failed);
                }

                view.setSpecialAttention(true);
            }

            @Override
            public void onSuccess(@Nullable Void result) {
                // The view is updated before FollowManager, the reverse of the order in
                // setMessageFavorite.
                view.setSpecialAttention(false);
                FollowManager.getInstance().removeSpecialFollow(uid);
                view.onResultCode(AppResources9.StringRes2.favorite_delete_message_success);
            }
        });
    }

}
