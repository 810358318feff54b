/*
 * Int constants for transition state, grouped in an annotation kept only in source.
 */
package com.bilibili.studio.videoeditor.ms.picture;

import android.support.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep()
@Retention(RetentionPolicy.SOURCE)
public @interface TransitionType {
    int TRANSITION_NULL = 0;
    int TRANSITION_START = 1;
    int TRANSITION_END = 2;
}
