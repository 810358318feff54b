/*
 * Picks a channel type for the device, plus a fallback type.
 */
package com.bilibili.lib.push;

import android.content.Context;
import android.support.annotation.NonNull;

public interface PushChannelSelector {

    int selectType(@NonNull Context context);

    int getDefaultType();

}
