/*
 * Keeps an overlay in step with a horizontally scrolling RecyclerView of frames, drawing a centre
 * playhead, a time label, a highlight border and one thumbnail per transition slot on top of it.
 * bind registers the scroll listener and stores the adapter, so it must run before touches,
 * refreshScroll or onDraw. Each scroll adds dx to scrollX, which positionToX subtracts to map
 * strip positions to view X; while the user drags it also seeks the player to the time under the
 * centre. setFrames builds the transition items and their views, applyTransitions fills them from
 * TransitionInfo, and setPlayingTime scrolls the strip forward as playback advances.
 */
package com.bilibili.studio.videoeditor.help.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.ClipTimeMapper;
import app.player.ItemClickListener2;
import app.player.PlaybackListener2;
import app.player.ProgressListener;
import app.player.VideoUtils;
import app.player.FrameListAdapter;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.bean.BFrame;
import com.bilibili.studio.videoeditor.editor.theme.ThemeUtils;
import com.bilibili.studio.videoeditor.ms.transition.TransitionInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 上层 轨道 显示已选视频的进度（ 内容 ）视图区域
 *
 * 位置说明:
 * posInRv 是元素在 RecyclerView 中的绝对位置，以 px 为单位计算；
 * scrollX 记录 RecyclerView 已滚动的距离。
 *
 * 使用 positionToX 可以将元素的 posInRv 转换为该元素在当前 RvObClipView 里的真实 X 轴位置
 *
 * 具体请参见 PositionMapper 类
 *
 * ### 这个类的作用 ###
 * 用作滚动区域同步位置刷新，转场间隔视图的显示等功能
 */
public class RvObClipView extends RelativeLayout implements PositionMapper {


    // 转场 显示的 宽度
    public static final int transitionWidth = VideoUtils.dpToPx(25);


    // 高亮标记点 所在的 view
    public View indicatorView;


    /**
     * Static, so it is shared by every instance; each constructor overwrites it from the dimension
     * resource. It sets the paint stroke and the half-stroke inset on the border's left edge.
     */
    private static int borderStrokeWidth;

    /**
     * Screen middle in px. The strip position at scrollX + halfScreenWidth is the one under the
     * playhead, so it is used both to seek and to turn a playing time into a scroll target.
     */
    private int halfScreenWidth;
    // 用于时间定位处理的 mapper
    ClipTimeMapper timePositionMapper = new ClipTimeMapper();


    // 当前 显示内容的矩形框体 ，用于 定位背景要绘制的 矩阵位置, 渲染器 canvas 画布使用
    RectF clipRect;


    // 已滚动的 X 轴距离
    int scrollX;
    // 进度的监听列表
    List<ProgressListener> listeners = new ArrayList<>();


    /**
     * Set only by bind; touch forwarding and scrolling need it.
     */
    RecyclerView recyclerView;

    LinearLayoutManager layoutManager;

    // 时间显示的 view
    private TextView timeText;

    /**
     * Detects single taps so a tap can be routed to the child under the finger.
     */
    private GestureDetector gestureDetector;

    /**
     * Value 2 is set on touch down and makes scrolling issue seeks; onSeekStart sets 1; any other
     * value comes through setVideoMode.
     */
    int videoMode;
    /**
     * Gets onPause2 when a touch first switches to mode 2, and onSeek while that drag scrolls.
     */
    PlaybackListener2 controlListener;


    public static final int defaultBgCoverColor = EditorResources.ColorRes2.upper_rv_color_cover_bg_default;
    /**
     * Fill colour drawn under the white border in onDraw; starts as the default and is replaced by
     * setBgCoverColor.
     */
    private int bgCoverColor;


    /**
     * When true, transition slots with no image show the add icon (see updateTransitionViews).
     */
    private boolean showAddButton;

    /**
     * When true, scrolls in mode 2 no longer call onSeek.
     */
    private boolean interceptSeek;

    // 用于绘制 的 画笔
    public Paint paint;
    // 是否绘制 遮罩的标识位(转场选择边界 绘制)
    boolean showWhiteBorder;


    public RvObClipView(@NonNull Context context) {
        this(context, null);

    }

