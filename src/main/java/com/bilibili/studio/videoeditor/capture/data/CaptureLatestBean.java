package com.bilibili.studio.videoeditor.capture.data;

import android.support.annotation.Keep;

/** The newest entry of one kind of the capture page's materials ("latests"); no caller reads its fields yet. */
@Keep
public class CaptureLatestBean {
}
