/*
 * Edits the text captions on a video timeline. It keeps captionList in step with the timeline's
 * captions and with the clip strip in clipSettingView. Each caption is matched to its strip clip
 * by the id in its "caption_info" attachment. Picking a clip in the strip calls onBindChanged,
 * which sets currentCaption and draws its outline on the shared captionRect. Gestures on that
 * outline, the input dialog and the child CaptionSettingFragment then change currentCaption and
 * copy the new values into its CaptionInfo. Temporary drafts are saved after most edits; the done
 * and cancel buttons either confirm the caption list into editVideoInfo or restore the last
 * confirmed one.
 */
package com.bilibili.studio.videoeditor;

import app.player.EditVideoDraftHelper;
import app.player.EditDataManager;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Region;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.player.FrameListAdapter;
import app.player.CaptionInputDialog;
import app.player.EditUtils;
import app.player.ErrorReporter2;
import app.player.CommonReportParams;
import app.player.ActionListener2;
import app.player.ToastUtils;
import app.player.VideoUtils;

import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.help.widget.FrameMarkDecoration;
import com.bilibili.studio.videoeditor.help.widget.NvClipSettingView;
import com.bilibili.studio.videoeditor.help.widget.RecyclerTouchHandler;
import com.bilibili.studio.videoeditor.help.widget.VideoHandleView;
import com.bilibili.studio.videoeditor.ms.LiveWindow;
import com.bilibili.studio.videoeditor.ms.caption.BPointF;
import com.bilibili.studio.videoeditor.ms.caption.CaptionDurationUtils;
import com.bilibili.studio.videoeditor.ms.caption.CaptionGeometry;
import com.bilibili.studio.videoeditor.ms.caption.CaptionInfo;
import com.bilibili.studio.videoeditor.ms.caption.CaptionRect;
import com.bilibili.studio.videoeditor.ms.caption.CaptionSettingFragment;
import com.bilibili.studio.videoeditor.ms.caption.CaptionTempFragment;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsVideoResolution;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * Receives clip-strip selection changes through onBindChanged; the bound clip id is the
 * CaptionInfo id of the caption to edit, or -1 for none.
 */
public class VideoCaptionFragment extends BaseEditorFragment implements NvClipSettingView.OnBindChangedListener {

    /**
     * Bounds on a caption's horizontal scale that onScaleRotate enforces; a pinch that would leave
     * this range is ignored entirely.
     */
    public static float MIN_SCALE = 0.5f;
    public static float MAX_SCALE = 2.5f;
    private LiveWindow liveWindow;
    private ImageView cancelButton;
    private ImageView doneButton;
    private RecyclerView recyclerView;
    private NvClipSettingView clipSettingView;
    private TextView addCaptionButton;
    private TextView setCaptionButton;
    /**
     * Playhead position stored when the settings panel opens, so confirming or cancelling that
     * panel seeks back to it.
     */
    private long savedTime;
    /**
     * Both font sizes stay -1 until updateCaptionSize finds a timeline resolution; defaultFontSize
     * is applied to captions created without a cached style.
     */
    public float maxFontSize = -1;
    public float defaultFontSize = -1;
    private Handler uiHandler = new Handler();
    private TextView titleText;
    private ImageButton bottomBar;
    /**
     * In point of the caption whose segment is being previewed; resumeCaptionRunnable seeks back
     * here when the preview ends.
     */
    private long playStartPoint;
    private FrameListAdapter captionAdapter;
    /**
     * Copy of the CaptionInfo of the last confirmed caption. New captions copy its style and
     * duration, and it is cleared when that caption is deleted.
     */
    private CaptionInfo cachedCaptionInfo;
    private CaptionInputDialog inputDialog;
    /**
     * True while a caption just created by addCaption2 has not yet been confirmed; cancelling the
     * dialog or the settings panel removes that caption.
     */
    private boolean hasPendingInput;

    /**
     * The flag is read in onViewCreated only to choose which view-report code is sent.
     */
    public static VideoCaptionFragment newInstance(boolean fromChannel) {
        Bundle args = new Bundle();
        args.putBoolean("from_channel", fromChannel);
        VideoCaptionFragment fragment = new VideoCaptionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Seek flags are set to 2 while this screen is attached; revertCaptions and saveCaptions set
     * them back to 0 when the user leaves.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (isEditorReady()) {
            playbackPositioner.setSeekFlags(2);
        }
    }

