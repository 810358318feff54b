/*
 * Pairs one sticker clip with its left and right pixel positions on a timeline clip view,
 * converted from the clip's speed-adjusted trim in and out times, and orders such pairs by clip
 * id.
 */
package com.bilibili.studio.videoeditor.editor.sticker;

import android.support.annotation.NonNull;

import com.bilibili.studio.videoeditor.help.widget.RvObClipView;

import tv.danmaku.android.log.BLog;

public class EditStickerObserverClipInfo implements Comparable {
    private EditFxStickerClip clip;

    private int leftPosition;
    private int rightPosition;

    @Override
    public int compareTo(@NonNull Object o) {
        // The argument must be another EditStickerObserverClipInfo; any other type fails the cast.
        return compareByClipId((EditStickerObserverClipInfo) o);
    }

    public EditStickerObserverClipInfo(RvObClipView clipView, EditFxStickerClip stickerData) {
        this.clip = stickerData;
        BLog.e("EditStickerObserverClipInfo", "fxSticker stand trim in: " + stickerData.getStandTimeTrimIn() + " trim out: " + stickerData.getStandTimeTrimOut());
        // Positions use the speed-adjusted trim times, while the log line above shows the stand
        // trim times.
        leftPosition = clipView.timeToPos(stickerData.getSpeedTimeTrimIn());
        rightPosition = clipView.timeToPos(stickerData.getSpeedTimeTrimOut());
        BLog.e("EditStickerObserverClipInfo", "StickerClipInfo left: " + leftPosition + " right: " + rightPosition);
    }

    public void setLeftPosition(int leftPosition) {
        this.leftPosition = leftPosition;
    }

    public int getLeftPosition() {
        return leftPosition;
    }

    public void setRightPosition(int rightPosition) {
        this.rightPosition = rightPosition;
    }

    public int getRightPosition() {
        return rightPosition;
    }

    public EditFxStickerClip getClip() {
        return clip;
    }

    public int compareByClipId(@NonNull EditStickerObserverClipInfo possession) {
        Long o1Index = this.getClip().getClipId();
        Long o2Index = possession.getClip().getClipId();
        int flag;
        // Both ids are unboxed for comparison; e.g. ids 5 and 9 give -1, 9 and 5 give 1, equal ids
        // give 0.
        if (o1Index < o2Index) {
            flag = -1;
        } else if (o1Index.equals(o2Index)) {
            flag = 0;
        } else {
            flag = 1;
        }
        return flag;
    }

}
