package com.bilibili.studio.videoeditor.capture.data;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a camera recording used, reported with the published video: filters, stickers, makeups,
 * music, the cameras (facing), the speeds (true: not normal) and the videos recorded along with.
 */
@Keep
public class CaptureUsageInfo implements Serializable {
    public List<Integer> mFilterIds = new ArrayList<>();
    public List<Integer> mStickerIds = new ArrayList<>();
    public List<Integer> mMakeupIds = new ArrayList<>();
    public List<Long> mMusicIds = new ArrayList<>();
    public List<Integer> mCameraFacings = new ArrayList<>();
    public List<Boolean> mSpeeds = new ArrayList<>();
    public List<Long> videoCooperateIds = new ArrayList<>();
    public int musicId;
    public int stickerId;
}
