package com.bilibili.music.app.ui.business.payment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import app.player.Pager;

/**
 * Opens the payment page (music/payment/pay, which needs login): empty for the membership cards,
 * or with the song that is bought (its type, author, cover, id, attributes and title).
 */
@Keep
public class PaymentPager implements Pager<MusicPaymentFragment> {
    public static final String TYPE = "type";
    public static final String SONG_AUTHOR = "songAuthor";
    public static final String SONG_COVER = "songCover";
    public static final String SONG_ID = "songId";
    public static final String SONG_ATTR = "songAttr";
    public static final String SONG_TITLE = "songTitle";

    public int type;
    public String songAuthor;
    public String songCover;
    public long songId;
    public int songAttr;
    public String songTitle;

    public PaymentPager() {
    }

    public PaymentPager(int type, String songAuthor, String songCover, long songId, int songAttr, String songTitle) {
        this.type = type;
        this.songAuthor = songAuthor;
        this.songCover = songCover;
        this.songId = songId;
        this.songAttr = songAttr;
        this.songTitle = songTitle;
    }

    @Override
    public void bind(@NonNull MusicPaymentFragment fragment, @NonNull Bundle bundle) {
        fragment.songAuthor = bundle.getString(SONG_AUTHOR);
        fragment.songCover = bundle.getString(SONG_COVER);
        fragment.songId = bundle.getLong(SONG_ID);
        fragment.songTitle = bundle.getString(SONG_TITLE);
    }

    @Override
    public void bind(@NonNull MusicPaymentFragment fragment, @NonNull Uri uri) {
        String id = uri.getQueryParameter(SONG_ID);
        if (id != null) {
            fragment.songId = Long.valueOf(id);
        }
        if (uri.getQueryParameter(SONG_TITLE) != null) {
            fragment.songTitle = uri.getQueryParameter(SONG_TITLE);
        }
    }

    @Override
    public Bundle getBundle() {
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        args.putString(SONG_AUTHOR, songAuthor);
        args.putString(SONG_COVER, songCover);
        args.putLong(SONG_ID, songId);
        args.putInt(SONG_ATTR, songAttr);
        args.putString(SONG_TITLE, songTitle);
        return args;
    }

    @Override
    public String getName() {
        return "com.bilibili.music.app.ui.business.payment.MusicPaymentFragment";
    }

    @Override
    public boolean needLogin() {
        return true;
    }
}
