package com.bilibili.studio.videoeditor.capture.data;

import android.support.annotation.Keep;

/** The answer of the music details request by song id (MusicService.getMusicDetailsBySid); nothing reads it yet. */
@Keep
public class MusicDetailsEntry {
}
