package com.bilibili.lib.fasthybrid.container;

import android.content.Intent;
import android.support.annotation.Nullable;

/** A screen's result (onActivityResult) that a page asked for. */
public class ActivityEvent extends PageEvent {
    private final int resultCode;
    @Nullable private final Intent data;

    public ActivityEvent(int requestCode, int resultCode, @Nullable Intent data) {
        super(requestCode);
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Nullable
    public Intent getData() {
        return data;
    }

    /** The result code, for a destructuring (resultCode, data). */
    public int component1() {
        return resultCode;
    }

    @Nullable
    public Intent component2() {
        return data;
    }
}
