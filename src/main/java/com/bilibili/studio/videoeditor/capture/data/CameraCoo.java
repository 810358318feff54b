/*
 * A fastjson bean for one entry with a url, a state flag and a name. CameraCooControl wraps it
 * under icons and then camera_coo, so a nested response can be parsed down to this entry.
 */
package com.bilibili.studio.videoeditor.capture.data;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class CameraCoo {
    @JSONField(name = "url")
    public String url;
    @JSONField(name = "state")
    public boolean state;
    @JSONField(name = "name")
    public String name;

    @Keep
    public static class CameraCooControl {
        @JSONField(name = "icons")
        public Icons icons;
    }

    @Keep
    public static class Icons {
        @JSONField(name = "camera_coo")
        public CameraCoo cameraCoo;
    }
}
