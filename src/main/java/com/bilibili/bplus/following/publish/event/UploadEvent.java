/*
 * Base upload event holding an optional id; subclasses call the empty constructor, which leaves
 * the id null.
 */
package com.bilibili.bplus.following.publish.event;

import android.support.annotation.Keep;

@Keep
public class UploadEvent {
    private String mId;

    public UploadEvent() {

    }

    public UploadEvent(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
