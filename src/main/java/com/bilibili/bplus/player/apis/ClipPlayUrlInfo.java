/*
 * Data holder that fastjson fills from a play-URL response: a primary play URL plus a list of
 * backup URLs, either of which may be null.
 */
package com.bilibili.bplus.player.apis;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

@Keep
public class ClipPlayUrlInfo {

    @Nullable
    @JSONField(name = "playurl")
    public String mPlayUrl;

    @Nullable
    @JSONField(name = "backup_playurl")
    public ArrayList<String> mBackupUrl;
}
