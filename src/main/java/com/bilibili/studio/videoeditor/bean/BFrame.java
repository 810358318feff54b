/*
 * Describes one frame-extraction span of a source video, from startInVideo to endInVideo, together
 * with its place in a RecyclerView and the pixel offsets of the left and right trim bars. The bar
 * setters turn a pixel offset into a video time by scaling across widthStand, and push that time
 * into the linked BClip as its start or end. The previous and next lookups walk
 * bClip.frameListInVideo and match entries by getId(). So set the time range and call
 * setWidthStand before moving the bars, and attach bClip before asking for neighbours.
 */
package com.bilibili.studio.videoeditor.bean;

import android.support.annotation.Keep;

import app.player.ErrorReporter2;
import app.player.VideoUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 视频片段的抽帧信息
 */
@Keep
public class BFrame implements Serializable, Cloneable {

    // 抽帧信息的属性
    public String videoPath;
    public long startInVideo;// 抽帧信息对应视频实际的起止时间
    public long endInVideo;
    private String id;// 抽帧信息的唯一id
    private String preBClipId;//上一个视频片段的id

    // 单个抽帧信息对应的RecycleView数据
    public boolean isHead, isTail;// 抽帧信息是否位于RecycleView的头和尾
    public boolean isDivider;
    public int posInRv; // 在该抽帧信息对应RecycleView的位置
    private String imgInRv;// 该抽帧信息对应到RecycleView的图片名

    // 抽帧信息对应裁剪界面的左右调整bar的偏移量
    public int indicLeft, indicRight;// 左右bar到左右端的距离
    public long indicLeftTime, indicRightTime;//左右bar对应的最新时间点

    // 抽帧信息对应裁剪产生的视频片段
    public BClip bClip;

    // 当前抽帧信息对应的标准宽度(左右bar偏移量换算成时间时使用)
    private int widthStand;

    private int mRoleInTheme = 0;

    public BFrame() {
    }

    public BFrame(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getId() {
        if (id == null) {
            // Computed once and cached, so changing startInVideo or videoPath afterwards does not
            // change the id. Neighbour lookups depend on this id.
            id = VideoUtils.md5(videoPath) + startInVideo;
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgInRv() {
        if (imgInRv == null) {
            // 如果抽帧信息在RecycleView里的图片没定义，用videoPath的md5值加上起始时间
            imgInRv = VideoUtils.md5(videoPath) + startInVideo;
        }
        return imgInRv;
    }

    //已添加片段中上一个抽帧数据
    public BFrame getPreBFrameInVideo() {
        // bClip must be non-null here. The method returns null when this frame is first in the
        // list or has no entry with the same id.
        List<BFrame> frameListInVideo = bClip.frameListInVideo;
        for (int i = 0; i < frameListInVideo.size(); i++) {
            if (frameListInVideo.get(i).getId().equals(getId())) {
                if (i > 0) {
                    return frameListInVideo.get(i - 1);
                }
                break;
            }
        }
        return null;
    }

    //已添加片段中下一个抽帧数据
    public BFrame getNextBFrameInVideo() {
        // Mirror of the previous lookup. It returns null when this frame is last in the list or is
        // not found.
        List<BFrame> frameListInVideo = bClip.frameListInVideo;
        for (int i = 0; i < frameListInVideo.size(); i++) {
            if (frameListInVideo.get(i).getId().equals(getId())) {
                if (i < frameListInVideo.size() - 1) {
                    return frameListInVideo.get(i + 1);
                }
                break;
            }
        }
        return null;
    }

    public void setIndicLeftByHead(int indicLeft) {
        this.indicLeft = indicLeft;
        // Maps a bar offset to a time in proportion across widthStand. For example, start 1000,
        // end 5000, widthStand 400 and indicLeft 100 give 1000 + 4000*100/400 = 2000. The division
        // is in float, so widthStand must already be nonzero.
        indicLeftTime = startInVideo + (int) ((endInVideo - startInVideo) * 1f * indicLeft / widthStand);
        if (bClip != null) {
            bClip.setStartTime(indicLeftTime);
        }
    }

    public void setIndicRightByTail(int indicRight) {
        this.indicRight = indicRight;
        // Same scaling as the left bar. indicRight equal to widthStand lands exactly on
        // endInVideo.
        indicRightTime = startInVideo + (int) ((endInVideo - startInVideo) * 1f * indicRight / widthStand);
        if (bClip != null) {
            bClip.setEndTime(indicRightTime);
        }
    }

    public void setStartInVideo(long startInVideo) {
        this.startInVideo = startInVideo;
        // Resets the left bar time to the new span start, so any earlier bar position is lost.
        indicLeftTime = startInVideo;
    }

    public void setEndInVideo(long endInVideo) {
        this.endInVideo = endInVideo;
        // Resets the right bar time to the new span end.
        indicRightTime = endInVideo;
    }

    public int getWidthStand() {
        return widthStand;
    }

    public void setWidthStand(int widthStand) {
        this.widthStand = widthStand;
        // Puts both bars back at the outer edges: left at 0, right at the full width.
        indicLeft = 0;
        indicRight = widthStand;
    }

    public String getPreBClipId() {
        return preBClipId;
    }

    public void setPreBClipId(String preBClipId) {
        this.preBClipId = preBClipId;
    }

    public void setRoleInTheme(int mRoleInTheme) {
        this.mRoleInTheme = mRoleInTheme;
    }

    public int getRoleInTheme() {
        return mRoleInTheme;
    }

    @Override
    public BFrame clone() {
        BFrame o = null;
        try {
            // Object.clone copies fields shallowly, so the copy shares the same bClip and strings.
            // If the clone fails, the error is reported and null is returned.
            o = (BFrame) super.clone();
        } catch (CloneNotSupportedException e) {
            ErrorReporter2.report(e);
        }
        return o;
    }
}
