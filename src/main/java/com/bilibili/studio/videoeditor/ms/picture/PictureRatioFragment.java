/*
 * Runs the picture-ratio panel of the video editor: a horizontal list of canvas ratios, a button
 * that switches between two fill modes, and pan and pinch gestures on the caption rectangle that
 * move and scale the current clip. Picking a ratio resizes the timeline through setRatio, which
 * removes and rebuilds it, then either resets the shared Transform2DFxInfo or rescales it so the
 * clip covers the new canvas. Drags and pinches edit that same transform object in place and push
 * it to the controller; on touch end restrainTransform animates it back toward the canvas edges.
 * Switching fill mode rescales every clip on the track and stores the mode in the edit info.
 * onDestroyView undoes the view changes made in onViewCreated.
 */
package com.bilibili.studio.videoeditor.ms.picture;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ToastHelper;
import util.VideoSizeUtils;
import app.player.ScreenUtils4;
import app.player.EditUtils;

import com.bilibili.studio.videoeditor.VideoEditActivity;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.editor.editdata.Size;
import com.bilibili.studio.videoeditor.ms.LiveWindow;
import com.bilibili.studio.videoeditor.ms.caption.CaptionRect;
import com.bilibili.studio.videoeditor.nvsstreaming.EditNvsTimelineInfoBase;
import com.bilibili.studio.videoeditor.widgets.PictureEdgeView;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;

import java.util.List;

import tv.danmaku.android.log.BLog;

