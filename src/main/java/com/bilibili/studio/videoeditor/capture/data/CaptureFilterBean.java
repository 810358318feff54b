package com.bilibili.studio.videoeditor.capture.data;

import android.support.annotation.Keep;

/** A filter of the capture page's preloaded data ("filter"); no caller reads its fields yet. */
@Keep
public class CaptureFilterBean {
}
