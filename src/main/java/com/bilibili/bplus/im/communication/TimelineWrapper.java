package com.bilibili.bplus.im.communication;

import app.player.ResultListener;

import com.bilibili.bplus.im.entity.GroupConfig;
import com.bilibili.bplus.im.entity.UserStatus;

/**
 * The message center's views: the conversation list with its guides and dialogs, and the loading
 * states that ConversationPresenter answers itself.
 */
public interface TimelineWrapper {

    interface ConversationView extends ConversationContract.View, ResultListener {
        void onUserStatusLoaded(UserStatus userStatus);

        void showCreateFriendGroup(GroupConfig config);

        void showBindPhoneDialog();

        void showToast(int message);

        void showToast(String message);

        @Override
        default void showToastRes(int resId) {
            showToast(resId);
        }

        @Override
        default void showToastText(String text) {
            showToast(text);
        }

        @Override
        default void onResultMessage(String message) {
            showToast(message);
        }

        @Override
        default void onResultCode(int code) {
            showToast(code);
        }
    }

    interface ChatGroupDetailView {
        void showLoading();

        void hideLoading();

        void showEmpty();
    }
}
