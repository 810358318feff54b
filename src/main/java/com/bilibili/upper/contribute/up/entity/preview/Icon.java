/*
 * Groups two entries, camera_coo and camera_input, each with a name and a boolean state; only
 * camera_coo also carries a url.
 */
package com.bilibili.upper.contribute.up.entity.preview;

import android.support.annotation.Keep;

@Keep
public class Icon {
    public CameraCooperate camera_coo;
    public CameraInput camera_input;

    @Keep
    public static class CameraCooperate{
        public String name;
        public String url;
        public boolean state;
    }

    @Keep
    public static class CameraInput{
        public String name;
        public boolean state;
    }
}