    public RvObClipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The stroke width is read before init because init builds the paint with it.
     */
    public RvObClipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources res = context.getResources();
        borderStrokeWidth = res.getDimensionPixelSize(EditorResources.DimenRes2.edit_preview_track_border_stroke_width);
        init(context);
    }


    public void init(Context context) {

        // ViewGroups skip onDraw by default; without this the border and cover would never be
        // painted.
        setWillNotDraw(false);

        halfScreenWidth = VideoUtils.getScreenWidth(context) / 2;
        bgCoverColor = defaultBgCoverColor;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(borderStrokeWidth);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.WHITE);


        // The playhead: a 2dp white rounded bar as tall as the view minus the handle margins,
        // given extra Z on Lollipop and above so it sits over the transition thumbnails.
        indicatorView = new ImageView(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            indicatorView.setTranslationZ(VideoUtils.dpToPx(5));
        }
        LayoutParams lp = new LayoutParams(VideoUtils.dpToPx(2), LayoutParams.MATCH_PARENT);
        lp.topMargin = RvObClipEditView.handleMarginPx;
        lp.bottomMargin = RvObClipEditView.handleMarginPx;
        indicatorView.setLayoutParams(lp);
        indicatorView.setVisibility(VISIBLE);
        indicatorView.setBackgroundResource(EditorResources.DrawableIds.upper_shape_roundrect_white);


        // Puts the playhead at the screen middle, the point whose strip position maps to the shown
        // time.
        indicatorView.setX(VideoUtils.getScreenWidth(context) / 2 - indicatorView.getWidth() / 2);

        // Inflated without attaching, so the addView below decides its order among the children.
        timeText = (TextView) LayoutInflater.from(context).inflate(EditorResources.LayoutRes2.bili_app_upper_video_handle_time_middle, this, false);

        setVisibility(View.INVISIBLE);
        addView(indicatorView);
        addView(timeText);
        // The time label sits 2dp to the right of the playhead.
        timeText.setX(indicatorView.getX() + VideoUtils.dpToPx(2));
        setTimeVisible(false);


        // A tap hit-tests every child except the playhead and time label, such as the transition
        // thumbnails, and clicks the first whose bounds contain the point; returning false lets
        // onTouchEvent forward the event to the RecyclerView.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {// time text 也是子 View
                    View child = getChildAt(i);

                    if (child == indicatorView || child == timeText) {
                        continue;
                    }

                    if (e.getX() >= child.getX() && e.getX() <= child.getX() + child.getWidth() && e.getY() >= child.getY() && e.getY() <= child.getY() + child.getHeight()) {
                        getChildAt(i).callOnClick();
                        return true;
                    }
                }
                return false;
            }

            // 长按事件 不做处理
            @Override
            public void onLongPress(MotionEvent e) {
            }
        });

    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Listeners are dropped on detach, so after re-attaching, callers must add them again.
        listeners.clear();
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Vertical extent follows the RecyclerView's top and bottom; onDraw rewrites left and
        // right each frame, so only top and bottom matter here. The rect exists only once bind has
        // run before a layout pass.
        if (recyclerView != null) {
            clipRect = new RectF(l, recyclerView.getTop(), r, recyclerView.getBottom());
        }

    }

    public void setShowWhiteBorder(boolean has) {
        showWhiteBorder = has;
    }

    public void setBgCoverColor(int color) {
        bgCoverColor = color;
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The cover spans from the first frame's start to the last frame's end in view
        // coordinates. With scrollX 300, first posInRv 500 and stroke 4, left = 500 - 300 + 2 =
        // 202; the right edge adds the last frame's indicRight - indicLeft to its posInRv.
        if(showWhiteBorder) {
            BFrame firstFrame = clipFrameProvider.getFirstFrame();
            if(firstFrame != null) {
                clipRect.left = positionToX(firstFrame.posInRv) + borderStrokeWidth / 2;
                BFrame lastFrame = clipFrameProvider.getLastFrame();
                if(lastFrame != null) {
                    clipRect.right = positionToX(lastFrame.posInRv + lastFrame.indicRight - lastFrame.indicLeft);

                    // draw bg cover
                    paint.setColor(bgCoverColor);
                    // Filled first, then the same rect is stroked in white so the border lies on
                    // top of the cover.
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    canvas.drawRect(clipRect, paint);

                    // draw border for high level track
                    paint.setColor(Color.WHITE);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawRect(clipRect, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean intercept = false;
        // Events the tap detector does not consume go to the RecyclerView, so dragging on the
        // overlay scrolls the strip underneath.
        if (!gestureDetector.onTouchEvent(event)) {
            recyclerView.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the first down after another mode pauses playback; later downs in mode 2 do
                // not call onPause2 again.
                if (videoMode != 2) {
                    videoMode = 2;
                    if (controlListener != null) controlListener.onPause2();
                }


                // Returning true only when the down lands inside a thumbnail means Android sends
                // the rest of the gesture here only in that case.
                for (int i = 0; i < getChildCount(); i++) {// time text 也是子 View
                    View child = getChildAt(i);

                    if (child == indicatorView || child == timeText) {
                        continue;
                    }

                    if (event.getX() >= child.getX() && event.getX() <= child.getX() + child.getWidth() && event.getY() >= child.getY() && event.getY() <= child.getY() + child.getHeight()) {
                        intercept = true;
                        break;
                    }
                }

                break;

            default:
                break;
        }
        return intercept;

    }

    /**
     * Steals every event whose x falls inside a child's horizontal span, ignoring y, so thumbnails
     * never get touches directly; taps reach them through the gesture detector's callOnClick
     * instead.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        for (int i = 0; i < getChildCount(); i++) {// time text 也是子 View
            View child = getChildAt(i);

            if (child == indicatorView || child == timeText) {
                continue;
            }

            if (ev.getX() >= child.getX() && ev.getX() <= child.getX() + child.getWidth()) {
                return true;
            }
        }

        return intercept;
    }

    public void setTimeVisible(boolean isVisible) {
        if (isVisible) {
            timeText.setVisibility(VISIBLE);
        } else {
            timeText.setVisibility(INVISIBLE);
        }
    }

    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }

    public void setIndicatorVisible(boolean isVisible) {
        if (isVisible) {
            indicatorView.setVisibility(VISIBLE);
        } else {
            indicatorView.setVisibility(INVISIBLE);
        }
    }


    /**
     * 桥接到 绑定 RecyclerView 上面去
     */

    public void bind(RecyclerView recyclerView, FrameListAdapter clipFrameProvider) {
        // The cast requires a LinearLayoutManager. Removing before adding keeps a repeated bind
        // from registering the listener twice.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);

        this.recyclerView = recyclerView;
        this.clipFrameProvider = clipFrameProvider;
    }


    /**
     * 建立 数据关联
     *
     * @param clips 已选的视频列表
     */
    public void setClips(List<BClip> clips) {
        // The mapper gets the new clips first, then scrollX is resynced from the current layout.
        timePositionMapper.setClips(clips);
        refreshScroll();

    }


    /**
     * 通过帧位置信息刷新间隔区域
     * 一般在选择完视频之后，视频列表发生变化需要刷新间隔区域（转场列表）
     *
     * @param frames     帧列表
     * @param startFrame 开始帧
     * @param endFrame   结束帧
     */
    public void setFrames(@Nullable List<BFrame> frames, @Nullable BFrame startFrame, @Nullable BFrame endFrame) {

        // Rebuilds every transition slot. Positions are strip px: the start slot sits 1.5
        // transition widths before the start frame, each divider slot is centred on its frame, and
        // the end slot sits half a width past the end frame's right edge.
        refreshScroll();
        if (transitionViews != null) {
            for (SimpleDraweeView iv : transitionViews) {
                removeView(iv);
            }
            transitionViews.clear();

        }

        if (transitionItems != null) {
            transitionItems.clear();
        }


        List<ViewTransitionItem> viewTransitionItems = new ArrayList<>();

        // The start and end slots have null clip ids, so applyTransitions never matches any info
        // to them.
        if (startFrame != null) {
            ViewTransitionItem firstItem = new ViewTransitionItem(null, null);
            firstItem.posInRv = startFrame.posInRv - (int) (transitionWidth * 1.5f);
            viewTransitionItems.add(firstItem);

        }

        if (frames != null) {
            for (int i = 0; i < frames.size(); i++) {
                BFrame frame = frames.get(i);
                ViewTransitionItem item = new ViewTransitionItem(frame.getPreBClipId(), frame.bClip.id);
                // 通过 帧宽度 获取 当前位置 的坐标获取间隔位置坐标
                item.posInRv = frame.posInRv + frame.getWidthStand() / 2 - transitionWidth / 2;
                item.roleInTheme = frame.getRoleInTheme();
                viewTransitionItems.add(item);

            }
        }


        if (endFrame != null) {
            // 末尾的间隔项
            ViewTransitionItem item = new ViewTransitionItem(null, null);
            item.posInRv = endFrame.posInRv + endFrame.indicRight - endFrame.indicLeft + transitionWidth / 2;
            viewTransitionItems.add(item);

        }
        // Views are built first, then listeners get the mapper's new start and end positions.
        setListTransitionInfos(viewTransitionItems);
        notifyTimeChanged();
    }



    // 根据分割线设置转场
    public void setViewTransitionItemsByDivider(@Nullable List<BFrame> dividerFrames) {
        // Divider frames only, so no start or end slot is created.
        setFrames(dividerFrames, null, null);
    }

    // 获取转场展示项目
    public List<ViewTransitionItem> getViewTransitionInfoList() {
        return transitionItems;
    }


    /**
     * Highest scroll target applied from playback; onSeekStart resets it to -1 so the next playing
     * time scrolls whatever its value.
     */
    private int lastPlayingPos;


    public int getxScrolled() {
        return scrollX;
    }


    public void setVideoMode(int videoMode) {
        this.videoMode = videoMode;
    }



    public void onSeekStart(long positionMs) {
        videoMode = 1;
        lastPlayingPos = -1;
    }

    /**
     * 播放进度更新 进来
     */
    public void setPlayingTime(long time) {
        // The strip position of the time minus half the screen puts that time under the playhead:
        // position 1500 with half width 540 gives target 960. Only larger targets scroll, so with
        // last 800 a target of 780 is ignored.
        int pos = timeToPos(time) - halfScreenWidth;

        if (pos > lastPlayingPos) {
            scrollToPos(pos);
            lastPlayingPos = pos;
        }
    }

    public int timeToPos(long time) {
        return timePositionMapper.positionAtTime(time);
    }

    public void scrollToPos(int pos) {
        // Scrolls by the delta from the tracked offset; scrollX itself changes only when the
        // listener's onScrolled reports dx.
        recyclerView.scrollBy(pos - scrollX, 0);
    }

    public void smoothScrollToPos(int pos) {
        recyclerView.smoothScrollBy(pos - scrollX, 0);
    }


    /**
     * 用于计算 处理该元素本身所需的 位置转换，详细说明 请参见 本类文档注释
     *
     * @param positionInRv 在滚动区域中的位置
     * @return 映射到当前View的位置
     */
    @Override
    public int positionToX(int positionInRv) {
        // With scrollX 1000, a strip position of 1200 maps to x 200 in this view.
        return positionInRv - scrollX;
    }

    public int getWindowMiddlePos() {
        // Strip position under the screen middle; getMiddlePositionInRv returns the same value
        // using this view's own context.
        return scrollX + VideoUtils.getScreenWidth(recyclerView.getContext()) / 2;
    }

    public int getMiddlePositionInRv() {
        return scrollX + VideoUtils.getScreenWidth(getContext()) / 2;
    }

    /**
     * 滚动时同步位置、时间显示与转场视图
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);

            // scrollX is built up only from dx, so it stays correct only while every scroll passes
            // through this listener; refreshScroll rebuilds it from the layout.
            scrollX += dx;

            // Seeks to the time under the playhead only while the user drives the strip (mode 2)
            // and seeking is not blocked.
            if (videoMode == 2) {
                if (!interceptSeek) {
                    if (controlListener != null) {
                        long position = timePositionMapper.timeAtPosition(scrollX + halfScreenWidth);
                        controlListener.onSeek(position);
                    }
                }
            }

            notifyScrolled(scrollX);
            // 滚动 ，刷新时间显示
            updateTimeText();

            // The border is drawn at scroll-relative x, so it has to be redrawn after each scroll.
            if (showWhiteBorder) {
                postInvalidate();
            }
        }
    };

    public void refreshScroll() {
        if (layoutManager != null) {
            // scrollX becomes the frame's posInRv minus the x of the view that findViewByPosition
            // returns for that position. posInRv 900 at x -100 gives 1000.
            int proviPos = layoutManager.findFirstVisibleItemPosition();
            if (proviPos != RecyclerView.NO_POSITION) {
                // The adapter position is used directly as an index into the provider's frame
                // list; an empty list or a position outside it leaves scrollX unchanged.
                List<BFrame> frames = clipFrameProvider.getFrames2();
                if (frames != null && proviPos >= 0 && proviPos < frames.size()) {
                    BFrame frame = frames.get(proviPos);
                    scrollX = frame.posInRv - (int) layoutManager.findViewByPosition(proviPos).getX();
                    notifyScrolled(scrollX);
                }
            }
        }
    }


    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        // scrollX is saved with the parent's state; restore unwraps the bundle so the parent
        // receives only its own state.
        bundle.putInt("xScrolled", scrollX);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state != null && state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            scrollX = bundle.getInt("xScrolled");
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }


    // 时间改变，那么所有的view要重新定位
    private void notifyTimeChanged() {
        for (ProgressListener l : listeners) {
            // Each listener gets the mapper's full position range after the frames change.
            l.onIntensityRangeChanged(timePositionMapper.startPosition(), timePositionMapper.endPosition());
        }
    }

    FrameListAdapter clipFrameProvider;

    public void setOnVideoControlListener(PlaybackListener2 listener) {
        controlListener = listener;
    }

    public void addListener(ProgressListener l) {
        // A new listener gets the current scroll and range at once instead of waiting for the next
        // change.
        listeners.add(l);

        l.onIntensityChanged(scrollX);
        l.onIntensityRangeChanged(timePositionMapper.startPosition(), timePositionMapper.endPosition());
    }



    // 滚动 ，通知
    private void notifyScrolled(int intensity) {
        for (ProgressListener l : listeners) {
            l.onIntensityChanged(intensity);
        }
    }

    // 更新（显示的）时间文本
    public void updateTimeText() {
        // 中间的位置 的时间
        long time = timePositionMapper.timeAtPosition(getWindowMiddlePos());
        // Shows the time under the playhead, divided by 1000 before formatting; each call also
        // moves and restyles the transition thumbnails.
        timeText.setText(VideoUtils.formatDuration(time / 1000));

        updateTransitionViews();
    }


    // 转场 view 缓存
    private List<SimpleDraweeView> transitionViews = new ArrayList<>();

    // 转场展示项目
    private List<ViewTransitionItem> transitionItems = new ArrayList<>();


    /**
     * Called with the index of the clicked slot within the current item list.
     */
    private ItemClickListener2 transitionClickListener;

    /**
     * 转场的 数据表示模型 代表转场的可显示的 项目
     */
    @Keep
    public class ViewTransitionItem implements Serializable{
        // 转场前的 视频（片段）ID
        public String preBClipId;

        // 转场后的 视频ID
        public String nextBClipId;

        // 转场的ID， 根据这个信息控制转场
        public int selectId = -1;

        // 在 recyclerView 中的 位置
        public int posInRv;


        // 每个转场项目对应一个 UUID, 这个对于控制转场效果是唯一区分的依据
        public String transitionUUID;
        // 图片的地址
        public String imgUrl;

        // 主题角色
        public int roleInTheme = 0;

        // 是否被选中
        public boolean isSelected;

        /**
         * Matching in applyTransitions uses preBClipId and nextBClipId; selectId -1 and a null
         * imgUrl mean no transition is applied.
         */
        public ViewTransitionItem(String preBClipId, String nextBClipId) {
            this.preBClipId = preBClipId;
            this.nextBClipId = nextBClipId;
        }

    }


    private void setListTransitionInfos(@NonNull List<ViewTransitionItem> list) {

        // The list is kept by reference, so later changes to its items show up on the next
        // updateTransitionViews.
        transitionItems = list;
        // 删除缓存的转场view
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Old thumbnails are found by their ViewTransitionItem tag, the same tag set below.
            if (child.getTag() != null && child.getTag() instanceof ViewTransitionItem) {
                removeView(child);
            }
        }

        transitionViews.clear();

        for (final ViewTransitionItem transItem : list) {

            // One thumbnail per item, appended to transitionViews in list order so index i in both
            // lists refers to the same slot.
            SimpleDraweeView transView = (SimpleDraweeView) LayoutInflater.from(getContext()).inflate(EditorResources.LayoutRes2.bili_app_upper_video_iv_transition, this, false);
            addView(transView);
            transView.setX(positionToX(transItem.posInRv));
            transView.setTag(transItem);
            transView.setOnClickListener(v -> {
                if (transitionClickListener != null) {
                    // indexOf uses equals, which the item class does not override, so this finds
                    // this exact item's index in the list.
                    transitionClickListener.onClick(list.indexOf(transItem));
                }
            });

            transitionViews.add(transView);
        }

        // Runs updateTransitionViews through updateTimeText so the new thumbnails get their
        // position and style at once.
        updateTimeText();
    }


    public int getHalfScreenWidth() {
        return halfScreenWidth;
    }

    public ClipTimeMapper getTimePositionMapper() {
        return timePositionMapper;
    }


    public ViewTransitionItem getTransitionItem(int pos) {
        // Returns null for any index outside the list.
        return pos >= 0 && pos < transitionItems.size() ? transitionItems.get(pos) : null;
    }

    /**
     * 套用转场信息后
     */

    public void refresh() {
        // Resyncs scrollX from the layout first so thumbnail positions use the current offset.
        refreshScroll();
        updateTransitionViews();
    }


    private void updateTransitionViews() {

        // Nothing is restyled unless views and items line up one to one.
        if (transitionViews != null && transitionItems != null && transitionViews.size() == transitionItems.size()) {
            for (int index = 0; index < transitionItems.size(); index++) {

                ViewTransitionItem vti = transitionItems.get(index);
                SimpleDraweeView iv = transitionViews.get(index);

                iv.setX(positionToX(vti.posInRv));

                boolean vaildTranInfo = ThemeUtils.isValidThemeRole(vti.roleInTheme);

                // A slot with neither image nor valid theme role gets the empty selector; anything
                // else gets the filled one.
                if (TextUtils.isEmpty(vti.imgUrl) && !vaildTranInfo) {
                    iv.setBackgroundResource(EditorResources.DrawableIds.upper_editor_shape_transition_rv_selector);
                } else {
                    iv.setBackgroundResource(EditorResources.DrawableIds.upper_editor_shape_transition_ob_selector);
                }

                // A valid theme role always shows the theme placeholder unselected and ignores
                // isSelected and imgUrl.
                if (vaildTranInfo) {
                    iv.setSelected(false);
                    ImageLoader.getInstance().setPlaceholder(EditorResources.DrawableIds.ic_upper_edit_theme, iv);
                } else {
                    iv.setSelected(vti.isSelected);
                    ImageLoader.getInstance().loadImage(vti.imgUrl, iv);
                }



                // With the add button on and no image, the start and end slots always show the add
                // icon, while inner slots show it only without a valid theme role; this overrides
                // the background chosen above.
                if (showAddButton && TextUtils.isEmpty(vti.imgUrl)) {
                    if (index != 0 && index != transitionItems.size() - 1) {
                        if (!vaildTranInfo) {
                            iv.setBackgroundResource(EditorResources.DrawableIds.upper_editor_shape_mater_add);
                            ImageLoader.getInstance().setPlaceholder(EditorResources.DrawableIds.ic_editor_ob_add, iv);
                        }
                    } else {
                        iv.setBackgroundResource(EditorResources.DrawableIds.upper_editor_shape_mater_add);
                        ImageLoader.getInstance().setPlaceholder(EditorResources.DrawableIds.ic_editor_ob_add, iv);
                    }
                }
            }
        }
    }


    /**
     * 应用转场的item
     *
     * @param infos 转场信息列表
     */
    public void applyTransitions(List<TransitionInfo> infos) {

        // Non-empty input: every slot is reset, takes the first info's theme role as a default,
        // then copies id, image, UUID and role from the first info whose clip pair matches. With
        // infos (a,b) and (b,c), the slot from b to c takes the second.
        if (infos != null && infos.size() != 0) {

            int roleInTheme = infos.get(0).getRoleInTheme();

            for (ViewTransitionItem item : transitionItems) {
                // 重置项目

                item.selectId = -1;
                item.imgUrl = null;
                item.transitionUUID = null;
                item.roleInTheme = roleInTheme;


                for (TransitionInfo info : infos) {

                    if (info.preBClipId.equals(item.preBClipId) && info.nextBClipId.equals(item.nextBClipId)) {
                        item.selectId = info.selectId;
                        item.imgUrl = info.imgUrl;
                        item.transitionUUID = info.transitionUUID;
                        item.roleInTheme = info.getRoleInTheme();
                        break;
                    }

                }
            }

            refresh();
        } else {
            // Empty or null input clears id, image and UUID but keeps roleInTheme and isSelected.
            for (ViewTransitionItem item : transitionItems) {
                item.transitionUUID = null;
                item.imgUrl = null;
                item.selectId = -1;
            }

            refresh();
        }
    }

    public void setOnTransitionViewClickListener(ItemClickListener2 listener) {
        transitionClickListener = listener;
    }

    public void setInterceptSeek(boolean interceptSeek) {
        // Used to stop scroll-driven seeks, for example while scrolling is driven by code.
        this.interceptSeek = interceptSeek;
    }
}
