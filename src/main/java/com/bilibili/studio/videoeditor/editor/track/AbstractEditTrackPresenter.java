/*
 * Builds the thumbnail strip model for the clip editor. initTrackFrames clones the clips and lets
 * ClipFrameUtils lay out their frames for getTrackWidth(). It then fills frames with a head frame,
 * the clip frames with a divider frame between neighbouring clips, and a tail frame. trackItems
 * gets one ClipLayout per segment, and bindScrollListener gives each one its start and end pixel.
 * getTimeAtPixel and getPixelAtTime use those pixels to map between strip positions and times.
 */
package com.bilibili.studio.videoeditor.editor.track;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.ClipFrameUtils;
import app.player.EditUtils;
import app.player.FrameFactory;
import app.player.VideoUtils;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.bean.BFrame;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoClip;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * 提供剪辑界面缩略图的加载支持
 */
public abstract class AbstractEditTrackPresenter {

    /**
     * Static, so all presenters share it and each constructor overwrites it with half the current
     * screen width. The head and tail segments use it as their width.
     */
    private static int halfWidth;
    private static int dividerWidth;
    protected Context context;
    private boolean isEditable;

    private List<BFrame> frames;
    /**
     * Segments in strip order: trackIndex 1 is the head, 0 a clip, 3 a divider and 2 the tail.
     */
    private List<ClipLayout> trackItems;
    private List<ClipLayout> visibleItems;

    public AbstractEditTrackPresenter(Context context,
                                      @Nullable EditVideoClip playList, boolean editable) {
        this.context = context;
        halfWidth = VideoUtils.getScreenWidth(context) / 2;
        dividerWidth = getDimensionPixel(context, EditorResources.DimenRes2.edit_track_frame_divider_width);
        isEditable = editable;
        frames = new ArrayList<>();
        trackItems = new ArrayList<>();
        visibleItems = new ArrayList<>();
        if (playList != null) {
            initTrackFrames(playList.getBClipList());
        }
    }

    /**
     * 获取展示帧片段的集合
     */
    public List<BFrame> getFrames() {
        return frames;
    }

    /**
     * 返回 trackItems 中可以展示的 item 的对象。并过滤了其它的
     */
    protected List<ClipLayout> getClipItems() {
        // Reuses one list, so callers see it change on the next call; getPixelAtTime searches this
        // same list.
        visibleItems.clear();
        for (ClipLayout item : trackItems) {
            if (item.trackIndex == 0) {
                visibleItems.add(item);
            }
        }
        return visibleItems;
    }

    /**
     * 根据坐标在缩略图条的位置获取该位置的时间值
     */
    public long getTimeAtPixel(int tracksX) {
        for (int i = 0; i < trackItems.size(); i++) {
            ClipLayout item = trackItems.get(i);
            // Both bounds are inclusive, so a pixel on a shared boundary goes to the earlier
            // segment. Head and tail segments match no branch, and the search falls through to 0.
            if (tracksX < item.scrollOffset || tracksX > (item.row)) {
                continue;
            }
            if (item.trackIndex == 0) {
                return item.inPoint + item.positionToTime(tracksX);
            } else if (item.trackIndex == 3) {
                // A divider always follows a clip here, so the pixel resolves to the end time of
                // the clip before it.
                return trackItems.get(i - 1).outPoint;
            }
        }
        return 0;
    }

    /**
     * 根据时间获取缩略图条位置的坐标位置
     */
    public int getPixelAtTime(long targetTime) {
        int tracksX = 0;
        // Searches only visibleItems, which getClipItems fills; before that call the list is empty
        // and the result is 0.
        for (ClipLayout item : visibleItems) {
            if (targetTime >= item.inPoint && targetTime <= item.outPoint) {
                return tracksX = item.scrollOffset + item.timeToPosition(targetTime);
            }
        }
        return tracksX;
    }

    /**
     * 根据时间获取视图偏移量
     */
    public int getPixelOffset(long targetTime) {
        // Shifts by half the screen so the time lands under the centre; a time at pixel 840 with
        // halfWidth 540 gives 300.
        return getPixelAtTime(targetTime) - halfWidth;
    }

    /**
     * 获取指定资源的像素大小
     */
    protected int getDimensionPixel(@NonNull Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    public abstract int getTrackWidth();

    private void initTrackFrames(List<BClip> bClips) {
        if (EditUtils.isListEmpty(bClips)) {
            BLog.e("AbstractEditTrackPresenter", "initTrackFrames failed bClip null or empty");
            return;
        }
        frames.clear();
        trackItems.clear();
        // 添加头帧片段
        frames.add(FrameFactory.createHeadFrame(halfWidth));
        trackItems.add(new ClipLayout(1, halfWidth));
        // 帧片段的集合
        List<BClip> bClipList = buildClips(bClips, getTrackWidth());
        for (int i = 0; i < bClipList.size(); i++) {
            BClip bClip = bClipList.get(i);
            frames.addAll(bClip.getFramesInClip());
            // 计算和保存轨道的位置
            int add = 0;
            for (BFrame frame : bClip.getFramesInClip()) {
                // A clip's segment width is the sum of its frames' visible widths, indicRight
                // minus indicLeft.
                add += (frame.indicRight - frame.indicLeft);
            }
            trackItems.add(new ClipLayout(bClip, 0, add));
            // 如果不是最后一个元素，则在两个片段之间插入分隔帧
            boolean hasMoreClips = i < bClipList.size() - 1;
            if (hasMoreClips) {
                BFrame frame = FrameFactory.createDividerFrame(dividerWidth, bClip, bClipList.get(i + 1), isEditable);
                frames.add(frame);
                trackItems.add(new ClipLayout(3, dividerWidth));
            }
        }
        // 添加尾帧片段
        frames.add(FrameFactory.createTailFrame(halfWidth));
        trackItems.add(new ClipLayout(2, halfWidth));
        // 计算每个 item 在轨道上的起止位置
        bindScrollListener();
    }

    private List<BClip> buildClips(List<BClip> original, int trackWidth) {
        // Works on clones, so updateFrames can change frames without touching the caller's clips.
        List<BClip> clips = cloneClips(original);
        if (!EditUtils.isListEmpty(clips)) {
            clips = ClipFrameUtils.updateFrames(clips, trackWidth);
        }
        return clips;
    }

    private List<BClip> cloneClips(List<BClip> original) {
        List<BClip> modifyBClip = new ArrayList<>();
        for (BClip item : original) {
            modifyBClip.add(item.clone());
        }
        return modifyBClip;
    }

    private void bindScrollListener() {
        // 依次累加每个 item 的宽度，得到起止位置
        int position = 0;
        for (ClipLayout item : trackItems) {
            item.scrollOffset = position;
            // row holds the end pixel. With halfWidth 540, a 300-pixel clip and a 4-pixel divider,
            // the head spans 0–540, the clip 540–840 and the divider 840–844.
            item.row = item.pixelWidth + position;
            position += item.pixelWidth;
        }
    }
}
