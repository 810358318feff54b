/*
 * Holds the IM privacy settings: whether messages from unfollowed users are shown, three counts
 * for comments, at mentions and likes, and a stored mode value. fetchSettings seeds the in-memory
 * IMSetting from GroupNotifySettings, then applies any values the server reports differently and
 * writes those back locally. Each setter sends one value to the server on an io thread. Only when
 * that call succeeds does the setter store the value in GroupNotifySettings and in the in-memory
 * setting; the subscriber is notified on the main thread.
 */
package app.player;

import com.bilibili.okretro.ApiCallback;
import android.support.annotation.Nullable;

import com.bilibili.bplus.im.api.ImApi;
import com.bilibili.bplus.im.entity.IMSetting;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ImSettingManager extends IMComponent {

    /**
     * Stays null until fetchSettings runs or a setter calls settingOrNew, which creates an empty
     * one on demand.
     */
    @Nullable
    public IMSetting setting;
    /**
     * Loaded from GroupNotifySettings at the end of fetchSettings and changed by setMode.
     */
    public int mode;

    public ImSettingManager(IMCore imCore) {
        super(imCore);
    }

    /**
     * The instance comes from IMCore's getSessionManager rather than a field of this class.
     */
    public static ImSettingManager getInstance() {
        return IMCore.getInstance().getSessionManager();
    }

    /**
     * Synchronized so that setters running on io threads create one shared instance; fetchSettings
     * replaces the field directly instead.
     */
    private synchronized IMSetting settingOrNew() {
        if (setting == null) {
            setting = new IMSetting();
        }
        return setting;
    }

    public void fetchSettings() {
        // Local values are installed first, so readers see the stored settings at once. The server
        // reply later overwrites only the fields that differ.
        setting = new IMSetting();
        setting.setShowUnfollowedMsg(GroupNotifySettings.isGroupNotifyEnabled());
        setting.setComment = GroupNotifySettings.getCommentCount(getImCore().getContext());
        setting.setAt = GroupNotifySettings.getAtCount(getImCore().getContext());
        setting.setLike = GroupNotifySettings.getLikeCount(getImCore().getContext());
        ImApi.getStrangerMessageReceive2(1, new ApiCallback() {
            @Override
            public void onSuccess(@Nullable Object data) {
                applyRemoteSetting((IMSetting) data);
            }

            @Override
            public void onError(Throwable throwable) {
            }

            public void applyRemoteSetting(@Nullable IMSetting imSetting) {
                // z ends up true exactly when the server's showUnfollowedMsg is 1. For example,
                // with local true and server 0 the values differ, z becomes false and the setting
                // turns false. The change is then persisted and a conversation update is posted on
                // the IMCore executor.
                boolean z = true;
                if (imSetting != null) {
                    if (setting.isShowUnfollowedMsg() != (imSetting.showUnfollowedMsg == 1)) {
                        if (imSetting.showUnfollowedMsg != 1) {
                            z = false;
                        }
                        setting.setShowUnfollowedMsg(z);
                        getImCore().execute(new Runnable() {
                            @Override
                            public void run() {
                                GroupNotifySettings.setGroupNotifyEnabled(setting.isShowUnfollowedMsg());
                                ConversationManager2.postDefaultConversationUpdate();
                            }
                        });
                    }
                    // Each count is copied and saved only when it differs, so a reply that matches
                    // local state writes nothing.
                    if (setting.setAt != imSetting.setAt) {
                        setting.setAt = imSetting.setAt;
                        GroupNotifySettings.setAtCount(getContext(), imSetting.setAt);
                    }
                    if (setting.setComment != imSetting.setComment) {
                        setting.setComment = imSetting.setComment;
                        GroupNotifySettings.setCommentCount(getContext(), imSetting.setComment);
                    }
                    if (setting.setLike != imSetting.setLike) {
                        setting.setLike = imSetting.setLike;
                        GroupNotifySettings.setLikeCount(getContext(), imSetting.setLike);
                    }
                }
            }
        });
        // This runs right after the request is issued, without waiting for the server reply.
        this.mode = GroupNotifySettings.getStoredCount(2);
    }

    public void setShowUnfollowedMsg(final boolean enabled, Subscriber<Void> subscriber) {
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber subscriber) {
                callSubscriber(subscriber);
            }

            public void callSubscriber(Subscriber<? super Void> subscriber) {
                try {
                    // The server gets 1 or 0. If the call throws, the error is reported and passed
                    // on, and both local stores stay unchanged.
                    ImApi.setShowUnfollowedMessage(enabled ? 1 : 0);
                    subscriber.onNext(null);
                    GroupNotifySettings.setGroupNotifyEnabled(enabled);
                    settingOrNew().setShowUnfollowedMsg(enabled);
                } catch (Exception ex) {
                    ErrorReporter2.report(ex);
                    subscriber.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void setCommentNotify(final int count, Subscriber<Void> subscriber) {
        // The same order applies here: server call first, then the in-memory and stored copies are
        // updated only if it returned normally.
        Observable.<Void>create(subscriber1 -> {
            try {
                ImApi.setStrangerComment(count);
                subscriber1.onNext(null);
                settingOrNew().setComment = count;
                GroupNotifySettings.setCommentCount(getContext(), count);
            } catch (Exception e) {
                ErrorReporter2.report(e);
                subscriber1.onError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void setAtNotify(final int count, Subscriber<Void> subscriber) {
        Observable.<Void>create(subscriber1 -> {
            try {
                ImApi.setStrangerAt(count);
                subscriber1.onNext(null);
                settingOrNew().setAt = count;
                GroupNotifySettings.setAtCount(getContext(), count);
            } catch (Exception e) {
                ErrorReporter2.report(e);
                subscriber1.onError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void setLikeNotify(final int count, Subscriber<Void> subscriber) {
        Observable.<Void>create(subscriber1 -> {
            try {
                ImApi.setStrangerLike(count);
                subscriber1.onNext(null);
                settingOrNew().setLike = count;
                GroupNotifySettings.setLikeCount(getContext(), count);
            } catch (Exception e) {
                ErrorReporter2.report(e);
                subscriber1.onError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * mode is written and stored inside an IMCore task, so it changes when that task runs, not
     * when setMode returns.
     */
    public void setMode(final int i) {
        getImCore().execute(new Runnable() {
            @Override
            public void run() {
                mode = i;
                GroupNotifySettings.setStoredCount(mode);
            }
        });
    }
}
