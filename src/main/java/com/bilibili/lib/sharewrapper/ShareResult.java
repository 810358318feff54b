package com.bilibili.lib.sharewrapper;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * How a share ended, as the share path reported it: its extras hold share_result, share_message
 * and whatever else the platform gave back.
 */
public class ShareResult {
    @Nullable
    public final Bundle extras;

    public ShareResult(@Nullable Bundle extras) {
        this.extras = extras;
    }
}