public class PictureRatioFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "VideoPictureFragment";

    /**
     * Static, so the bound that scale() enforces is shared by every instance and set by the latest
     * onViewCreated; it rises above 4 only when canvas and clip ratios differ by more than that
     * factor.
     */
    public static float maxScaleLimit = 4;
    /**
     * Snap-back animation started by restrainTransform; onLongPress cancels it while it is running
     * so the user can grab the picture again.
     */
    private ValueAnimator scaleAnimator;

    private VideoEditActivity activity;
    private NvsStreamingContext streamingContext;
    /**
     * Supplies the timeline, clips, edit info and transform list; every transform change here goes
     * out through its updateTransform or saveTransform.
     */
    private PictureRatioFragment2 editorController;

    private CaptionRect captionRect;

    private View fullScreenButton;
    private ImageView fullScreenImage;
    private TextView fillModeText;
    private RecyclerView ratioRecycler;
    private PictureRatioAdapter ratioAdapter;

    /**
     * Ratio info as it was when the panel opened; checkRatioChanged compares against it and
     * getCurrentRatioName uses it to name the first list entry.
     */
    private PictureRatioInfo originalRatioInfo;
    /**
     * Holds widthStand and heightStand, the base size that setRatio scales from; setRatio writes
     * the chosen ratio and resulting size back into it and stores it in the edit info.
     */
    private PictureRatioInfo standardRatioInfo;

    // 26770：填充，26505：适应
    private int fillMode = 26770;
    /**
     * Mode read at view creation; saveFillMode writes it back, discarding any switches made since.
     */
    private int savedFillMode;

    /**
     * Edited in place by gestures, ratio picks and fill-mode switches, then pushed to the
     * controller; setTransformInfo can swap in another object.
     */
    private Transform2DFxInfo transformInfo;

    /**
     * Set by translate and scale and never cleared in this class.
     */
    public boolean panned = false;
    public boolean scaled = false;
    private boolean touchEnabled;

    public static PictureRatioFragment newInstance() {
        Bundle args = new Bundle();

        PictureRatioFragment fragment = new PictureRatioFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (VideoEditActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(EditorResources.LayoutRes2.bili_app_fragment_upper_editor_picture_ratio, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        streamingContext = NvsStreamingContext.getInstance();
        editorController = activity.getPictureRatioFragment();

        fullScreenButton = view.findViewById(EditorResources.IdRes2.upper_picture_full_screen);
        fullScreenButton.setOnClickListener(this);
        fullScreenImage = (ImageView) view.findViewById(EditorResources.IdRes2.upper_picture_full_screen_image);
        fillModeText = (TextView) view.findViewById(EditorResources.IdRes2.upper_picture_mode_tv);

        ratioRecycler = (RecyclerView) view.findViewById(EditorResources.IdRes2.rv);
        initRatioList();

        originalRatioInfo = editorController.getRatioInfo();
        standardRatioInfo = editorController.getInitialRatioInfo();

        transformInfo = editorController.getCurrentTransform();

        // Any stored value other than 26770 gets the adapt icon and label.
        fillMode = editorController.getEditVideoInfo().getTimeLineFillMode();
        savedFillMode = fillMode;
        if (fillMode == 26770) {
            fullScreenImage.setImageResource(EditorResources.DrawableIds.ic_upper_fill_mode_fill);
            fillModeText.setText(getResources().getString(EditorResources.Str.video_editor_fill_mode_fill));
        } else {
            fullScreenImage.setImageResource(EditorResources.DrawableIds.ic_upper_fill_mode_adapt);
            fillModeText.setText(getResources().getString(EditorResources.Str.video_editor_fill_mode_center));
        }

        NvsVideoClip selectedVideoClip = editorController.getCurrentClip();
        NvsVideoClip clip = selectedVideoClip;
        // Without a selected clip, the first clip of track 0 supplies the source size.
        if (clip == null) {
            clip = editorController.getTimeline().getVideoTrackByIndex(0).getClipByIndex(0);
        }
        NvsAVFileInfo info = streamingContext.getAVFileInfo(clip.getFilePath()); // 获取媒体文件信息
        // Fallback when the file can't be read, giving a ratio of 1280/720 ≈ 1.78.
        int width = 1280;
        int height = 720;
        int rotation = 0; // 视频旋转角度
        if (info != null) {
            width = info.getVideoStreamDimension(0).width;
            height = info.getVideoStreamDimension(0).height;
            rotation = info.getVideoStreamRotation(0);
        } else {
            BLog.e(TAG, "invalid path!!! ---info == null, av_file_path = " + clip.getFilePath());
        }
        // A zero height gives ratio 1 instead of dividing by zero.
        float currentVideoRatio = height == 0 ? 1f : 1.0f * width / height;
        // 旋转90或270度时宽高比取倒数
        if (rotation == 1 || rotation == 3) {
            currentVideoRatio = 1 / currentVideoRatio;
        }
        // Clip额外旋转90或270度时同样取倒数
        if (clip.getExtraVideoRotation() == 1 || clip.getExtraVideoRotation() == 3) {
            currentVideoRatio = 1 / currentVideoRatio;
        }

        // With a zero stored height, currentRatio keeps its field value and no list entry is
        // selected here.
        if (originalRatioInfo.height != 0) {
            currentRatio = 1.0f * originalRatioInfo.width / originalRatioInfo.height;
            ratioAdapter.selectClosestRatio(currentRatio);
            ratioRecycler.scrollToPosition(ratioAdapter.getSelectedIndex());
        }

        // Larger ratio over smaller: a 16:9 canvas (1.778) with a 9:16 clip (0.5625) gives 3.16,
        // so the limit stays 4; a 16:9 canvas with a 1:3 clip gives 5.33, which becomes the new
        // limit. The 0.001 slack sends near-equal ratios to the first branch, and a zero
        // currentRatio gives 1.
        float tmpScaleLimit = currentRatio != 0f ? currentRatio + 0.001 > currentVideoRatio ? currentRatio / currentVideoRatio : currentVideoRatio / currentRatio : 1;

        // 比例差超过默认上限时放宽可放大上限，否则恢复默认
        if (tmpScaleLimit > 4) {
            maxScaleLimit = tmpScaleLimit;
        } else {
            maxScaleLimit = 4;
        }

        // The caption rectangle serves as the gesture surface; onDestroyView hides it and detaches
        // the listener again.
        captionRect = activity.getCaptionRect();
        captionRect.setVisibility(View.VISIBLE);
        captionRect.setOnCommonTouchListener(captionTouchListener);
        addEdgeView();

        setTouchEnabled(true);
        adjustFullScreenButtonWidth();
    }

    /**
     * After layout, sets the button width to twice the value ScreenUtils4 returns for 13; a zero
     * result leaves the width unchanged.
     */
    private void adjustFullScreenButtonWidth() {
        fullScreenButton.post(() -> {
            float targetWidth = ScreenUtils4.getScreenWidthRatio(getContext(), 13f);
            if (targetWidth != 0f) {
                fullScreenButton.getLayoutParams().width = (int) (2f * targetWidth);
                fullScreenButton.requestLayout();
            }
        });
    }

    private void initRatioList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(ratioRecycler.getContext(), LinearLayoutManager.HORIZONTAL, false);
        ratioRecycler.setLayoutManager(layoutManager);
        ratioAdapter = new PictureRatioAdapter(getContext());
        ratioRecycler.setAdapter(ratioAdapter);
        ratioAdapter.setRatioSelectListener(new PictureRatioAdapter.RatioSelectListener() {
            @Override
            public void onClick(PictureRatioBean ratioBean) {
                // Only entries with a name react; the entry whose name equals the default-ratio
                // string keeps the standard size instead of deriving a new one.
                if (!TextUtils.isEmpty(ratioBean.name)) {
                    if (ratioBean.name.equals(getContext().getString(EditorResources.Str.video_editor_picture_ratio_defualt))) {
                        setRatio(true, ratioBean.ratio); // used for default
                    } else {
                        setRatio(false, ratioBean.ratio); // otherwise
                    }
                    // In mode 26770 the transform returns to scale 1 and no offset, otherwise it
                    // is rescaled to cover the new canvas; either way the result is saved.
                    if (fillMode == 26770) {
                        resetTransform();
                    } else {
                        applyFillModeTransform();
                    }
                    editorController.saveTransform(transformInfo);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The live window may still be invisible from a setRatio rebuild, so it is shown again
        // here; the edge overlay is found and removed by its id.
        activity.getLiveWindow().setVisibility(View.VISIBLE);
        captionRect.setOnCommonTouchListener(null);
        captionRect.setVisibility(View.GONE);
        removeEdgeView();
    }

    /**
     * Canvas width over height currently applied; it becomes 0 after checkRatioChanged, which
     * makes every scale formula in this class yield 1.
     */
    private float currentRatio = 1;

    /**
     * isDefault keeps widthStand x heightStand, otherwise VideoSizeUtils derives a size for ratio
     * from them. The live window is hidden while the old timeline is removed and a new one is
     * built; on success playback seeks back to the saved time and the window reappears 300 ms
     * later if the fragment is still added. On failure the list selects the ratio nearest
     * widthStand/heightStand and the method calls itself with isDefault true.
     */
    public void setRatio(boolean isDefault, float ratio) {
        currentRatio = ratio;
        EditVideoInfo editInfo = editorController.getEditVideoInfo();
        EditNvsTimelineInfoBase currentTimeline = editInfo.getEditNvsTimelineInfoBase();
        // With no timeline info, only currentRatio changes.
        if (currentTimeline != null) {
            if (!isDefault) {
                currentTimeline.setVideoSize(VideoSizeUtils.calculateSize(standardRatioInfo.widthStand, standardRatioInfo.heightStand, ratio));
            } else {
                currentTimeline.setVideoSize(new Size(standardRatioInfo.widthStand, standardRatioInfo.heightStand)); // used for default
            }
            standardRatioInfo.ratio = ratio;
            standardRatioInfo.width = currentTimeline.getVideoSize().getWidth();
            standardRatioInfo.height = currentTimeline.getVideoSize().getHeight();
            editInfo.setPictureRatioInfo(standardRatioInfo);
            activity.getLiveWindow().setVisibility(View.INVISIBLE);
            long currentPlayTime = editorController.getCurrentPosition();

            // The old timeline is removed before createTimeline builds its replacement from the
            // updated size in the edit info.
            NvsStreamingContext.getInstance().removeTimeline(editorController.getTimeline());
            if (!activity.createTimeline(editorController.getEditVideoInfo().getEditNvsTimelineInfoBase(), editorController.getTimelineHelper(), editorController.getEditVideoInfo())) {
                BLog.e(TAG, "constructTimeline fail,use default");
                ToastHelper.showLong(getContext(), EditorResources.Str.video_editor_timeline_fail_recon);

                // For 1920x1080 standard sizes this is 1.778, and the closest list entry supplies
                // the retry ratio.
                float originWHRatio = 1.0f * standardRatioInfo.widthStand / standardRatioInfo.heightStand;
                ratioAdapter.selectClosestRatio(originWHRatio);
                PictureRatioBean picRatioBean = ratioAdapter.getSelectedRatio();
                if (picRatioBean != null) {
                    setRatio(true, picRatioBean.ratio);
                }
            } else {
                editorController.seekTo(currentPlayTime);
                // The 300 ms delay keeps the live window hidden while the rebuilt timeline
                // settles; isAdded stops a detached fragment from touching the activity.
                ratioRecycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            activity.getLiveWindow().setVisibility(View.VISIBLE);
                        }
                    }
                }, 300);
            }
        }
    }

    public void checkRatioChanged() {
        EditVideoInfo editInfo = editorController.getEditVideoInfo();
        EditNvsTimelineInfoBase currentTimeline = editInfo.getEditNvsTimelineInfoBase();
        // A null size or one that differs from the size when the panel opened restores the
        // standard size; setRatio(true, 0) also leaves currentRatio at 0.
        if (currentTimeline.getVideoSize() == null || currentTimeline.getVideoSize().getWidth() != originalRatioInfo.width || currentTimeline.getVideoSize().getHeight() != originalRatioInfo.height) {
            setRatio(true, 0);
            resetScale();
        }
    }

    public void saveFillMode() {
        EditVideoInfo editInfo = editorController.getEditVideoInfo();
        editInfo.setTimeLineFillMode(savedFillMode);
    }

    public void resetScale() {
        applyRatio(0);
    }
    
    /**
     * Changes only currentRatio and the list selection; it neither resizes the timeline nor
     * touches the transform.
     */
    public void applyRatio(float ratio) {
        currentRatio = ratio;
        ratioAdapter.selectClosestRatio(ratio);
        ratioRecycler.scrollToPosition(ratioAdapter.getSelectedIndex());
    }
    
    /**
     * Returns null for an empty list or an out-of-range index. Index 0 with a nonzero heightStand
     * is named by the opening standard ratio as a float string, so 1920x1080 gives "1.7777778";
     * other entries use their own name.
     */
    public String getCurrentRatioName() {
        int selectedIndex = ratioAdapter.getSelectedIndex();
        List<PictureRatioBean> ratios = ratioAdapter.getRatios();
        String ratioName = null;
        if (EditUtils.isListNotEmpty(ratios) && selectedIndex >= 0 && selectedIndex < ratios.size()) {
            if (selectedIndex == 0 && originalRatioInfo.heightStand != 0) {
                ratioName = originalRatioInfo.widthStand * 1f / originalRatioInfo.heightStand + "";
            } else {
                ratioName = ratios.get(selectedIndex).name;
            }
        }
        return ratioName;
    }

    public void addEdgeView() {
        // The overlay copies the caption rectangle's layout params so it covers the same area, and
        // carries a fixed id so removeEdgeView can find it.
        PictureEdgeView element = new PictureEdgeView(getContext());
        element.setLayoutParams(captionRect.getLayoutParams());
        element.setId(EditorResources.IdRes2.fragment_ratio_cover_edge);
        activity.getLiveWindowContainer().addView(element);
    }

    public void removeEdgeView() {
        // Stops at the first match, so each call removes at most one overlay.
        for (int i = 0; i < activity.getLiveWindowContainer().getChildCount(); i++) {
            if (activity.getLiveWindowContainer().getChildAt(i).getId() == EditorResources.IdRes2.fragment_ratio_cover_edge) {
                activity.getLiveWindowContainer().removeViewAt(i);
                break;
            }
        }
    }

    /**
     * Every callback except onSingleTap is ignored while touch is disabled.
     */
    private CaptionRect.CommonTouchListener captionTouchListener = new CaptionRect.CommonTouchListener() {
        @Override
        public void onLongPress() {
            if (!touchEnabled) {
                return;
            }
            if (scaleAnimator != null && scaleAnimator.isRunning()) {
                scaleAnimator.cancel();
                scaleAnimator = null;
            }
        }

        @Override
        public void onDrag(float dX, float dY) {
            if (!touchEnabled) {
                return;
            }
            LiveWindow liveWindow = activity.getLiveWindow();
            NvsVideoResolution videoRes = editorController.getTimeline().getVideoRes();

            float tranX = videoRes.imageWidth;
            float tranY = videoRes.imageHeight;

            // Window pixels to timeline pixels: with a 360 px wide window and a 1280 px timeline
            // image, a 10 px drag moves 35.6 units.
            dX = tranX * dX / liveWindow.getWidth();
            dY = tranY * dY / liveWindow.getHeight();
            // 拖动的距离，窗口像素换算为时间线分辨率下的像素
            translate(dX, dY);
        }

        @Override
        public void onScale3(float scaleFactor) {
            if (!touchEnabled) {
                return;
            }
            scale(scaleFactor);
        }

        @Override
        public void onTouchEnd() {
            if (!touchEnabled) {
                return;
            }
            restrainTransform();
        }

        @Override
        public void onSingleTap() {
            // Forwards to the play button's click handler, even while touch is disabled.
            activity.getPlayButton().callOnClick();
        }
    };

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /*
    避免用户将图片拖出视频画布，在onTouchEnd中限制画布位置
     */
    void restrainTransform() {
        if (transformInfo == null) {
            return;
        }

        // Edges are in timeline pixels, with the image centred on the canvas and then offset by
        // the translation; scaleYStart adds halfHeight and is checked against tranY, scaleYEnd
        // subtracts it and is checked against 0.
        NvsVideoResolution videoRes = editorController.getTimeline().getVideoRes();
        float tranX = videoRes.imageWidth;
        float tranY = videoRes.imageHeight;

        // scaleXStart：缩放后起始坐标，与原点坐标在X轴上的距离，scaleYStart同理
        float halfWidth = (float) Math.abs(transformInfo.scaleValueX) * tranX / 2;
        float halfHeight = (float) Math.abs(transformInfo.scaleValueY) * tranY / 2;
        float originX = tranX / 2;
        float originY = tranY / 2;
        float scaleXStart = originX - halfWidth + (float) transformInfo.transX;
        float scaleXEnd = originX + halfWidth + (float) transformInfo.transX;
        float scaleYStart = originY + halfHeight + (float) transformInfo.transY;
        float scaleYEnd = originY - halfHeight + (float) transformInfo.transY;

        float deltaX = 0, deltaY = 0;
        // Example: width 1280, scale 2, transX 800 gives edges 160 and 2720; the left edge sits
        // inside the canvas, so deltaX = -160 pulls it back to 0. When both checks on one axis
        // fire, the second one wins.
        if (scaleXStart > 0) {//缩放后起始坐标，与原点坐标在X轴上的距离
            deltaX = -scaleXStart;
        }
        if (scaleXEnd < tranX) {
            deltaX = tranX - scaleXEnd;
        }

        if (scaleYStart < tranY) {
            deltaY = tranY - scaleYStart;
        }
        if (scaleYEnd > 0) {
            deltaY = -scaleYEnd;
        }
        // Start values are captured so each frame sets an absolute position, start + delta ×
        // fraction, instead of adding up per frame.
        double originTransX = transformInfo.transX;
        double originTransY = transformInfo.transY;
        if (deltaX != 0 || deltaY != 0) {
            final float finalDeltaX = deltaX;
            final float finalDeltaY = deltaY;
            // The fraction runs from 0 to 1 over 300 ms, and each frame is both applied and saved.
            scaleAnimator = ValueAnimator.ofFloat(0f, 1.0f).setDuration(300);
            scaleAnimator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(android.animation.ValueAnimator scaleAnimator) {
                    float value = (float) scaleAnimator.getAnimatedValue();
                    transformInfo.transX = originTransX + finalDeltaX * value;
                    transformInfo.transY = originTransY + finalDeltaY * value;
                    editorController.updateTransform(transformInfo);
                    editorController.saveTransform(transformInfo);
                }
            });
            scaleAnimator.start();
        }
    }

    void translate(float dX, float dY) {
        if (transformInfo == null) {
            return;
        }
        transformInfo.transX += (double) dX;
        // Y is subtracted, so a downward drag (positive dY) lowers transY.
        transformInfo.transY -= (double) dY;
        editorController.updateTransform(transformInfo);
        panned = true;
    }

    void scale(float scaleFactor) {
        // 镜像时缩放值为负，按绝对值判断范围
        double scale = transformInfo.scaleValueX * scaleFactor;
        // Accepted only while the new magnitude stays within [1, maxScaleLimit]: at 3.8 a factor
        // of 1.1 gives 4.18 and is rejected under the default limit of 4. Both axes are multiplied
        // so a mirrored sign survives, and scaled is set even when the step is rejected.
        if (Math.abs(scale) >= 1 && Math.abs(scale) <= maxScaleLimit) {
            transformInfo.scaleValueX *= scaleFactor;
            transformInfo.scaleValueY *= scaleFactor;
            editorController.updateTransform(transformInfo);
        }
        scaled = true;
    }

    @Override
    public void onClick(View v) {
        // The new mode is applied to the current clip's transform and, through
        // applyFillModeToAllClips, to every other clip. It is stored in the edit info, but
        // saveFillMode can put the old value back.
        if (v.getId() == EditorResources.IdRes2.upper_picture_full_screen) {
            ToastHelper.showShort(getContext(), getResources().getString(EditorResources.Str.video_editor_apply_2_all_clip));
            if (fillMode == 26505) {//填充
                fillMode = 26770;
                fullScreenImage.setImageResource(EditorResources.DrawableIds.ic_upper_fill_mode_fill);
                fillModeText.setText(getResources().getString(EditorResources.Str.video_editor_fill_mode_fill));
                resetTransform();
                applyFillModeToAllClips(true);
            } else {// 适应
                fillMode = 26505;
                fullScreenImage.setImageResource(EditorResources.DrawableIds.ic_upper_fill_mode_adapt);
                fillModeText.setText(getResources().getString(EditorResources.Str.video_editor_fill_mode_center));
                applyFillModeTransform();
                applyFillModeToAllClips(false);
            }
            EditVideoInfo editInfo = editorController.getEditVideoInfo();
            editInfo.setTimeLineFillMode(fillMode);
        }
    }

    /**
     * Cover scale is the larger ratio over the smaller: a square canvas (1) and a 16:9 clip
     * (1.778) give 1.778. The offset is cleared so the clip sits centred.
     */
    private void applyFillModeTransform() {
        NvsVideoClip selectedVideoClip = editorController.getCurrentClip();
        NvsVideoClip clip = selectedVideoClip;
        if (clip == null) {
            clip = editorController.getTimeline().getVideoTrackByIndex(0).getClipByIndex(0);
        }

        float currentVideoRatio = videoRatioOf(clip);

        float scale = currentRatio != 0f ? currentRatio + 0.001 > currentVideoRatio ? currentRatio / currentVideoRatio : currentVideoRatio / currentRatio : 1;

        transformInfo.scaleValueX = scale;
        transformInfo.scaleValueY = scale;
        transformInfo.transX = 0;
        transformInfo.transY = 0;

        editorController.updateTransform(transformInfo);
    }

    /**
     * The clip's width over height as shown, inverted for a file rotation or an extra rotation of
     * 90 or 270 degrees. An unreadable file counts as 1280x720 and a zero height gives 1.
     */
    private float videoRatioOf(NvsVideoClip clip) {
        NvsAVFileInfo info = streamingContext.getAVFileInfo(clip.getFilePath()); // 获取媒体文件信息
        int width = 1280;
        int height = 720;
        int rotation = 0; // 视频旋转角度
        if (info != null) {
            width = info.getVideoStreamDimension(0).width;
            height = info.getVideoStreamDimension(0).height;
            rotation = info.getVideoStreamRotation(0);
        }

        float currentVideoRatio = height == 0 ? 1f : 1.0f * width / height;
        // 旋转90或270度时宽高比取倒数
        if (rotation == 1 || rotation == 3) {
            currentVideoRatio = 1 / currentVideoRatio;
        }
        // Clip额外旋转90或270度时同样取倒数
        if (clip.getExtraVideoRotation() == 1 || clip.getExtraVideoRotation() == 3) {
            currentVideoRatio = 1 / currentVideoRatio;
        }
        return currentVideoRatio;
    }

    private void resetTransform() {
        transformInfo.scaleValueX = 1;
        transformInfo.scaleValueY = 1;
        transformInfo.transX = 0;
        transformInfo.transY = 0;

        editorController.updateTransform(transformInfo);
    }

    /**
     * isDefault true resets each clip's scale to 1, false applies the cover scale; the clip owning
     * transformInfo is skipped in applyRatioToClip because the caller has already set it.
     */
    public void applyFillModeToAllClips(boolean isDefault) {
        List<Transform2DFxInfo> lsTransInfo = editorController.getTransformList();
        NvsVideoTrack videoTrack = editorController.getVideoTrack();
        if (videoTrack != null) { // 批量设置每个Clip的缩放
            for (int i = 0; i < videoTrack.getClipCount(); i++) {
                NvsVideoClip clip = videoTrack.getClipByIndex(i);
                applyRatioToClip(clip, lsTransInfo, isDefault);
            }
        }
    }

    /**
     * Clips without a bclip_id attachment are logged and skipped. An existing list entry for the
     * same id is edited in place, otherwise a fresh Transform2DFxInfo is used; only its scale
     * fields are set before it is applied to that clip and saved.
     */
    private void applyRatioToClip(NvsVideoClip clip, List<Transform2DFxInfo> lsTransInfo, boolean isDefault) {
        Transform2DFxInfo bClipTransInfo = new Transform2DFxInfo();
        if (clip != null) {
            String bClipId = (String) clip.getAttachment("bclip_id");
            if (TextUtils.isEmpty(bClipId)) {
                BLog.e(TAG, "bClipId==null");
                return;
            }

            // 排除本身
            if (!bClipId.equals(transformInfo.bClipId)) {
                bClipTransInfo.bClipId = bClipId;
                // 优先使用列表中已有的同一Clip的变换信息
                Transform2DFxInfo bClipTransInfo2 = bClipTransInfo;
                if (EditUtils.isListNotEmpty(lsTransInfo)) {
                    for (Transform2DFxInfo e : lsTransInfo) {
                        if (bClipId.equals(e.bClipId)) {
                            bClipTransInfo2 = e;
                            break;
                        }
                    }
                }
                if (isDefault) {
                    bClipTransInfo2.scaleValueX = 1;
                    bClipTransInfo2.scaleValueY = 1;
                } else {
                    float currentVideoRatio = videoRatioOf(clip);

                    // Same cover formula as applyFillModeTransform, using this clip's own ratio.
                    float scale = currentRatio != 0f ? currentRatio + 0.001 > currentVideoRatio ? currentRatio / currentVideoRatio : currentVideoRatio / currentRatio : 1;

                    bClipTransInfo2.scaleValueX = scale;
                    bClipTransInfo2.scaleValueY = scale;
                }
                editorController.updateTransformForClip(bClipTransInfo2, clip);
                editorController.saveTransform(bClipTransInfo2);
            }
        }
    }

    public void setTransformInfo(Transform2DFxInfo transformInfo) {
        this.transformInfo = transformInfo;
    }

    public int getFillMode() {
        return fillMode;
    }
}
