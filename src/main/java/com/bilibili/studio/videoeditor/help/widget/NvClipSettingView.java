/*
 * Draws several clips as filled, outlined ranges on a timeline inherited from VideoHandleView, and
 * lets one bound clip be trimmed with the inherited left and right handles. Clips are kept twice:
 * in a map by id for lookups, and in a list sorted by id for drawing and hit tests. Every add,
 * remove or replace re-sorts the list and calls refreshBinding. refreshBinding also runs on each
 * time change and picks the bound clip from those covering the time at the window's middle. A
 * bubble shows how many clips cover that time and cycles through them when clicked.
 */
package com.bilibili.studio.videoeditor.help.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.player.VideoUtils;

import com.bilibili.studio.videoeditor.EditorResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在时间轴上显示多个片段区间，并可绑定其中一个片段进行调整
 */
public class NvClipSettingView extends VideoHandleView {

    private Map<Long, NvClip> clipMap = new HashMap<>();
    private List<NvClip> clipList = new ArrayList<>();

    private Rect clipRect2 = new Rect();
    private final Rect textBounds = new Rect();
    /**
     * -1 means no clip is bound; onDraw then hides the handles.
     */
    private long bindId = -1;
    private View bubbleView;
    private TextView bubbleText;
    private OnBindChangedListener bindListener;
    /**
     * When false, refreshBinding returns at once, so the binding and bubble stay unchanged as time
     * moves.
     */
    private boolean processBind;

    public NvClipSettingView(@NonNull Context context) {
        super(context);
    }

