package com.bilibili.studio.videoeditor.capture.data;

import android.support.annotation.Keep;

/** A filter category of the capture page's preloaded data ("filter_with_category"); no caller reads its fields yet. */
@Keep
public class CaptureCategoryFilterBean {
}
