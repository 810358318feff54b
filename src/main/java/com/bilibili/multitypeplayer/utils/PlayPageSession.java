/*
 * Reports play and share counts for one media id to PlayPageRepository. Every resulting
 * subscription goes into one CompositeSubscription, so unsubscribe cancels them together.
 * bindPlayer sends a play report each time the player's current media emits, and requestPlayPage
 * sends one share report per call. Both results and errors are ignored.
 */
package com.bilibili.multitypeplayer.utils;

import android.support.annotation.NonNull;

import com.bilibili.multitypeplayer.domain.playpage.PlayPageRepository;
import com.bilibili.multitypeplayer.player.MultiTypePlayer;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class PlayPageSession {

    private CompositeSubscription subscriptions;
    private PlayPageRepository playPageRepository;
    private int mediaId = 0;

    public PlayPageSession(int mediaId) {
        this.mediaId = mediaId;
        subscriptions = new CompositeSubscription();
        playPageRepository = new PlayPageRepository();
    }

    public void bindPlayer(@NonNull MultiTypePlayer player) {
        // currentPage is 1-based: currentPage 2 selects pages[1] and reports that page's id. A
        // page number outside the list, such as 0, falls back to the media's own id.
        Subscription subscription = player.observeCurrent().flatMap(media -> {
            long pageId = media.id;
            int pageIndex = media.currentPage - 1;
            if (pageIndex >= 0 && pageIndex < media.pages.size()) {
                pageId = media.pages.get(pageIndex).id;
            }
            // The third argument is 2 for play reports here and 1 for share reports in
            // requestPlayPage.
            return playPageRepository.repostPlayCount(mediaId, AudioFlags.INSTANCE.getLiveType(), 2, pageId, media.type);
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                               @Override
                               public void call(Object result) {

                               }

                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable t) {

                               }
                           }
                );
        subscriptions.add(subscription);
    }

    public void requestPlayPage() {
        // A mediaId of 0 sends nothing.
        if (mediaId != 0) {
            Subscription subscription = playPageRepository.repostShareCount(mediaId, AudioFlags.INSTANCE.getLiveType(), 1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Object>() {
                                   @Override
                                   public void call(Object result) {

                                   }
                               }
                            , new Action1<Throwable>() {
                                @Override
                                public void call(Throwable t) {

                                }
                            });
            subscriptions.add(subscription);
        }
    }

    public void unsubscribe() {
        // clear cancels the held subscriptions but leaves the composite usable, so bindPlayer or
        // requestPlayPage can add new subscriptions afterward.
        subscriptions.clear();
    }
}
