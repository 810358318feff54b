/*
 * Response body for the capture pre-load request declared in CapturePreService, parsed with
 * fastjson; each JSONField name maps a snake_case key of the response onto a field.
 */
package com.bilibili.studio.videoeditor.capture.sevices;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.studio.videoeditor.capture.data.CaptureCategoryFilterBean;
import com.bilibili.studio.videoeditor.capture.data.CaptureCategoryStickerBean;
import com.bilibili.studio.videoeditor.capture.data.CaptureFilterBean;
import com.bilibili.studio.videoeditor.capture.data.CaptureIntroBean;
import com.bilibili.studio.videoeditor.capture.data.CaptureLatestBean;
import com.bilibili.studio.videoeditor.capture.data.CaptureMakeupEntity;
import com.bilibili.studio.videoeditor.capture.data.CaptureStickerBean;

import java.util.List;
import java.util.Map;

/**
 * Kept from code shrinking so the reflective JSON parser still finds the class and its public
 * fields.
 */
@Keep
public class CapturePreResult {
    @JSONField(name = "fav_sticker")
    public List<CaptureStickerBean> captureFavStickers;
    /**
     * A single category object, unlike the list-valued sticker fields around it.
     */
    @JSONField(name = "hot_sticker")
    public CaptureCategoryStickerBean captureHotStickers;
    @JSONField(name = "sticker")
    public List<CaptureStickerBean> captureStickers;
    @JSONField(name = "sticker_with_category")
    public List<CaptureCategoryStickerBean> captureCategoryStickers;
    @JSONField(name = "filter_with_category")
    public List<CaptureCategoryFilterBean> captureCategoryFilters;
    @JSONField(name = "filter")
    public List<CaptureFilterBean> captureFilters;
    @JSONField(name = "intro")
    public CaptureIntroBean captureIntro;
    /**
     * Keyed by the string keys of the "latests" object in the response.
     */
    @JSONField(name = "latests")
    public Map<String, CaptureLatestBean> latests;
    @JSONField(name = "makeups")
    public List<CaptureMakeupEntity> makeups;
}
