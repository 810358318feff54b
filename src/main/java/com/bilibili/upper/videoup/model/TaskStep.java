/*
 * Step numbers 1 to 4 for the four-stage upload task records, plus 5 for a step that is not known.
 */
package com.bilibili.upper.videoup.model;

import android.support.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@Keep
public @interface TaskStep {
    int TASK_STEP_ONE = 1;
    int TASK_STEP_TWO = 2;
    int TASK_STEP_THREE = 3;
    int TASK_STEP_FOUR = 4;
    int TASK_STEP_UNKNOWN = 5;

}
