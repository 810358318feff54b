package com.bilibili.studio.videoeditor.capture.followandtogether;

import android.support.annotation.Keep;

/** The video a follow-along shoot pairs with: its archive and part, where it starts, its layout, or a direct download. */
@Keep
public class FtMaterialAidCidBean {
    public long aid;
    public long cid;
    public int position;
    public int style;
    public String downloadUrl;
}
