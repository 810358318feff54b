package com.bilibili.studio.videoeditor.capture.data;

import android.support.annotation.Keep;

/** A makeup of the capture page's preloaded data ("makeups"); no caller reads its fields yet. */
@Keep
public class CaptureMakeupEntity {
}
