/*
 * Integer codes for upload failure kinds; source retention keeps uses of this annotation out of
 * compiled classes.
 */
package com.bilibili.upper.videoup.model;

import android.support.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@Keep
public @interface TaskError {
    int UPLOAD_ERROR_NET = 1;
    int UPLOAD_ERROR_SERVER = 2;
    int UPLOAD_ERROR_INNER = 3;
    int UPLOAD_ERROR_INNER_FILE_ERROR = 4;
}
