/*
 * Source-only int codes for the upload state panel: -1 for no state, and 1000 to 1003 for upload
 * progress, upload failure, paused upload and failed submit.
 */
package com.bilibili.upper.manuscript.bean;

import android.support.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

//上传状态面板显示的状态
@Retention(RetentionPolicy.SOURCE)
@Keep
public @interface UploadStatePanel {
    int STATE_UNDEFINE = -1;
    int STATE_UPLOAD_PROGRESS = 1000;
    int STATE_UPLOAD_FAIL = 1001;
    int STATE_UPLOAD_PAUSE = 1002;
    int STATE_SUBMIT_FAIL = 1003;
}
