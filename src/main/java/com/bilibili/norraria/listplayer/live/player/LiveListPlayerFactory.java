/*
 * Adapter context holder for the list live player whose settings return a new live resolver
 * factory on each call, so resolves go through the live-status check.
 */
package com.bilibili.norraria.listplayer.live.player;

import android.app.Activity;
import android.support.annotation.NonNull;

import app.player.AdapterContextHolder;
import app.player.MediaResolverFactory;

public class LiveListPlayerFactory extends AdapterContextHolder {

    public LiveListPlayerFactory(Activity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public MediaResolverFactory getSettings() {
        return new LiveMediaResolverFactory();
    }
}
