package com.bilibili.upper.contribute.up.entity.preview;

import android.support.annotation.Keep;

/**
 * What the upload preview API tells before a video is submitted: whether the account may upload
 * (uploadinfo) and the tip that the video picker shows.
 */
@Keep
public class PreviewData {
    public UploadInfo uploadinfo;
    public Tip tip;
}
