package com.bilibili.bplus.im.router;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.IMCore;

import com.bilibili.base.ModuleBootstrap;

/**
 * The IM module's start: once the app has launched, the messaging core starts (it opens the
 * signed-in account's message database and connects).
 */
public class ImMessageAction extends ModuleBootstrap {
    @Override
    public void onInitialize(@NonNull Context context, @Nullable String processName) {
        IMCore.getInstance().init(context.getApplicationContext());
    }
}
