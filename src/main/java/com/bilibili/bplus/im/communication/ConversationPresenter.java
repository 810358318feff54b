/*
 * Extends ConversationPresenter2 with user-status and group-config requests and routes their
 * results to the ConversationView. Both requests go through ImApi with a NetworkErrorSubscriber
 * bound to that view, and hiding and pinning are delegated to the conversation manager singleton.
 * The loading and empty callbacks required by ChatGroupDetailView do nothing here.
 */
package com.bilibili.bplus.im.communication;

import android.content.Context;
import android.support.annotation.Nullable;

import app.player.ConversationManager2;
import app.player.NetworkErrorSubscriber;

import com.bilibili.bilibililive.api.exceptions.LiveBiliApiException;
import com.bilibili.bplus.im.api.ImApi;
import com.bilibili.bplus.im.entity.Conversation;
import com.bilibili.bplus.im.entity.GroupConfig;
import com.bilibili.bplus.im.entity.UserStatus;

public class ConversationPresenter extends ConversationPresenter2 implements TimelineWrapper.ChatGroupDetailView {
    /**
     * Kept as its own field so the callbacks below can reach view-specific methods such as
     * onUserStatusLoaded.
     */
    private TimelineWrapper.ConversationView view;

    public ConversationPresenter(Context context, TimelineWrapper.ConversationView view) {
        super(context, view);
        this.view = view;
    }

    /**
     * Always answers onUserStatusLoaded: with the cast data on success, or with null after the
     * base error handling, which the fragment treats as nothing to show.
     */
    public void loadUserStatus(long userId) {
        ImApi.identifyUserStatus(new NetworkErrorSubscriber(view) {
            @Override
            protected void onGenericError() {
            }

            @Override
            public void onSuccess(@Nullable Object data) {
                onUserStatus((UserStatus) data);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                ConversationPresenter.this.view.onUserStatusLoaded(null);
            }

            public void onUserStatus(@Nullable UserStatus data) {
                ConversationPresenter.this.view.onUserStatusLoaded(data);
            }
        });
    }

    @Override
    public void hideConversation(Conversation conversation) {
        ConversationManager2.getInstance().hideConversation(conversation);
    }

    @Override
    public void toggleTop(Conversation conversation) {
        ConversationManager2.getInstance().toggleTop(conversation);
    }

    /**
     * Codes 700029 and 700002 are handled here instead of by the base class: the first asks the
     * view for the bind-phone dialog, and the second shows the error message as a toast. Other
     * errors go to NetworkErrorSubscriber, and a null config on success shows nothing.
     */
    public void loadGroupConfig(final int targetUid) {
        ImApi.checkCreateGroup2(targetUid, new NetworkErrorSubscriber(view) {
            @Override
            protected void onGenericError() {

            }

            @Override
            public void onSuccess(@Nullable Object data) {
                onGroupConfig((GroupConfig) data);
            }

            @Override
            public void onError(Throwable t) {
                if (t instanceof LiveBiliApiException) {
                    LiveBiliApiException apiException = (LiveBiliApiException) t;
                    if (apiException.mCode == 700029) {
                        ConversationPresenter.this.view.showBindPhoneDialog();
                        return;
                    } else if (apiException.mCode == 700002) {
                        ConversationPresenter.this.view.showToast(t.getMessage());
                        return;
                    }
                }
                super.onError(t);
            }

            public void onGroupConfig(@Nullable GroupConfig data) {
                if (data != null) {
                    ConversationPresenter.this.view.showCreateFriendGroup(data);
                }
            }
        });
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showEmpty() {

    }
}
