/*
 * Loads privileges through BusinessApi and user info through UserRepository2, then pushes the
 * results to the view. loadPrivileges first shows the loading state and drops its result while
 * detached is 1; loadUserInfo delivers on the main thread and logs errors with a tag. detach sets
 * the flag and cancels the latest user-info subscription, and attach clears the flag. The flag
 * starts at 0, so results reach the view even if attach is never called.
 */
package com.bilibili.music.app.ui.business;

import android.support.annotation.NonNull;

import app.player.UserRepository2;

import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.domain.MusicApiCallback;
import com.bilibili.music.app.domain.business.BusinessApi;
import com.bilibili.music.app.domain.business.MVPPrivilege;

import java.util.List;

import rx.Subscription;

public class VipCenterPresenter implements VipCenterContract.Presenter {
    private BusinessApi vipRepository;
    private VipCenterContract.VipCenterView view;
    /**
     * 0 means results go to the view, 1 means they are dropped.
     */
    private int detached = 0;
    private Subscription subscription;

    public VipCenterPresenter(VipCenterContract.VipCenterView view, BusinessApi repository) {
        this.view = view;
        this.vipRepository = repository;
    }

    @Override
    public void loadPrivileges() {
        view.showEmpty();
        vipRepository.getMVPPrivilege(new MusicApiCallback<List<MVPPrivilege>>() {
            @Override
            public void onSuccess(@NonNull List<MVPPrivilege> list) {
                if (detached == 0) {
                    view.showPrivileges(list);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (detached == 0) {
                    view.showError();
                }

            }
        });

    }

    @Override
    public void loadUserInfo() {
        // Each call overwrites subscription, so detach cancels only the most recent user-info
        // request.
        subscription = new UserRepository2().getUserInfo()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(view::setUserInfo, RxErrorAction.createWithTag("VipCp userInfo"));
    }

    @Override
    public void attach() {
        detached = 0;
    }

    @Override
    public void detach() {
        detached = 1;
        // subscription is null until loadUserInfo runs for the first time.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
