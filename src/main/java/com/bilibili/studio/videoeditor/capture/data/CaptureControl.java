/*
 * A fastjson bean for the camera's minimum and maximum lengths in seconds, one pair for videoup
 * and one for coo. ConfigData groups it with the ModuleShow flags.
 */
package com.bilibili.studio.videoeditor.capture.data;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class CaptureControl {
    @JSONField(name = "videoup_max_sec")
    public int videoup_max_sec;
    @JSONField(name = "videoup_min_sec")
    public int videoup_min_sec;
    @JSONField(name = "coo_max_sec")
    public int coo_max_sec;
    @JSONField(name = "coo_min_sec")
    public int coo_min_sec;

    @Keep
    public static class ConfigData {
        @JSONField(name = "camera_cfg")
        public CaptureControl camera_cfg;
        @JSONField(name = "module_show")
        public ModuleShow moduleShow;
    }
}
