/*
 * Handles manager-list work for one room that is fixed at construction. It loads and searches
 * users through GroupManager, and adds or removes a manager through ImApi. When either ImApi call
 * succeeds, the view is updated first, and then setManagerFlag sends a second request that records
 * the new flag. ImApi failures are dropped silently, and the lifecycle methods are empty.
 */
package com.bilibili.bplus.im.detail;

import android.content.Context;
import android.support.annotation.Nullable;

import app.player.ApiSubscriber2;
import app.player.GroupManager;

import com.bilibili.bplus.im.api.ImApi;
import com.bilibili.bplus.im.entity.User;
import com.bilibili.okretro.ApiCallback;

import java.util.List;

import rx.Subscriber;

public class ManagerPresenter implements SingleChatDetailContract.Presenter {
    private Context context;
    private SingleChatDetailContract.View2 view;
    private long roomId;

    public ManagerPresenter(Context context, SingleChatDetailContract.View2 view, long roomId) {
        this.context = context;
        this.view = view;
        this.roomId = roomId;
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

    public void loadManagers(int page) {
        // The page number is passed through unchanged. On error, the ApiSubscriber2 base runs
        // first and then loading is hidden.
        GroupManager.getInstance().loadCachedUsers(roomId, page, new ApiSubscriber2<List<User>>(view) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.hideLoading();
            }

            @Override
            public void onNext(List<User> users) {
                handleUsers(users);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            public void handleUsers(List<User> users) {
                // A null or empty page only hides loading. A non-empty page is shown without this
                // subscriber calling hideLoading.
                if (users == null || users.isEmpty()) {
                    view.hideLoading();
                } else {
                    view.showUserList(users);
                }
            }
        });
    }

    public void searchManagers(int page, String key) {
        // Completion and failures are ignored, and every emitted list, including null or empty,
        // goes straight to showUserList.
        GroupManager.getInstance().searchUsers(roomId, page, key, new Subscriber<List<User>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<User> users) {
                handleUsers(users);
            }

            public void handleUsers(List<User> users) {
                view.showUserList(users);
            }
        });
    }

    public void removeManager(User user) {
        final long uid = user.getId();

        // On failure nothing happens: the view is not told and no flag request is sent. On success
        // the view gets the user through showOwner, and then the flag is cleared.
        ImApi.sign2(roomId, uid, new ApiCallback<List<Void>>() {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onSuccess(@Nullable List<Void> result) {
                if (view != null) {
                    view.showOwner(user);
                    setManagerFlag(uid, false);
                }
            }
        });
    }

    public void addManager(User user) {
        final long uid = user.getId();

        // Mirrors removeManager. Success calls showUser and then sets the flag to true, and errors
        // are dropped.
        ImApi.requestGroupMireren2(roomId, uid, new ApiCallback<List<Void>>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onSuccess(@Nullable List<Void> dataList) {
                if (view != null) {
                    view.showUser(user);
                    setManagerFlag(uid, true);
                }
            }
        });
    }

    private void setManagerFlag(long uid, boolean enabled) {
        // A roomId or uid of zero or below skips the flag request without any callback.
        if (roomId > 0 && uid > 0) {
            // Both overrides only call the base, so the outcome is handled by the ApiSubscriber2
            // built with the view.
            GroupManager.getInstance().updateMemberSetting(roomId, uid, enabled, new ApiSubscriber2<Void>(view) {

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();
                }
            });
        }
    }
}
