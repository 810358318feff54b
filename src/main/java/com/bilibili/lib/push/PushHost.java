package com.bilibili.lib.push;

import android.content.Context;

/**
 * What a channel's registry tells of its registration: the token came, or the channel failed and
 * push moves to the default channel.
 */
interface PushHost {

    Context getContext();

    void onRegisterSuccess();

    void degrade();
}
