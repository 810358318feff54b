/*
 * Adapter context holder for card players tied to an Activity. Its settings are supplied as a
 * LiveResolverFactory.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.cardplayer.player;

import android.app.Activity;
import android.support.annotation.NonNull;

import app.player.AdapterContextHolder;
import app.player.MediaResolverFactory;

public class CardPlayerFactory extends AdapterContextHolder {
    public CardPlayerFactory(Activity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public MediaResolverFactory getSettings() {
        // Every call builds a new LiveResolverFactory instead of reusing one.
        return new LiveResolverFactory();
    }
}
