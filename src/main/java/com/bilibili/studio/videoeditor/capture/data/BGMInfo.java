package com.bilibili.studio.videoeditor.capture.data;

import android.support.annotation.Keep;

import java.io.Serializable;

/** The music a camera task was started with (CaptureTask.getBgmInfo); nothing reads its fields yet. */
@Keep
public class BGMInfo implements Serializable {
}
