/*
 * A push channel that does nothing: every lifecycle call is empty, getToken returns null and
 * getType returns -1, which getChannelName maps to "empty".
 */
package com.bilibili.lib.push;

import android.content.Context;
import android.support.annotation.Nullable;

class EmptyPushRegistry implements PushRegistry {
    @Override
    public void enable(Context context) {

    }

    @Override
    public void disable(Context context) {

    }

    @Override
    public void register(Context context) {

    }

    @Override
    public void unregister(Context context) {

    }

    @Override
    @Nullable
    public String getToken(Context context) {
        return null;
    }

    @Override
    public int getType() {
        return -1;
    }
}