    private View deleteCaptionButton;
    private NvsTimelineCaption currentCaption;
    private CaptionSettingFragment captionSettingFragment;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(EditorResources.LayoutRes2.bili_app_fragment_upper_video_caption_v2, container, false);
    }

    /**
     * Does nothing when the editor is not ready, so every view field stays null and initViews is
     * never run.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isEditorReady()) return;
        titleText = view.findViewById(EditorResources.IdRes2.tv_bottom_title);
        liveWindow = editorHost.getLiveWindow();
        cancelButton = view.findViewById(EditorResources.IdRes2.imv_bottom_cancel);
        doneButton = view.findViewById(EditorResources.IdRes2.imv_bottom_done);
        recyclerView = view.findViewById(EditorResources.IdRes2.rv);
        clipSettingView = view.findViewById(EditorResources.IdRes2.clip_choose_cap_ob_view);
        // captionRect and the play button come from the host rather than this layout, which is why
        // onDestroyView resets captionRect instead of letting it go away with this view.
        captionRect = editorHost.getCaptionRect();
        addCaptionButton = view.findViewById(EditorResources.IdRes2.btn_add_cap);
        setCaptionButton = view.findViewById(EditorResources.IdRes2.btn_set_cap);
        deleteCaptionButton = view.findViewById((EditorResources.IdRes2.del_caption_btn));
        bottomBar = editorHost.getPlayButton();
        titleText.setText(EditorResources.Str.upper_l_caption);
        Bundle b = getArguments();
        boolean fromChannel = b != null ? b.getBoolean("from_channel") : false;
        if (fromChannel) {
            CommonReportParams.reportSubtitleView(2);
        } else {
            CommonReportParams.reportSubtitleView(1);
        }
        inputDialog = new CaptionInputDialog();
        inputDialog.setListener(inputListener);
        initViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared overlay so a later screen does not inherit this fragment's outline or
        // touch listener.
        captionRect.setShowRect(false);
        captionRect.setOnCaptionTouchListener(null);
        captionRect.setVisibility(View.GONE);
    }

    /**
     * Order matters here: captionList must be filled before the clip strip is bound and selections
     * arrive, and the font sizes must be known before createCaption can use defaultFontSize.
     */
    private void initViews() {
        loadCaptionsFromTimeline();
        updateCaptionSize();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        captionAdapter = new FrameListAdapter(recyclerView, null);
        captionAdapter.setTrimmed(true);
        captionAdapter.setClips(getClipList());
        recyclerView.setAdapter(captionAdapter);
        recyclerView.addItemDecoration(new FrameMarkDecoration(getContext(), clipSettingView, captionAdapter));
        recyclerView.addOnItemTouchListener(new RecyclerTouchHandler(
                recyclerView.getContext(), recyclerView, new RecyclerTouchHandler.ItemEventListener() {
            @Override
            public void onItemLongPress(View view, int position) {
            }

            @Override
            public void onItemTap(MotionEvent e, View view, int position) {
                // Converts the tap from view x to strip content x. The first clip whose drawn
                // rectangle spans it is scrolled so its left edge sits 2 px past half a screen
                // width, the same offset the handle code uses.
                int contentX = clipSettingView.toAbsolutePosition((int) e.getX());
                for (NvClipSettingView.NvClip mNvClip : clipSettingView.getNvClipList()) {
                    if (contentX >= mNvClip.drawRect.left && contentX <= mNvClip.drawRect.right) {
                        int tapX = mNvClip.drawRect.left - VideoUtils.getScreenWidth(getActivity()) / 2 + 2;
                        clipSettingView.scrollByPosition(tapX);
                        break;
                    }
                }
            }
        }));
        clipSettingView.setVisibility(View.VISIBLE);
        clipSettingView.bindRecyclerView(recyclerView, captionAdapter);
        clipSettingView.setOnBindChangedListener(this::onBindChanged);
        clipSettingView.refreshBinding();
        clipSettingView.setOnHandleListener(new VideoHandleView.HandleListener() {

            // Type 0 is a drag of the clip's start handle and type 1 of its end handle. Edits are
            // ignored while the settings panel is open or when no caption carries the id.
            @Override
            public void onHandleChanged(long id, int type, long start, long end, float x) {
                if (captionSettingFragment != null && captionSettingFragment.isVisible()) {
                    return;
                }
                final NvsTimelineCaption target = findCaptionById(id);
                if (target == null) {
                    return;
                }
                if (type == 0) {
                    // changed start
                    clipSettingView.setProcessBind(false);
                    clipSettingView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (attached) {
                                // countOverlapping always counts target itself. A result above 8
                                // means too many captions would overlap, so the strip clip is put
                                // back to the caption's current in and out points instead of
                                // moving the caption.
                                int max = countOverlapping(target, start, end);
                                if (max > 8) {
                                    ToastUtils.cancel();
                                    ToastUtils.showShort(editorHost, getString(EditorResources.Str.video_editor_caption_tip_max_recovery));
                                    clipSettingView.updateClip(id, target.getInPoint(), target.getOutPoint());
                                    NvClipSettingView.NvClip clip = clipSettingView.getClip(id);
                                    if (clip != null) {
                                        int startX = clip.drawRect.left + 2 -
                                                VideoUtils.getScreenWidth(getContext()) / 2;
                                        clipSettingView.scrollByPosition(startX);
                                    }
                                } else {
                                    // Only when the limit holds does the timeline caption actually
                                    // move its start.
                                    target.changeInPoint(start);
                                }
                                // Binding is turned back on 100 ms after the check and the same id
                                // is bound again, which refreshes currentCaption and the buttons
                                // through onBindChanged.
                                clipSettingView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (attached) {
                                            clipSettingView.setProcessBind(true);
                                            clipSettingView.bindClip(id);
                                        }
                                    }
                                }, 100);
                                updateDrawRect();
                                // Seeks 400,000 µs (0.4 s) past the new start, so the preview
                                // shows a frame inside the caption.
                                seekTo(start + 400000);
                            }
                        }
                    }, 260);
                } else if (type == 1) {
                    // Same flow as the start handle, but for the out point: the scroll-back uses
                    // the clip's right edge minus 2 px.
                    clipSettingView.setProcessBind(false);
                    clipSettingView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (attached) {
                                int max = countOverlapping(target, start, end);
                                if (max > 8) {
                                    ToastUtils.cancel();
                                    ToastUtils.showShort(editorHost, getString(EditorResources.Str.video_editor_caption_tip_max_recovery));
                                    clipSettingView.updateClip(id, target.getInPoint(), target.getOutPoint());
                                    NvClipSettingView.NvClip clip = clipSettingView.getClip(id);
                                    if (clip != null) {
                                        int startX = clip.drawRect.right - 2 -
                                                VideoUtils.getScreenWidth(getContext()) / 2;
                                        clipSettingView.scrollByPosition(startX);
                                    }
                                } else {
                                    target.changeOutPoint(end);
                                }
                                clipSettingView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (attached) {
                                            clipSettingView.setProcessBind(true);
                                            clipSettingView.bindClip(id);
                                        }
                                    }
                                }, 100);
                                updateDrawRect();
                                // Seeks 0.4 s before the new end, again landing inside the
                                // caption.
                                seekTo(end - 400000);
                            }
                        }
                    }, 260);
                }
            }
        });
        // Runs after the strip is laid out, because timeToPosition needs final clip widths. For
        // example, a position of 2 s maps to its strip x, and half the screen width is subtracted
        // before scrolling.
        VideoUtils.runAfterLayout(recyclerView, new ActionListener2() {
            @Override
            public void onAction() {
                long position = editorHost.getTimelineHelper().getCurrentPosition();
                if (position > 0) {
                    int newScrollX = clipSettingView.timeToPosition(position) - VideoUtils.getScreenWidth(getContext()) / 2;
                    clipSettingView.scrollByPosition(newScrollX);
                    // The video control listener is attached only after the initial scroll, so
                    // that scroll is not reported back to the host as a user seek.
                    clipSettingView.setOnVideoControlListener(editorHost);
                    onRange(position, position);
                    return;
                }
                clipSettingView.setOnVideoControlListener(editorHost);
                onRange(0, 0);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                revertCaptions();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCaptions();
            }
        });
        addCaptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCaption2();
            }
        });
        setCaptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCaptionSetting();
            }
        });
        deleteCaptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteCaption();
            }
        });
        captionRect.setOnCaptionTouchListener(captionTouchListener);

        // -1 means no selection, as onBindChanged treats it, so the delete and settings buttons
        // start disabled.
        clipSettingView.bindClip(-1L);

        // Seeds the strip from a clone of the edit info, giving one strip clip for each stored
        // caption, keyed by the same ids the timeline attachments carry.
        List<CaptionInfo> fromInfoList = editVideoInfo.getCaptionInfoListClone();
        if (!EditUtils.isListEmpty(fromInfoList)) {
            List<NvClipSettingView.NvClip> toInfoList = new ArrayList<>();
            for (CaptionInfo clip : fromInfoList) {
                toInfoList.add(new NvClipSettingView.NvClip(clip.id, clip.inPoint, clip.outPoint));
            }
            clipSettingView.setNvClipList(toInfoList);
        }
    }

    /**
     * Discards this session's changes by writing the captions of the last confirmed edit info back
     * onto the timeline. If there is no confirmed info, a null list is passed.
     */
    void revertCaptions() {
        playbackPositioner.setSeekFlags(0);
        List<CaptionInfo> captionInfoList = null;
        if (EditDataManager.getInstance().getConfirmedEditInfo() != null) {
            captionInfoList = EditDataManager.getInstance().getConfirmedEditInfo().getCaptionInfoListClone();
        }

        if (captionInfoList != null) {
            for (CaptionInfo info : captionInfoList) {
                if (info.isInTheme) {
                    // Captions from a theme need the edit info applied again.
                    playbackPositioner.buildTimeline(editVideoInfo, true);
                    break;
                }
            }
        }

        EditUtil.setCaptionInfoToTimeline(captionInfoList, getTimeline());
        EditDataManager.getInstance().cancelCurrentTask();
        editorHost.refreshPreview();
        CommonReportParams.reportSubtitleBehave(0);
    }

    /**
     * Reads the captions straight from the timeline, so the stored list matches what is shown,
     * including gesture edits.
     */
    void saveCaptions() {
        playbackPositioner.setSeekFlags(0);
        List<CaptionInfo> captionInfoList = getCaptionInfoList();
        if (captionInfoList != null && captionInfoList.size() > 0) {
            editVideoInfo.setIsEdited(true);
        }

        editVideoInfo.setCaptionInfoList(captionInfoList);
        // Saves a temporary draft first, then confirms the task; a later revertCaptions restores
        // from the edit info confirmed here.
        EditVideoDraftHelper.saveTempDraft(getContext(), editVideoInfo, getTimeline());
        EditDataManager.getInstance().confirmAndStartNewTask();
        editorHost.refreshPreview();
        if (captionInfoList != null && captionInfoList.size() > 0) {
            if (cachedCaptionInfo != null) {
                // Report values come from the cached style: rotation is sent as 1 or 0, and the
                // color is packed from its a, r, g, b fields cast to int, or 0 when there is no
                // color.
                int isRotate = cachedCaptionInfo.rotation != 0 ? 1 : 0;
                int color = 0;
                if (cachedCaptionInfo.color != null) {
                    color = Color.argb((int) cachedCaptionInfo.color.a, (int) cachedCaptionInfo.color.r,
                            (int) cachedCaptionInfo.color.g, (int) cachedCaptionInfo.color.b);
                }
                CommonReportParams.reportSubtitleIfAdditClick(cachedCaptionInfo.idTmp, (int) cachedCaptionInfo.fontSize, cachedCaptionInfo.idFont, color, isRotate);
            }
            CommonReportParams.reportSubtitleBehave(1);
        } else {
            CommonReportParams.reportSubtitleBehave(2);
        }
        CommonReportParams.reportSubtitleBehaveConfirm(!EditUtils.isListEmpty(editVideoInfo.getCaptionInfoList()) ? 1 : 0);
    }

    /**
     * Theme captions cannot be restyled. If the selection is one, a toast is shown and the panel
     * stays closed.
     */
    void showCaptionSetting() {
        if (currentCaption != null) {
            CaptionInfo captionInfo = (CaptionInfo) currentCaption.getAttachment("caption_info");
            if (captionInfo != null && captionInfo.isInTheme) {
                ToastUtils.show(getContext(), EditorResources.Str.video_editor_not_support_caption_theme,
                        Toast.LENGTH_SHORT);
                return;
            }
        }
        showCaptionSettingFragment();
        notifyCaptionFragment(false);
        CommonReportParams.reportSubtitleSetClick();
    }

    void deleteCaption() {
        if (currentCaption != null) {
            removeCurrentCaption();
            saveCaptionState();
        }
    }

    /**
     * getAddState decides the outcome: 0 no timeline, 3 over the overlap limit, 2 under 1 s of
     * timeline left, 1 (default) add.
     */
    void addCaption2() {
        if (EditUtils.isFastClick()) {
            return;
        }
        int state = getAddState();
        switch (state) {
            case 0:
                ToastUtils.cancel();
                ToastUtils.showShort(editorHost, getString(EditorResources.Str.video_editor_caption_timeline_empty));
                break;
            case 3:
                ToastUtils.cancel();
                ToastUtils.showShort(editorHost, getString(EditorResources.Str.video_editor_caption_max_8));
                break;
            case 2:
                ToastUtils.cancel();
                ToastUtils.showShort(editorHost, getString(EditorResources.Str.video_editor_caption_tip_1s_end));
                break;
            default:
                // The hint text is set on a new caption, which is then pushed through the dialog
                // listener as a temporary confirm. That opens the settings panel without showing
                // the dialog, and hasPendingInput lets a cancel remove the caption again.
                if (inputDialog == null || !inputDialog.isAdded()) {
                    String hintText = "\u70b9\u51fb\u8f93\u5165\u6587\u5b57";
                    currentCaption = createCaption(hintText);
                    if (currentCaption != null) {
                        hasPendingInput = true;
                        updateDrawRect();
                        inputDialog.getListener().onConfirm(hintText, true);
                        CaptionInfo captionInfo = (CaptionInfo) currentCaption.getAttachment("caption_info");
                        // The strip clip is added and bound only after applyCaptionText has run,
                        // so binding finds the caption already in captionList.
                        clipSettingView.addClip(captionInfo.id, captionInfo.inPoint, captionInfo.outPoint);
                        clipSettingView.bindClip(captionInfo.id);
                    }
                }
                break;
        }
    }
    
    /**
     * Sizes scale with the frame. For 1920x1080, default = 1080 × 0.0778 ≈ 84 and max = 1080 ×
     * 0.111 = 120. For 1080x1920, default ≈ 84 and max = 1920 × 0.111 ≈ 213.
     */
    public void updateCaptionSize() {
        NvsVideoResolution videoResolution = getTimeline() == null ? null : getTimeline().getVideoRes();
        if (videoResolution == null) {
            return;
        }
        float videoWidth = videoResolution.imageWidth;
        float videoHeight = videoResolution.imageHeight;
        if (videoWidth > videoHeight) {
            // 横屏的视频时
            defaultFontSize = videoHeight * 0.07777777f;
            maxFontSize = videoHeight * 0.11111111f;
        } else {
            defaultFontSize = videoWidth * 0.07777777f;
            maxFontSize = videoHeight * 0.11111111f;
        }
    }

    /**
     * Cuts or adjusts text to limitCount through the dialog's own rule; returns null when no
     * dialog exists.
     */
    public String formatCaptionText(@Nullable String str, int limitCount) {
        return inputDialog != null ? inputDialog.applyTextLimit(str, limitCount) : null;
    }

    /**
     * Maps the caption's bounding vertices from timeline canonical coordinates into live-window
     * view coordinates for the overlay. With no vertices the overlay is hidden; with no caption
     * its rectangle is cleared.
     */
    public void updateDrawRect() {
        if (captionRect == null || !attached) return;
        if (currentCaption != null) {
            List<PointF> point = currentCaption.getBoundingRectangleVertices();
            if (point == null) {
                captionRect.setVisibility(View.GONE);
            } else {
                List<PointF> rectF = new ArrayList<>();
                for (int i = 0; i < point.size(); i++) {
                    rectF.add(liveWindow.mapCanonicalToView(point.get(i)));
                }
                captionRect.setDrawRect(rectF);
            }
        } else {
            captionRect.setDrawRect(null);
        }
    }

    /**
     * angle is a change added to the current rotation, not a target. The absolute result is read
     * back into CaptionInfo so saved drafts keep it.
     */
    private void rotateCaption(NvsTimelineCaption currentCaption, float angle) {
        try {
            if (currentCaption != null) {
                currentCaption.rotateCaption(angle);
                seekTo(getCurrentPosition());
                updateDrawRect();
                CaptionInfo captionInfo = (CaptionInfo) this.currentCaption.getAttachment("caption_info");
                if (captionInfo != null) {
                    captionInfo.rotation = currentCaption.getRotationZ();
                }
            }
        } catch (NullPointerException ex) {
            ErrorReporter2.report(ex);
            BLog.e("VideoCaptionFragment", "setCaptionRotate npe:" + ex.getMessage());
        }
    }

    private NvsTimelineCaption createCaption(String subtitle) {
        NvsTimelineCaption caption = null;
        if (!TextUtils.isEmpty(subtitle)) {
            // The new caption starts at the playhead. Its length comes from CaptionDurationUtils
            // with the cached template duration, or 3,000,000 µs (3 s) when nothing is cached.
            long insertPoint = getCurrentPosition();
            long insertRange = CaptionDurationUtils.calculateAvailableDuration(captionList, -1,
                    getTimelineDuration(), insertPoint,
                    cachedCaptionInfo == null ? 3000000L : cachedCaptionInfo.tempDuration);
            caption = getTimeline().addCaption(subtitle, insertPoint, insertRange, null);
            if (caption != null) {
                if (cachedCaptionInfo == null) {
                    StringBuilder captionStyle = new StringBuilder();
                    String captionStylePkg = "assets:/caption/template/ECA8E84A-EAAB-4335-8CC7-46BA31FDA7D3.captionstyle";
                    String captionStylePkgLic = "assets:/caption/template/ECA8E84A-EAAB-4335-8CC7-46BA31FDA7D3.lic";
                    // Return codes other than 0 and 2 count as failure, and the method then
                    // returns null.
                    int ret = NvsStreamingContext.getInstance().getAssetPackageManager().installAssetPackage(captionStylePkg, captionStylePkgLic, 2, true, captionStyle);
                    if (ret != 0 && ret != 2) {
                        BLog.e("VideoCaptionFragment", "Failed to install captionStyle package: " + captionStylePkg);
                        return null;
                    }
                    caption.applyCaptionStyle(captionStyle.toString());
                    caption.setBold(false);
                    caption.setFontSize(defaultFontSize);
                    caption.setTextAlignment(1);

                    // getCaptionInfo builds a fresh CaptionInfo from the caption. The id from the
                    // current time is the key shared with the strip clip and findCaptionById, and
                    // 60 is the text limit applied later through formatCaptionText.
                    CaptionInfo captionInfo = getCaptionInfo(caption);
                    captionInfo.id = System.currentTimeMillis();
                    captionInfo.txtMax = 60;
                    captionInfo.tempDuration = 3000000L;
                    caption.setAttachment("caption_info", captionInfo);
                } else {
                    // The cached style is applied first and the text set afterwards, so the
                    // template's own text does not replace the new subtitle.
                    EditUtil.applyCaptionInfoToCaption(cachedCaptionInfo, caption);
                    caption.setText(subtitle);

                    CaptionInfo captionInfo = cachedCaptionInfo.clone();
                    captionInfo.id = System.currentTimeMillis();
                    // The clone's position and range are taken from the new caption, because only
                    // the style should be copied from the template.
                    captionInfo.pos = new BPointF(caption.getCaptionTranslation().x, caption.getCaptionTranslation().y);
                    captionInfo.inPoint = caption.getInPoint();
                    captionInfo.outPoint = caption.getOutPoint();
                    caption.setAttachment("caption_info", captionInfo);
                }
                seekTo(getCurrentPosition());
            }
            if (caption != null) {
                // The flag is true when an existing caption's range overlaps the new caption's
                // range by a positive length.
                boolean isAddCrossCap = false;
                // The overlap test runs against captions already listed, before the new one is
                // added, so it never matches itself.
                for (NvsTimelineCaption nvsTimelineCaption : captionList) {
                    long cross_min = Math.max(nvsTimelineCaption.getInPoint(), caption.getInPoint());
                    long cross_max = Math.min(nvsTimelineCaption.getOutPoint(), caption.getOutPoint());
                    if (cross_min < cross_max) {
                        isAddCrossCap = true;
                        break;
                    }
                }
                CommonReportParams.reportSubtitleAddClick(isAddCrossCap);
                captionList.add(caption);
            }
        }
        return caption;
    }

    /**
     * The attachment is read before removal because its id is needed to remove the strip clip. The
     * delete report is sent even when nothing is selected.
     */
    private void removeCurrentCaption() {
        if (currentCaption != null) {
            captionList.remove(currentCaption);
            CaptionInfo captionInfo = (CaptionInfo) currentCaption.getAttachment("caption_info");
            // Forgetting the cached style when its caption is deleted stops later captions from
            // copying a caption that no longer exists.
            if (cachedCaptionInfo != null && captionInfo.id == cachedCaptionInfo.id) {
                cachedCaptionInfo = null;
            }

            getTimeline().removeCaption(currentCaption);
            currentCaption = null;
            updateDrawRect();
            // Re-seeking to the same position redraws the preview without the removed caption.
            seekTo(getCurrentPosition());
            clipSettingView.removeClip(captionInfo.id);
        }
        CommonReportParams.reportSubtitleAdditDeleteClick();
    }

    /**
     * Linear search by attachment id. Captions with no attachment are logged and skipped, and null
     * is returned when none match.
     */
    private NvsTimelineCaption findCaptionById(long id) {
        NvsTimelineCaption hitCaption = null;
        for (NvsTimelineCaption nvsTimelineCaption : captionList) {
            CaptionInfo captionInfo = (CaptionInfo) nvsTimelineCaption.getAttachment("caption_info");
            if (captionInfo == null) {
                BLog.e("findCaptionById:captionInfo==null");
                continue;
            }
            if (captionInfo.id == id) {
                hitCaption = nvsTimelineCaption;
                break;
            }
        }
        if (hitCaption == null) {
            BLog.e("findCaptionById:hitCaption==null");
        }
        return hitCaption;
    }

    /**
     * Rebuilds captionList in timeline order from getFirstCaption through getNextCaption; an empty
     * timeline leaves it empty.
     */
    private void loadCaptionsFromTimeline() {
        captionList.clear();

        // Get all the sub titles added in the timeline and put in CaptionList
        NvsTimelineCaption nvsTimelineCaption = getTimeline().getFirstCaption();
        if (nvsTimelineCaption != null) {
            do {
                captionList.add(nvsTimelineCaption);
                nvsTimelineCaption = getTimeline().getNextCaption(nvsTimelineCaption);
            } while (nvsTimelineCaption != null);
        }
    }

    @Override
    public void onProgress(long timestamp) {
        super.onProgress(timestamp);

        if (clipSettingView != null) {
            clipSettingView.seekToTime(timestamp);
        }
    }

    /**
     * A new caption is treated as covering [playhead, playhead + 1 s]. For example, at 4 s with 9
     * s total: if 8 captions overlap that second, 8 + 1 > 8 gives 3; else 9 − 4 = 5 s > 1 s gives
     * 1.
     */
    private int getAddState() {
        int type;
        if (getTimeline() == null) {
            type = 0;
        } else {
            long midTime = getCurrentPosition();
            long startTime = midTime;
            long endTime = startTime + 1000000;
            int max = countOverlapping(null, startTime, endTime);
            if (max + 1 > 8) {
                type = 3;
            } else {
                long leftTime = getCurrentPosition();
                if (getTimelineDuration() - leftTime <= 1000000) {
                    type = 2;
                } else {
                    type = 1;
                }
            }
        }
        return type;
    }

    @Override
    public void onSeek(long currentTimestamp) {
        super.onSeek(currentTimestamp);
        if (attached && (captionSettingFragment == null || !captionSettingFragment.isVisible())) {
            if (clipSettingView != null) {
                clipSettingView.setPlayingTime(currentTimestamp);
            }
            if (captionRect != null) {
                captionRect.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRange(long newStartTime, long newEndTime) {
        playbackPositioner.seekTo(newStartTime);
    }

    /**
     * Enables the delete and settings buttons only when the id resolves to a caption; an unknown
     * id leaves the buttons as they were.
     */
    @Override
    public void onBindChanged(long bindId) {
        if (bindId != -1) {
            currentCaption = findCaptionById(bindId);
            if (currentCaption != null) {
                deleteCaptionButton.setEnabled(true);
                deleteCaptionButton.setAlpha(1.0f);
                setCaptionButton.setEnabled(true);
                setCaptionButton.setAlpha(1.0f);

                captionRect.setVisibility(View.VISIBLE);
            }
        } else {
            currentCaption = null;

            deleteCaptionButton.setEnabled(false);
            deleteCaptionButton.setAlpha(0.5f);
            setCaptionButton.setEnabled(false);
            setCaptionButton.setAlpha(0.5f);
        }
        updateDrawRect();
    }

    /**
     * For each caption that overlaps [startTime, endTime] by a positive length, counts the
     * captions containing the overlap's start, with selected always counted, and returns the
     * highest count. Example: window [10,20], A[0,15], B[12,30] gives 1 for A's overlap start 10
     * and 2 for B's 12, so 2.
     */
    private int countOverlapping(@Nullable NvsTimelineCaption selected, long startTime, long endTime) {
        int max = 0;
        for (NvsTimelineCaption centCaption : captionList) {
            long cross_min = Math.max(startTime, centCaption.getInPoint());
            long cross_max = Math.min(endTime, centCaption.getOutPoint());
            // Since cross_min and cross_max are clamped to the window, the range checks hold
            // whenever startTime ≤ endTime; only cross_min < cross_max filters.
            if (cross_min < (cross_max) && cross_min >= startTime && cross_min <= endTime) {
                if (cross_max >= startTime && cross_max <= endTime) {
                    int sub = 0;
                    for (NvsTimelineCaption caption : captionList) {
                        if (selected != null && selected == caption) {
                            sub++;
                        } else {
                            if (cross_min >= caption.getInPoint() && cross_min <= caption.getOutPoint()) {
                                sub++;
                            }
                        }
                    }
                    if (max < sub) max = sub;
                }
            }
        }
        return max;
    }

    private CaptionInputDialog.CaptionCallback inputListener = new CaptionInputDialog.CaptionCallback() {
        @Override
        public void onConfirm(String text, boolean isTemp) {
            applyCaptionText(text, isTemp);
        }

        @Override
        public void onCancel() {
            // Cancelling the dialog for a caption still pending removes it, along with the
            // settings panel opened for it.
            if (hasPendingInput) {
                removeCurrentCaption();
                if (captionSettingFragment != null && captionSettingFragment.isVisible()) {
                    getChildFragmentManager().beginTransaction().hide(captionSettingFragment).commitAllowingStateLoss();
                }
            }
            hasPendingInput = false;
        }
    };

    /**
     * Both the cut text and the raw input are kept. onTap later refills the dialog from
     * textOrigin, trimmed again to txtMax.
     */
    private void applyCaptionText(String text, boolean isTemp) {
        if (!TextUtils.isEmpty(text) && currentCaption != null) {
            CaptionInfo captionInfo = (CaptionInfo) currentCaption.getAttachment("caption_info");
            String realText = formatCaptionText(text, captionInfo.txtMax);
            currentCaption.setText(realText);
            if (captionInfo != null) {
                if (!captionInfo.isInTheme) {
                    // The 50 ms delay lets the input dialog close before the settings panel is
                    // added. Theme captions never open the panel.
                    uiHandler.postDelayed(() -> {
                        if (attached) {
                            showCaptionSettingFragment();
                        }
                    }, 50);
                }
                if (isTemp) {
                    // Only temporary text (the hint placed by addCaption2) tells the template
                    // panel to adjust the duration.
                    notifyCaptionFragment(true);
                }
                captionInfo.isTemp = isTemp;
                captionInfo.text = realText;
                captionInfo.textOrigin = text;
            }
            saveCaptionState();
            seekTo(currentCaption.getInPoint());
            updateDrawRect();
        }
    }

    /**
     * Reuses the settings fragment by tag if it exists, so repeated opens show one instance.
     * commitNow makes it available at once for notifyCaptionFragment.
     */
    private void showCaptionSettingFragment() {
        savedTime = getCurrentPosition();
        bottomBar.setVisibility(View.GONE);
        captionRect.setVisibility(View.VISIBLE);
        captionSettingFragment = (CaptionSettingFragment) getChildFragmentManager().findFragmentByTag("CaptionSettingFragment");
        if (captionSettingFragment == null) {
            captionSettingFragment = CaptionSettingFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(EditorResources.IdRes2.container, captionSettingFragment, "CaptionSettingFragment").commitNowAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().show(captionSettingFragment).commitNowAllowingStateLoss();
        }
    }

    public void playCaption() {
        uiHandler.removeCallbacks(resumeCaptionRunnable);
        if (currentCaption != null) {
            pausePlayback();
            seekTo(currentCaption.getInPoint());
        }
    }

    /**
     * Plays only the caption's range, with the end clamped to [0, timeline duration]. The handler
     * delay converts µs to ms: in 2,000,000 and out 5,000,000 give 3,000 ms.
     */
    public void playCaptionSegment() {
        if (currentCaption != null) {
            uiHandler.removeCallbacks(resumeCaptionRunnable);
            captionRect.setVisibility(View.GONE);
            playStartPoint = currentCaption.getInPoint();
            long start = currentCaption.getInPoint();
            long end = Math.max(0, Math.min(currentCaption.getOutPoint(), getTimelineDuration()));

            playRange(start, end);
            uiHandler.postDelayed(resumeCaptionRunnable, (end - start) / 1000L);
        }
    }

    /**
     * Fires when the segment preview should be over: it stops playback, returns to the caption
     * start and shows the outline again.
     */
    private Runnable resumeCaptionRunnable = new Runnable() {
        @Override
        public void run() {
            if (attached) {
                playbackPositioner.stopIfPlaying();
                seekTo(playStartPoint);
                updateDrawRect();
                captionRect.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The center is the midpoint of vertices 0 and 2, taken as opposite corners. Null is returned
     * for fewer than four points.
     */
    public PointF getCenterPoint(@Nullable List<PointF> point) {
        PointF center = null;
        if (point != null &&point.size() != 0 && point.size() >= 4) {
            center = new PointF();
            center.x = (point.get(0).x + point.get(2).x) / 2;
            center.y = (point.get(0).y + point.get(2).y) / 2;
        }
        return center;
    }

    public NvsTimelineCaption getCurrentCaption() {
        return currentCaption;
    }

    /**
     * Closes the panel and seeks back to savedTime. A caption still marked temp, or one without
     * info, is removed; otherwise its info becomes the template for the next new caption.
     */
    public void confirmCaptionSetting() {
        seekTo(savedTime);
        updateDrawRect();
        uiHandler.removeCallbacks(resumeCaptionRunnable);
        captionSettingFragment = (CaptionSettingFragment) getChildFragmentManager().findFragmentByTag("CaptionSettingFragment");
        if (captionSettingFragment != null) {
            getChildFragmentManager().beginTransaction().hide(captionSettingFragment).commitNowAllowingStateLoss();
        }
        pausePlayback();
        if (currentCaption != null) {
            CaptionInfo captionInfo = getCaptionInfo(currentCaption);
            if (captionInfo == null || captionInfo.isTemp) {
                removeCurrentCaption();
            } else {
                cachedCaptionInfo = captionInfo.clone();
            }
        }
        hasPendingInput = false;
        saveCaptionState();
    }

    /**
     * Like confirm, but only a pending new caption is dropped; the template and any other caption
     * are not changed.
     */
    public void cancelCaptionSetting() {
        seekTo(savedTime);
        uiHandler.removeCallbacks(resumeCaptionRunnable);
        captionSettingFragment = (CaptionSettingFragment) getChildFragmentManager().findFragmentByTag("CaptionSettingFragment");
        if (captionSettingFragment != null) {
            getChildFragmentManager().beginTransaction().hide(captionSettingFragment).commitNowAllowingStateLoss();
        }
        pausePlayback();
        if (hasPendingInput) {
            removeCurrentCaption();
        }
        hasPendingInput = false;
    }

    private CaptionRect.CaptionTouchListener captionTouchListener = new CaptionRect.CaptionTouchListener() {
        // Removes the selected caption and saves a draft, then closes the settings panel if it is
        // showing.
        @Override
        public void onDelete() {
            if (currentCaption != null) {
                removeCurrentCaption();
                saveCaptionState();
            }
            if (captionSettingFragment != null && captionSettingFragment.isVisible()) {
                getChildFragmentManager().beginTransaction().hide(captionSettingFragment).commitAllowingStateLoss();
            }
        }

        @Override
        public void onTap(boolean inside, float x, float y) {
            // A tap inside the outline opens the text dialog filled with the current text. A temp
            // caption gets an empty field, so the hint is not edited in place.
            if (inside && currentCaption != null) {
                CaptionInfo info = (CaptionInfo) currentCaption.getAttachment("caption_info");
                inputDialog.setPendingText(formatCaptionText(info.textOrigin, info.txtMax));
                if (info.isTemp) {
                    inputDialog.setPendingText("");
                }
                if (!inputDialog.isAdded()) {
                    inputDialog.showNow(getChildFragmentManager(), "InputDialog");
                }
            } else {
                if (captionSettingFragment != null && captionSettingFragment.isVisible()) {
                    return;
                }
                // A tap outside hit-tests the captions shown at the playhead by mapping their
                // vertices to view space. The first region containing the tap has its clip bound,
                // which selects it through onBindChanged.
                if (getTimeline() != null) {
                    List<NvsTimelineCaption> listCaption = getTimeline().getCaptionsByTimelinePosition(getCurrentPosition());
                    if (listCaption != null) {
                        for (NvsTimelineCaption caption : listCaption) {
                            List<PointF> points = caption.getBoundingRectangleVertices();
                            if (points != null) {
                                List<PointF> pointViews = CaptionGeometry.INSTANCE.mapToView(liveWindow, points);
                                Region region = CaptionGeometry.INSTANCE.pointsToRegion(pointViews);
                                if (region != null && region.contains((int) x, (int) y)) {
                                    CaptionInfo info = (CaptionInfo) caption.getAttachment("caption_info");
                                    clipSettingView.bindClip(info.id);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onMove(PointF start, PointF end) {
            // Dragging is ignored during playback. The drag is changed into canonical coordinates
            // so the offset matches the timeline's space.
            if (playbackPositioner.isPlaying() || currentCaption == null) {
                return;
            }
            PointF capStart = liveWindow.mapViewToCanonical(start);
            PointF capEnd = liveWindow.mapViewToCanonical(end);
            PointF offset = new PointF(capEnd.x - capStart.x, capEnd.y - capStart.y);
            currentCaption.translateCaption(offset);
            updateDrawRect();
            seekTo(getCurrentPosition());
            CaptionInfo info = (CaptionInfo) currentCaption.getAttachment("caption_info");
            PointF pointF = currentCaption.getCaptionTranslation();
            if (pointF != null) {
                info.pos = new BPointF(pointF.x, pointF.y);
            }
        }

        @Override
        public void onTouchEnd() {
            if (currentCaption != null) {
                // Snap the rotation to a right angle when it is within 10 degrees of one.
                float newAngle = currentCaption.getRotationZ();
                // Each test uses the angle read before any snap and the ranges do not overlap, so
                // at most one rotation applies; 95° turns by −5° to 90° and 185° to 180°.
                if (Math.abs(newAngle) <= 10) {
                    rotateCaption(currentCaption, -newAngle);
                }
                if (Math.abs(newAngle - 90) <= 10) {
                    rotateCaption(currentCaption, -(newAngle - 90));
                }
                if (Math.abs(newAngle + 90) <= 10) {
                    rotateCaption(currentCaption, -(newAngle + 90));
                }
                if (Math.abs(newAngle - 180) <= 10) {
                    rotateCaption(currentCaption, -(newAngle - 180));
                }
                CaptionInfo info = (CaptionInfo) currentCaption.getAttachment("caption_info");
                // When the edited caption is the template, its updated info is copied back so new
                // captions follow the latest rotation.
                if (cachedCaptionInfo != null && info != null && info.id == cachedCaptionInfo.id) {
                    cachedCaptionInfo = info.clone();
                }
            }
        }

        @Override
        public void onScale2(float scale, PointF focus) {
            // not implement
        }

        @Override
        public void onScaleRotate(float scale, PointF focus, float angle) {
            if (currentCaption != null) {
                // The new scale is current scaleX times the gesture factor, and scale and rotation
                // are skipped together if it leaves [0.5, 2.5]. Example: 1.0 × 1.2 = 1.2 passes.
                float result = currentCaption.getScaleX() * scale;
                if (result >= MIN_SCALE && result <= MAX_SCALE) {
                    PointF point1 = liveWindow.mapViewToCanonical(focus);
                    currentCaption.scaleCaption(scale, point1);
                    currentCaption.rotateCaption(angle % 360);
                    CaptionInfo captionInfo = (CaptionInfo) currentCaption.getAttachment("caption_info");
                    if (captionInfo != null) {
                        captionInfo.captionScale = result;
                        captionInfo.anchorX = currentCaption.getAnchorPoint().x;
                        captionInfo.anchorY = currentCaption.getAnchorPoint().y;
                        captionInfo.rotation = currentCaption.getRotationZ();
                        PointF pointF = currentCaption.getCaptionTranslation();
                        if (pointF != null) {
                            captionInfo.pos = new BPointF(pointF.x, pointF.y);
                        }
                    }
                    // Maps the scale to a 0–200 slider value: 1.2 gives (1.2 − 0.5) × 100 = 70.
                    result = (result - MIN_SCALE) * 100;
                    if (captionSettingFragment != null) {
                        captionSettingFragment.setFontSizeProgress((int) result);
                    }
                    seekTo(getCurrentPosition());
                    updateDrawRect();
                }
            }
        }

        @Override
        public void onRotate(float angle) {
            if (currentCaption != null) {
                // Rotation is taken modulo 360 before applying, and the resulting absolute angle
                // is stored in CaptionInfo.
                currentCaption.rotateCaption(angle % 360);
                seekTo(getCurrentPosition());
                updateDrawRect();
                CaptionInfo captionInfo = (CaptionInfo) currentCaption.getAttachment("caption_info");
                if (captionInfo != null) {
                    captionInfo.rotation = currentCaption.getRotationZ();
                }
            }
        }
    };

    /**
     * Mirror of the timeline's captions, filled by loadCaptionsFromTimeline and changed only by
     * createCaption and removeCurrentCaption.
     */
    private List<NvsTimelineCaption> captionList = new ArrayList<>();
    private CaptionRect captionRect;

    /**
     * Returns null without a timeline. Otherwise it returns clones of each caption's info in
     * timeline order, so later edits to captions do not change the returned list.
     */
    public List<CaptionInfo> getCaptionInfoList() {
        if (getTimeline() == null) {
            return null;
        } else {
            List<CaptionInfo> captionInfoList = new ArrayList<>();
            NvsTimelineCaption nvsCaption = getTimeline().getFirstCaption();
            while (nvsCaption != null) {
                CaptionInfo clipInfo = getCaptionInfo(nvsCaption);
                if (clipInfo != null) {
                    CaptionInfo newClipInfo = clipInfo.clone();
                    if (newClipInfo != null) {
                        captionInfoList.add(newClipInfo);
                    }
                }
                nvsCaption = getTimeline().getNextCaption(nvsCaption);
            }
            return captionInfoList;
        }
    }

    private CaptionInfo getCaptionInfo(NvsTimelineCaption nvsTimelineCaption) {
        return EditUtil.captionToCaptionInfo(nvsTimelineCaption, getClipList());
    }

    public void seekTo(long time) {
        playbackPositioner.seekTo(time);
    }

    /**
     * Uses the midpoint of the diagonal vertices, or the live window's center when the caption has
     * no vertices.
     */
    public PointF getCaptionCenter(@NonNull NvsTimelineCaption currentCaption) {
        PointF scalePoint = new PointF();
        List<PointF> pointFS = currentCaption.getBoundingRectangleVertices();
        if (pointFS != null) {
            scalePoint.x = (pointFS.get(0).x + pointFS.get(2).x) / 2;
            scalePoint.y = (pointFS.get(0).y + pointFS.get(2).y) / 2;
        } else {
            scalePoint.x = liveWindow.getWidth() / 2;
            scalePoint.y = liveWindow.getHeight() / 2;
        }
        return scalePoint;
    }

    @Override
    public void onPlaybackStop() {
        super.onPlaybackStop();
        // Binding the current caption again after playback restores its outline and enables the
        // buttons again.
        if (currentCaption != null) {
            CaptionInfo caption = (CaptionInfo) currentCaption.getAttachment("caption_info");
            if (caption != null) {
                onBindChanged(caption.id);
            }
        }

        long lastMasterTime = getCurrentPosition();
        // Seeks to the stop time converted by EditUtil.toStandardTime against the clip list.
        onRange(EditUtil.toStandardTime(lastMasterTime, editVideoInfo.getBClipList()), lastMasterTime);
    }

    public void onSaveEdit() {
        EditVideoDraftHelper.saveDraft(getContext(), buildEditVideoInfo(), getTimeline());
        CommonReportParams.reportClipDraftSaveClick(2);
    }

    private void saveCaptionState() {
        EditVideoDraftHelper.saveTempDraft(getContext(), buildEditVideoInfo(), getTimeline());
    }

    /**
     * Works on a clone, so temporary and full drafts carry the live caption list without changing
     * editVideoInfo before the user confirms.
     */
    private EditVideoInfo buildEditVideoInfo() {
        List<CaptionInfo> captionInfoList = getCaptionInfoList();
        EditVideoInfo musicInfo = editVideoInfo.clone();
        if (captionInfoList != null && captionInfoList.size() > 0) {
            musicInfo.setIsEdited(true);
        }
        musicInfo.setCaptionInfoList(captionInfoList);
        return musicInfo;
    }

    /**
     * Copies the selected caption's current in and out points onto its strip clip, for changes
     * made outside the handle drag.
     */
    public void updateSelectedClip() {
        if (clipSettingView != null && currentCaption != null) {
            Object obj = currentCaption.getAttachment("caption_info");
            if (currentCaption.getAttachment("caption_info") instanceof CaptionInfo) {
                CaptionInfo captionInfo = (CaptionInfo) obj;
                clipSettingView.updateClip(captionInfo.id, currentCaption.getInPoint(), currentCaption.getOutPoint());
            }
        }
    }

    /**
     * Only the first child of the settings fragment is checked, and only a CaptionTempFragment
     * receives the flag.
     */
    private void notifyCaptionFragment(boolean adjustDuration) {
        if (captionSettingFragment != null &&
                EditUtils.isListNotEmpty(captionSettingFragment.getChildFragmentManager().getFragments())) {
            Fragment topChildFragment = captionSettingFragment.getChildFragmentManager().getFragments().get(0);
            if (topChildFragment instanceof CaptionTempFragment) {
                ((CaptionTempFragment) topChildFragment).setAdjustDuration(adjustDuration);
            }
        }
    }

    public List<NvsTimelineCaption> getCaptionList() {
        return captionList;
    }

    /**
     * Returns the timeline's total duration, not the playhead position.
     */
    public long getCurrentTime() {
        return getTimelineDuration();
    }
}
