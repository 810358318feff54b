/*
 * Wraps a StickerInfo with its preview image, download URL and status values for display in the
 * list. The bean constructor fills these from a CaptureStickerBean, then looks up a known sticker
 * by file name to reuse its local path. Items are equal when their stickerInfo ids match, and
 * clone also copies both nested objects.
 */
package com.bilibili.studio.videoeditor.ms.sticker;

import android.support.annotation.Nullable;

import app.player.ImageSpec;

import com.bilibili.studio.videoeditor.capture.data.CaptureStickerBean;
import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;

import java.io.Serializable;
import java.util.Map;

public class StickerListItem implements Serializable,Cloneable {
    public ImageSpec previewItem;
    public StickerInfo stickerInfo;
    public @Nullable String stickerUrl;
    public int downLoadStatus = -1;
    public int stickerFileStatus = -1;
    public int stickerType = -1;
    public int priority;
    public static final int STICKER_SUB_TYPE_SPECIAL_EFFECT = 4;

    /**
     * The bean constructor calls this first, so stickerInfo exists before its fields are filled.
     */
    public StickerListItem() {
        stickerInfo = new StickerInfo();
        previewItem = new ImageSpec(0,null);
    }

    public StickerListItem(CaptureStickerBean bean, String stickerSaveDir) {
        this();
        // Starts at 2 and becomes 1 only when a known sticker with the same file-name key already
        // has a localPath.
        stickerFileStatus = 2;
        if (bean != null) {
            stickerUrl = bean.download;
            priority = bean.rank;
            previewItem = new ImageSpec(1,bean.cover);
            stickerInfo.name = bean.name;
            stickerInfo.effectType = "Lut";
            stickerInfo.saveDir =  stickerSaveDir;
            stickerInfo.id = bean.id;
            stickerInfo.subType=bean.subType;
            stickerInfo.tip=bean.tip;
            stickerInfo.fav=bean.fav;
            stickerInfo.autoReplay = bean.autoReplay;
            stickerInfo.h5Desc = bean.h5Desc;
            Map<String, StickerListItem> stickerList = EditorResourceUtil.getStickerItems();
            String stickerName= EditorResourceUtil.removeExtension(EditorResourceUtil.getFileName(stickerUrl));
            if(stickerList!=null&&stickerList.containsKey(stickerName)){
                StickerInfo stickerInfo1=stickerList.get(stickerName).stickerInfo;
                if(stickerInfo1.localPath!=null){
                    stickerFileStatus=1;
                    stickerInfo.localPath=stickerInfo1.localPath;
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Any StickerListItem or subclass instance with the same stickerInfo.id is equal; a null
        // stickerInfo on either side makes the items unequal.
        return obj != null && StickerListItem.class.isAssignableFrom(obj.getClass()) && stickerInfo != null && ((StickerListItem) obj).stickerInfo != null && stickerInfo.id == ((StickerListItem) obj).stickerInfo.id;
    }

    @Override
    public StickerListItem clone() throws CloneNotSupportedException {
        // super.clone alone would share stickerInfo and previewItem with the original, so
        // stickerInfo is replaced by its field-by-field copy and previewItem by the result of its
        // copy method.
        StickerListItem item = (StickerListItem)super.clone();
        item.stickerInfo = this.stickerInfo.copy();
        item.previewItem = this.previewItem.copy();
        return item;
    }

}
