/*
 * Turns search-box text into a song-id suggestion and, when a suggestion is picked, fetches that
 * song's detail and maps the result or the failure onto calls to the view. The constructor
 * registers itself with the view, so the fragment gets its presenter just by building one.
 * search() only matches the text and tells the view to show or clear the suggestion; it never
 * calls the network. loadSong() runs one fetch per call and adds it to a shared
 * CompositeSubscription, which detach() clears.
 */
package com.bilibili.music.app.ui.search;

import app.player.ErrorReporter2;

import com.bilibili.api.BiliApiException;
import com.bilibili.commons.StringUtils;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.domain.song.Song;
import com.bilibili.music.app.domain.song.SongRemoteSource;
import com.bilibili.music.app.domain.updetail.SongDetail;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.subscriptions.CompositeSubscription;

public class SearchPresenter implements SearchContract.Presenter {

    private SongRemoteSource songService;
    private SearchContract.SearchView2 view;

    /**
     * Holds every subscription made by loadSong, so detach() can drop all pending lookups
     * together.
     */
    private final CompositeSubscription subscriptions;

    // optional au prefix in any case, followed by the numeric id, e.g.
    // 3467
    // au3467
    // Au3467
    // aU3467
    // AU3467
    private final Pattern auPattern;

    private int page = 1;

    public SearchPresenter(SearchContract.SearchView2 view, SongRemoteSource songService) {
        this.view = view;
        this.songService = songService;
        this.subscriptions = new CompositeSubscription();
        // Anchored at both ends, so the whole query must match; group 2 holds the digits.
        this.auPattern = Pattern.compile("^(au|aU|AU|Au)?(\\d+)$");
        view.setPresenter(this);
    }

    @Override
    public void attach() {
    }

    @Override
    public void detach() {
        subscriptions.clear();
    }

    @Override
    public void search(String query) {
        // An empty query clears any suggestion that is showing.
        if (StringUtils.isEmpty(query)) {
            view.showLoading();
            return;
        }
        Matcher matcher = auPattern.matcher(query);
        // Because the pattern is anchored, find() matches only whole queries. For example "Au3467"
        // gives group 2 "3467" and showSong(3467), while "au34x" falls to the else branch and
        // clears suggestions.
        if (matcher.find()) {
            long auId = 0;
            // A run of digits too long for a long, such as twenty nines, makes parseLong throw;
            // auId then stays 0, and no suggestion appears. A query of "0" also shows none.
            try {
                auId = Long.parseLong(matcher.group(2));
            } catch (NumberFormatException e) {
                ErrorReporter2.report(e);
            }
            if (auId != 0) {
                view.showSong(auId);
            }
        } else {
            view.showLoading();
        }
    }

    @Override
    public void loadSong(final long sid) {
        // take(1) keeps only the first detail. doOnSubscribe opens the view's progress dialog, and
        // doOnNext hides it. doOnNext sits before observeOn, so it runs on whatever thread emits;
        // only the subscriber callbacks move to the main thread.
        subscriptions.add(songService.fetchSongDetail(sid)
                .take(1)
                .doOnSubscribe(() -> view.showSongList(sid))
                .doOnNext(song -> view.hideLoading())
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(song -> {
                    // Songs flagged by isTransVideo and songs marked off both give the same
                    // not-found result as an API error.
                    if (SongDetail.isTransVideo(song.songAttr)) {
                        view.showEmpty();
                    } else if (song.isOff) {
                        view.showEmpty();
                    } else {
                        view.showSongDetail(song);
                    }
                }, throwable -> {
                    // The dialog is closed first. Then the error type picks the message: an API
                    // error means not found, a socket timeout gives the timeout toast, an unknown
                    // host gives the no-network toast, and anything else gives a general error.
                    // Every error is reported.
                    view.hideLoading();
                    if (throwable instanceof BiliApiException) {
                        view.showEmpty();
                    } else if (throwable instanceof SocketTimeoutException) {
                        view.showError();
                    } else if (throwable instanceof UnknownHostException) {
                        view.showProgress();
                    } else {
                        view.showRetry();
                    }
                    ErrorReporter2.report(throwable);
                }));
    }

}
