/*
 * Message posted on the event bus when the photo dialog finishes: msg tells whether a photo was
 * taken, picked or the dialog was cancelled. PhotoTakeFragment posts take and cancel with a null
 * uri, and a pick with the chosen image's uri.
 */
package com.mall.base.widget.photopicker;

import android.net.Uri;
import android.support.annotation.Keep;

@Keep
public class PhotoTakeEvent {
    public static final int MSG_TAKE = 0;
    public static final int MSG_CHOOSE = 1;
    public static final int MSG_CANCEL = -1;

    public int msg;
    public Uri sourceUri;

    public PhotoTakeEvent(int msg, Uri sourceUri) {
        this.msg = msg;
        this.sourceUri = sourceUri;
    }

    public boolean isTakePhotoEvent() {
        return msg == MSG_TAKE;
    }

    public boolean isChoosePhotoEvent() {
        return msg == MSG_CHOOSE;
    }

    public boolean isCancel() {
        return msg == MSG_CANCEL;
    }
}
