package com.bilibili.studio.videoeditor.ms.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.player.VideoUtils;

import com.bilibili.studio.videoeditor.EditUtil;
import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.help.widget.VideoHandleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The voice-over panel's strip: the video's frames with the recordings over them, one block each
 * from its in point to its out point (the one being recorded grows with the playhead). The
 * recording under the playhead is the bound one; a selected recording gets the two handles, and
 * a handle dragged and let go (dragHandle 0 left, 1 right; dragAction the touch's action) tells
 * the panel to move that end. Times are standard times (the clips' own, before speed) unless
 * named otherwise.
 */
public class VideoObserverRecordView extends VideoHandleView {

    /** Where a time of the strip falls in the video: its clip and the time within that clip's file. */
    public static class RecordSlot {
        public BClip clip;
        public long capTime;
    }

    /** The handle last touched (0 left, 1 right, -1 none) and that touch's action. */
    public int dragHandle = -1;
    public int dragAction = -1;

    private final List<RecordInfo> records = new ArrayList<>();
    private final Paint recordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @Nullable
    private RecordInfo recordingInfo;
    private long recordingEnd;
    @Nullable
    private RecordInfo selectedInfo;
    private int nowPosition = -1;
    @Nullable
    private EnableChangeListener enableListener;
    private boolean overRecord;

    public VideoObserverRecordView(@NonNull Context context) {
        super(context);
    }

    public VideoObserverRecordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoObserverRecordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A strip of standard times with no recording chosen yet. */
    public void initRecordTrack() {
        recordPaint.setColor(Color.parseColor("#99FB7299"));
        recordPaint.setStyle(Paint.Style.FILL);
        setUseStandTime(true);
        setShowHandle(false);
        records.clear();
        recordingInfo = null;
        selectedInfo = null;
        invalidate();
    }

    /** Puts content position x under the playhead (the middle of the screen). */
    public void scrollToX(int x) {
        scrollByPosition(x - VideoUtils.getScreenWidth(getContext()) / 2);
    }

    public int getPositionByTime(long time) {
        return timeToPosition(time);
    }

    /** The strip's first scroll, in pixels. */
    public void setStartOffset(int offset) {
        scrollByPosition(offset);
    }

    public void stopScroll() {
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
    }

    /** Told, as the playhead moves, whether it is over a recording. */
    public void setOnRVScrollAndHandListener(EnableChangeListener listener) {
        enableListener = listener;
    }

    /** The recordings shown; the list is copied, its records are read as they change. */
    public void setRecordList(List<RecordInfo> list) {
        records.clear();
        if (list != null) {
            records.addAll(list);
        }
        sortRecords();
        invalidate();
    }

    /** The index of the recording that is being made or is to be used next. */
    public void setNowPosition(int position) {
        nowPosition = position;
    }

    /** A recording starts at its in point: it is shown and grows with updateRecording. */
    public void addRecord(RecordInfo info, List<BClip> clips) {
        records.add(info);
        sortRecords();
        recordingInfo = info;
        recordingEnd = EditUtil.toStandardTime(info.getInPoint(), clips);
        nowPosition = records.indexOf(info);
        invalidate();
    }

    public void updateRecording(long time, List<BClip> clips) {
        if (recordingInfo == null && nowPosition >= 0 && nowPosition < records.size()) {
            recordingInfo = records.get(nowPosition);
        }
        recordingEnd = time;
        invalidate();
    }

    /** The recording is done: it ends at the given out point (a timeline time). */
    public void finishRecord(long outPoint, List<BClip> clips) {
        recordingInfo = null;
        recordingEnd = EditUtil.toStandardTime(outPoint, clips);
        invalidate();
    }

    /** The recording failed: its block goes. */
    public void removeRecording() {
        RecordInfo info = recordingInfo;
        if (info == null && nowPosition >= 0 && nowPosition < records.size()) {
            info = records.get(nowPosition);
        }
        if (info != null) {
            records.remove(info);
        }
        recordingInfo = null;
        invalidate();
    }

    /** Index in in-point order; an unknown index changes nothing. */
    public void removeRecordAt(int index) {
        if (index >= 0 && index < records.size()) {
            RecordInfo removed = records.remove(index);
            if (removed == selectedInfo) {
                selectRecordAt(-1);
            }
            invalidate();
        }
    }

    /**
     * Selects the recording that holds the time and puts the handles on its ends; a negative time
     * or a time outside every recording leaves none selected.
     */
    public void selectRecordAt(long time) {
        selectedInfo = time < 0 ? null : recordAt(time);
        if (selectedInfo != null) {
            setShowHandle(true);
            setHandleLeftByPosition(timeToPosition(startOf(selectedInfo)));
            setHandleRightByPosition(timeToPosition(endOf(selectedInfo)));
        } else {
            setShowHandle(false);
        }
        invalidate();
    }

    /** The index (in in-point order) of the recording under the playhead, or -1. */
    public int getBindCapIndex() {
        RecordInfo info = recordAt(positionToTime(getWindowMiddlePos()));
        return info == null ? -1 : records.indexOf(info);
    }

    /** The file of the selected recording, else of the one under the playhead; null when none. */
    @Nullable
    public String getPathByPosition() {
        RecordInfo info = selectedInfo != null ? selectedInfo : recordAt(positionToTime(getWindowMiddlePos()));
        return info == null ? null : info.getPath();
    }

    /** The clip that plays at the time, and the time within its file; null past the end. */
    @Nullable
    public RecordSlot findSlot(long time) {
        List<BClip> clips = clips();
        long start = 0;
        for (BClip clip : clips) {
            long duration = clip.getDuration(false);
            if (time >= start && time <= start + duration) {
                RecordSlot slot = new RecordSlot();
                slot.clip = clip;
                slot.capTime = clip.startTime + (time - start);
                return slot;
            }
            start += duration;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragAction = event.getAction();
        boolean handled = super.onTouchEvent(event);
        if (dragAction == MotionEvent.ACTION_DOWN) {
            dragHandle = activeHandle;
        } else if (dragAction == MotionEvent.ACTION_UP || dragAction == MotionEvent.ACTION_CANCEL) {
            dragHandle = -1;
        }
        return handled;
    }

    @Override
    public void onTimeChanged(long time) {
        super.onTimeChanged(time);
        boolean over = recordAt(time) != null;
        if (over != overRecord) {
            overRecord = over;
            if (enableListener != null) {
                enableListener.onEnableChanged(over);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (selectedInfo != null) {
            super.onDraw(canvas);
        } else {
            advanceScroll();
        }
        if (recyclerView == null || getRvClipAdapter() == null || getRvClipAdapter().getRuler() == null) {
            return;
        }
        float top = recyclerView.getTop();
        float bottom = recyclerView.getBottom();
        for (RecordInfo info : records) {
            float left = positionToX(timeToPosition(startOf(info)));
            float right = positionToX(timeToPosition(endOf(info)));
            if (right > left) {
                canvas.drawRect(left, top, right, bottom, recordPaint);
            }
        }
    }

    @Nullable
    private RecordInfo recordAt(long time) {
        for (RecordInfo info : records) {
            if (time >= startOf(info) && time < endOf(info)) {
                return info;
            }
        }
        return null;
    }

    private long startOf(RecordInfo info) {
        return EditUtil.toStandardTime(info.getInPoint(), clips());
    }

    private long endOf(RecordInfo info) {
        return info == recordingInfo ? recordingEnd : EditUtil.toStandardTime(info.getOutPoint(), clips());
    }

    private List<BClip> clips() {
        List<BClip> clips = getRvClipAdapter() == null ? null : getRvClipAdapter().getClips();
        return clips == null ? Collections.<BClip>emptyList() : clips;
    }

    private void sortRecords() {
        Collections.sort(records, (a, b) -> Long.compare(a.getInPoint(), b.getInPoint()));
    }
}
