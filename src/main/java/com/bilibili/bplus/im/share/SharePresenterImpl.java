/*
 * Performs the sends behind the share screen. readArguments builds the payload from the launch
 * bundle and must run before any send. sendShare posts the payload, and any comment, to the user's
 * owned groups. For a single target, forwardMessage sends the payload and sendToTarget sends the
 * comment and reports success. Every failure calls back to the view with code 2; successes report
 * code 1 with the chat type and target id, or 0 and 0 for group sends.
 */
package com.bilibili.bplus.im.share;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.ChatManager;
import app.player.ErrorReporter2;
import app.player.LifecycleCallback;

import com.bilibili.bplus.baseplus.image.ImageItem2;
import com.bilibili.bplus.baseplus.image.ImageItemBuilder;
import com.bilibili.bplus.im.business.model.BaseTypedMessage;
import com.bilibili.bplus.im.contacts.model.ShareMessageBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

public class SharePresenterImpl implements LifecycleCallback, ShareContract.SharePresenter {

    /**
     * Stays null until readArguments runs. sendShare then fails and forwardMessage does nothing.
     */
    private ShareMessageBuilder shareModel = null;

    @NonNull
    private ShareContract.ShareView view;

    SharePresenterImpl(@NonNull ShareContract.ShareView view) {
        this.view = view;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void readArguments(Bundle args) {
        shareModel = new ShareMessageBuilder(args);
        // An image share without an image path fails at once, since there is nothing to send.
        if (shareModel.isImageType() && TextUtils.isEmpty(shareModel.getImgPath())) {
            view.onShareResult(2, -1, 0L);
        }
    }

    @Override
    public ShareMessageBuilder getShareModel() {
        return shareModel;
    }

    @Override
    public void sendShare() {
        if (shareModel == null) {
            view.onShareResult(2, -1, 0L);
            return;
        }
        Subscriber<BaseTypedMessage> subscriber = new Subscriber<BaseTypedMessage>() {
            @Override
            public void onCompleted() {
                // Image shares post a ShareConstants event once the payload is sent, before the
                // comment is sent.
                if (shareModel.isImageType()) {
                    EventBus.getDefault().post(new ShareConstants());
                }
                // The comment goes out only after the payload completes, so it follows the
                // payload. Success is reported only once the comment completes too, or at once
                // when there is no comment.
                if (view.getShareContent() != null) {
                    Subscriber<BaseTypedMessage> subscriber1 = new Subscriber<BaseTypedMessage>() {
                        @Override
                        public void onCompleted() {
                            view.onShareResult(1, 0, 0L);
                        }

                        @Override
                        public void onError(Throwable e) {
                            view.onShareResult(2, -1, 0L);
                        }

                        @Override
                        public void onNext(BaseTypedMessage message) {
                            onMessage(message);
                        }

                        protected void onMessage(BaseTypedMessage message) {

                        }
                    };
                    ChatManager.getInstance().sendToOwnedGroups(() -> view.getShareContent(), subscriber1);
                } else {
                    view.onShareResult(1, 0, 0L);
                }
            }

            @Override
            public void onError(Throwable e) {
                view.onShareResult(2, -1, 0L);
            }

            @Override
            public void onNext(BaseTypedMessage message) {
                onMessage(message);
            }

            protected void onMessage(BaseTypedMessage message) {

            }
        };
        if (shareModel.isImageType()) {
            List<ImageItem2> list = new ArrayList<>();
            // The single image is described from its file path by readInfo before the send.
            list.add(new ImageItemBuilder(shareModel.getImgPath()).readInfo());
            ChatManager.getInstance().sendImagesToOwnedGroups(list, false, subscriber);
        } else {
            ChatManager.getInstance().sendToOwnedGroups(() -> shareModel.build(), subscriber);
        }
    }

    @Override
    public void forwardMessage(int type, long targetId) {
        if (shareModel != null) {
            Subscriber<BaseTypedMessage> subscriber = new Subscriber<BaseTypedMessage>() {
                @Override
                public void onCompleted() {
                    if (shareModel.isImageType()) {
                        EventBus.getDefault().post(new ShareConstants());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    view.onShareResult(2, -1, 0L);
                }

                @Override
                public void onNext(BaseTypedMessage message) {
                    onMessage(message);
                }

                protected void onMessage(BaseTypedMessage message) {

                }
            };
            ChatManager.getInstance().sendMessage(shareModel.build(), type, targetId, subscriber);
        }
    }

    @Override
    public void sendToTarget(int type, long targetId) {
        if (view.getShareContent() == null) {
            // With no comment, success comes at once with the given type and id, so the activity
            // may finish before the forward in forwardMessage completes.
            view.onShareResult(1, type, targetId);
        } else {
            Subscriber<BaseTypedMessage> subscriber = new Subscriber<BaseTypedMessage>() {

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ErrorReporter2.report(e);
                    view.onShareResult(2, -1, 0L);
                }

                @Override
                public void onNext(BaseTypedMessage message) {
                    onMessage(message);
                }

                protected void onMessage(BaseTypedMessage message) {
                    // Success is reported for each emitted message, not on completion. Errors are
                    // logged to the error reporter before the failure result.
                    view.onShareResult(1, type, targetId);
                }
            };
            ChatManager.getInstance().sendMessage(view.getShareContent(), type, targetId, subscriber);
        }
    }

}
