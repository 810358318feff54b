/*
 * Pairs a filter clip with its start and end positions on the timeline view, and sorts clips by in
 * point.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterClip;
import com.bilibili.studio.videoeditor.help.widget.RvObClipView;

import java.util.List;

public class TimelineFilterClip implements Comparable {

    private EditFxFilterClip clip;

    private int startPos;
    private int endPos;

    public TimelineFilterClip(RvObClipView timelineClipView, List<BClip> bClipList, EditFxFilterClip clip) {
        this.clip = clip;
        // Positions are computed once from the clip's in and out times, relative to the clip it is
        // attached to. The setters can move them later without changing the clip's times.
        this.startPos = timelineClipView.getTimePositionMapper().clipTimeToPosition(this.clip.getInPoint(), this.clip.getAppendClipId());
        this.endPos = timelineClipView.getTimePositionMapper().clipTimeToPosition(this.clip.getOutPoint(), this.clip.getAppendClipId());
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public int getStartPos() {
        return startPos;
    }

    public void setEndPos(int endPos) {
        this.endPos = endPos;
    }

    public int getEndPos() {
        return endPos;
    }

    public EditFxFilterClip getClip() {
        return clip;
    }

    public int compareInPoint(@NonNull TimelineFilterClip caption) {
        long inPoint = this.getClip().getInPoint();
        long otherInPoint = caption.getClip().getInPoint();
        // A three-way comparison avoids subtracting the long in points, which could overflow when
        // narrowed to int.
        return inPoint < otherInPoint ? -1 : (inPoint == otherInPoint ? 0 : 1);
    }

    @Override
    public int compareTo(@NonNull Object o) {
        return compareInPoint((TimelineFilterClip) o);
    }
}
