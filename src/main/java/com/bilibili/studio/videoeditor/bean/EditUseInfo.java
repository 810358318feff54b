package com.bilibili.studio.videoeditor.bean;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * What an edit used, for the upload's editor report: the material ids of each kind (null where
 * none was used), the tools used and the clip counts.
 */
@Keep
public class EditUseInfo implements Serializable {
    public List<Integer> filterIds;
    public List<Long> musicIds;
    public List<Integer> stickerIds;
    public List<Integer> captionFontIds;
    public List<Integer> captionTempIds;
    public List<Integer> transIds;
    public List<Integer> themeIds;
    public boolean useRecord;
    public boolean useSpeed;
    public boolean fromCamera;
    public int picCount;
    public int videoCount;
}