    public NvClipSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NvClipSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        processBind = true;
        bubbleView = LayoutInflater.from(context).inflate(EditorResources.LayoutIds.bili_app_upper_editor_number, this, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bubbleView.setTranslationZ(VideoUtils.dpToPxF(5.0F));
        }
        bubbleView.setVisibility(View.GONE);
        // Centres the bubble horizontally on the screen, shifted left by half the indicator width
        // and a fixed dp amount.
        bubbleView.setX(VideoUtils.getScreenWidth(context) / 2
                - VideoUtils.dpToPxF(32 / 2 - 5.5f) - indicator.getWidth() / 2);
        bubbleText = (TextView) bubbleView.findViewById(EditorResources.ViewIds.tv_num);
        bubbleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNextClip();
            }
        });
        addView(bubbleView);
        setShowRightTime(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (clipList.size() == 0) {
            setShowHandle(false);
        } else {
            if (bindId == -1) {
                setShowHandle(false);
            } else {
                setShowHandle(true);
            }
            advanceScroll();
            canvas.clipRect(0, 0, getWidth(), getHeight());
            // 绑定的放在上面显示 lower first.
            NvClip topClip = null;
            // Draws clips in list order but holds back the bound one and draws it last, so it sits
            // on top of any clip it overlaps.
            for (int i = 0; i < clipList.size(); i++) {
                NvClip clip = clipList.get(i);
                if (bindId == clip.clipId) {
                    topClip = clip;
                } else {
                    drawClipLabel(canvas, clip);
                }
            }
            if (topClip != null) {
                drawClipLabel(canvas, topClip);
            }
        }
    }

    private void drawClipLabel(Canvas canvas, NvClip clip) {
        if (canvas == null || clip == null) {
            return;
        }
        Rect clipRect = clip.drawRect;
        // drawRect holds timeline positions, and positionToX turns them into view x. The right
        // edge is widened by 5px, the same 5px that bindClip subtracts when it places the right
        // handle.
        int left = positionToX(clipRect.left);
        int right = positionToX(clipRect.right);
        clipRect2.left = left;
        clipRect2.top = frameTop;
        clipRect2.right = right + 5;
        clipRect2.bottom = frameBottom;
        strokePaint.setColor(progressColor);
        strokePaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(clipRect2, strokePaint);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(defaultColor);
        strokePaint.setStrokeWidth(handleGap);
        canvas.drawRect(clipRect2, strokePaint);
        // Each end is converted to time and divided by 1000 separately, so each end is truncated
        // on its own. For example, 3,200,100 and 1,500,900 give 3200 - 1500 = 1700.
        long duration = positionToTime(clipRect.right) / 1000L - positionToTime(clipRect.left) / 1000L;
        String durationStr = VideoUtils.formatDurationCeil(duration);
        textPaint.setColor(defaultColor);
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(durationStr, 0, durationStr.length(), textBounds);
        int textWidth = textBounds.width();
        int textHeight = textBounds.height();
        if (bindId == clip.clipId) {
            // Only the bound clip shows its duration, right-aligned inside its box below the
            // handle width.
            canvas.drawText(durationStr, clipRect2.right - textWidth - defaultPadding, handleWidth + clipRect2.top + textHeight, textPaint);
        }
    }

    @Override
    public void onTimeChanged(long timeMs) {
        super.onTimeChanged(timeMs);
        refreshBinding();
    }

    @Override
    public void setHandleRightByPosition(int x) {
        super.setHandleRightByPosition(x);
        // The bound clip's right edge and outPoint follow the handle only while activeHandle is 1.
        // Otherwise, such as a call from bindClip, only the handle moves.
        if (activeHandle == 1) {
            NvClip clip = clipMap.get(bindId);
            if (clip != null) {
                clip.drawRect.right = x;
                clip.outPoint = positionToTime(x);
                invalidate();
            }
        }
    }

    @Override
    public void setHandleLeftByPosition(int x) {
        super.setHandleLeftByPosition(x);
        // Same rule for the left edge and inPoint, which follow the handle only while activeHandle
        // is 0.
        if (activeHandle == 0) {
            NvClip clip = clipMap.get(bindId);
            if (clip != null) {
                clip.drawRect.left = x;
                clip.inPoint = positionToTime(x);
                invalidate();
            }
        }
    }

    public void setNvClipList(@NonNull List<NvClip> nvClipList) {
        // Rebuilds the id map and computes each clip's drawRect from its times. If two clips share
        // an id, the map keeps the last one. The given list itself is kept and sorted in place, so
        // the caller's list is reordered and is the list later add and remove calls change.
        clipMap.clear();
        for (NvClip clip : nvClipList) {
            Rect clipRect = new Rect();
            clipRect.left = timeToPosition(clip.inPoint);
            clipRect.right = timeToPosition(clip.outPoint);
            clip.drawRect = clipRect;
            clipMap.put(clip.clipId, clip);
        }
        clipList = nvClipList;
        sortClips(clipList);
        invalidate();
        refreshBinding();
    }

    /**
     * 更新裁剪片段
     */
    public void updateClip(long clipId, long inPoint, long outPoint) {
        // Unknown ids are ignored. A known clip gets new times and a new rectangle and is then
        // bound, which moves both handles to its edges and notifies the listener.
        NvClip clip = clipMap.get(clipId);
        if (clip != null) {
            Rect clipRect = new Rect();
            clipRect.left = timeToPosition(inPoint);
            clipRect.right = timeToPosition(outPoint);
            clip.drawRect = clipRect;
            clip.inPoint = inPoint;
            clip.outPoint = outPoint;
            invalidate();
            bindClip(clipMap.get(clipId).clipId);
            refreshBinding();
        }
    }

    public NvClip getClip(long clipId) {
        return clipMap.get(clipId);
    }

    public void addClip(long clipId, long inPoint, long outPoint) {
        // No check is made for an existing id. A duplicate id replaces the map entry, but both
        // objects stay in the list and are both drawn.
        NvClip newClip = new NvClip(clipId, inPoint, outPoint);
        Rect clipRect = new Rect();
        clipRect.left = timeToPosition(inPoint);
        clipRect.right = timeToPosition(outPoint);
        newClip.drawRect = clipRect;
        clipMap.put(clipId, newClip);
        clipList.add(newClip);
        sortClips(clipList);
        invalidate();
        refreshBinding();
    }

    public void removeClip(long clipId) {
        // Even an unknown id still re-sorts, redraws and refreshes the binding.
        NvClip removed = clipMap.remove(clipId);
        if (removed != null) {
            clipList.remove(removed);
        }
        sortClips(clipList);
        invalidate();
        refreshBinding();
    }

    public void bindClip(long clipId) {
        // The id is stored even if no clip has it. In that case both handles are parked at -1000,
        // outside the drawn area. The listener is notified on every call, even when the id does
        // not change.
        bindId = clipId;
        NvClip clip = clipMap.get(clipId);
        if (clip != null) {
            setHandleLeftByPosition(clip.drawRect.left);
            setHandleRightByPosition(clip.drawRect.right - 5);
        } else {
            setHandleLeftByPosition(-1000);
            setHandleRightByPosition(-1000);
        }
        if (bindListener != null) {
            bindListener.onBindChanged(bindId);
        }
        invalidate();
    }

    @Override
    public long getBindId() {
        return bindId;
    }

    public void setProcessBind(boolean processBind) {
        this.processBind = processBind;
    }

    private void sortClips(List<NvClip> clipList) {
        if (clipList != null) {
            // Sorts by clipId in ascending order. Long.compare avoids the overflow that
            // subtracting two longs could cause.
            Collections.sort(clipList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareClips((NvClip) o1, (NvClip) o2);
                }

                public int compareClips(NvClip c1, NvClip c2) {
                    // 按clipId从小到大排序
                    return Long.compare(c1.clipId, c2.clipId);
                }
            });
        }
    }

    /**
     * Cycles the binding through the clips covering the middle time, in id order, wrapping back to
     * the first. Example: covering ids [2,5,9] with 9 bound gives index 2, and 3 is past the end,
     * so id 2 is bound. If the bound clip no longer covers the time, indexOf returns -1 and index
     * 0 is chosen.
     */
    private void selectNextClip() {

        if (bindId == -1) {
            return;
        }
        long timeMs = positionToTime(getWindowMiddlePos());
        NvClip currentClip = null;
        List<NvClip> intersected = new ArrayList<>();

        for (NvClip clip : clipList) {

            if (clip.clipId == bindId) {
                currentClip = clip;
            }
            if (timeMs >= clip.inPoint && timeMs <= clip.outPoint) {
                intersected.add(clip);
            }
        }

        sortClips(intersected);
        if (currentClip != null && intersected.size() > 0) {
            int index = intersected.indexOf(currentClip);
            long newClip = intersected.get(index + 1 > intersected.size() - 1 ? 0 : index + 1).clipId;
            bindClip(newClip);
        }

    }

    public void refreshBinding() {
        if (!processBind) {
            return;
        }

        // While a handle is active (0 or 1), the bubble is hidden and the binding is left as is,
        // so trimming a clip never rebinds to another.
        if (activeHandle == 0 || activeHandle == 1) {
            bubbleView.setVisibility(View.INVISIBLE);
            return; // do not process when trimming.
        }
        long timeMs = positionToTime(getWindowMiddlePos());
        // refresh intersect bubble.
        int intersects = 0;
        for (NvClip clip : clipList) {
            if (timeMs >= clip.inPoint && timeMs <= clip.outPoint) {
                intersects++;
            }
        }
        // The bubble appears only when two or more clips cover the time, but its text is updated
        // in every case.
        if (intersects <= 1) {
            bubbleView.setVisibility(View.INVISIBLE);
        } else {
            bubbleView.setVisibility(View.VISIBLE);
        }
        bubbleText.setText("" + intersects);

        // refresh binding.
        long oldId = bindId;

        // When no clip covers the time, the binding is cleared.
        if (intersects == 0) {
            bindId = -1;
        }
        boolean bindedClipIntersects = false;
        // Keeps the current binding if the bound clip still covers the time. With bindId -1, no
        // clip matches.
        for (NvClip clip : clipList) {
            if (bindId == clip.clipId) {
                if (timeMs >= clip.inPoint && timeMs <= clip.outPoint) {
                    bindedClipIntersects = true;
                }

                break;
            }
        }
        if (!bindedClipIntersects) {
            NvClip nearestClip = null;
            // Otherwise each covering clip, in list order, overwrites bindId. With the list sorted
            // by id, the highest covering id ends up bound. If none covers the time, the value set
            // above stays.
            for (NvClip clip : clipList) {
                if (timeMs >= clip.inPoint && timeMs <= clip.outPoint) {
                    if (nearestClip != null) {
                        if (clip.clipId > bindId) {
                            bindId = clip.clipId;
                        }
                    } else {
                        bindId = clip.clipId;
                    }
                }
            }
        }
        // bindClip runs only on an actual change, so the listener and handle moves fire once per
        // switch. When the binding is cleared, the handles are hidden first.
        if (oldId != bindId) {
            if (bindId == -1) {
                setShowHandle(false);
            }
            bindClip(bindId);

        }
    }

    public void setOnBindChangedListener(OnBindChangedListener listener) {
        this.bindListener = listener;
    }

    /**
     * Returns the live list, so changes to it also change what is drawn.
     */
    public List<NvClip> getNvClipList() {
        return clipList;
    }

    /**
     * One clip range. inPoint and outPoint are in the unit timeToPosition accepts. drawRect uses
     * only left and right, derived from those times and rewritten by handle drags.
     */
    public static class NvClip {

        public long clipId;
        public long inPoint;
        public long outPoint;
        public Rect drawRect;

        public NvClip(long id, long in, long out) {
            this.clipId = id;
            this.inPoint = in;
            this.outPoint = out;
        }
    }

    public interface OnBindChangedListener {

        void onBindChanged(long bindId);
    }
}
