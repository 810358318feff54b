package com.bilibili.studio.videoeditor.capture.followandtogether;

import android.support.annotation.Keep;

import java.util.HashMap;
import java.util.List;

/** The play address answer for a follow-along video: its segments (order, length, size, ahead, url, backup_url). */
@Keep
public class FtVideoUrlInfoBean {
    public List<HashMap<String, Object>> dUrl;
}
