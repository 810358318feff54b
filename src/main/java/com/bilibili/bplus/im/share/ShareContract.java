/*
 * Pairs the share screen with its presenter. The view supplies optional comment text and takes the
 * final result codes, while the presenter holds the payload read from the launch arguments and
 * performs the sends.
 */
package com.bilibili.bplus.im.share;

import android.os.Bundle;

import app.player.SimpleTextMessage;

import com.bilibili.bplus.im.contacts.model.ShareMessageBuilder;

public class ShareContract {

    interface SharePresenter {

        void readArguments(Bundle args);

        ShareMessageBuilder getShareModel();

        void sendShare();

        void forwardMessage(int type, long targetId);

        void sendToTarget(int type, long targetId);
    }

    interface ShareView {

        SimpleTextMessage getShareContent();

        void onShareResult(int hostResult, int chatType, long targetId);
    }
}
