/*
 * Runs a caption editing session on the cover crop screen. It adds a new caption or selects an
 * existing one on the activity's timeline, and routes touch gestures from the activity's
 * CaptionRect to move, scale, rotate, delete or retype that caption. It also hosts template, style
 * and outline pages that read the current caption through its public getters. Each timeline
 * caption carries its CoverEditorCaptionInfo as the "object_caption_info" attachment, which links
 * the two when a caption is found by id or by a tap. Edits go to a working info list: confirm
 * drops temporary captions and stores that list in CoverEditorInfo, while cancel re-applies the
 * stored list to the timeline, and both then pop the fragment.
 */
package com.bilibili.upper.cover.ui;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.BaseUpperFragment;
import app.player.CaptionInputDialog;
import app.player.R;
import app.player.TabFragmentPagerAdapter;
import app.player.UploadReporter;

import com.bilibili.studio.videoeditor.help.widget.NoScrollViewPager;
import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;
import com.bilibili.studio.videoeditor.ms.caption.CaptionRect;
import com.bilibili.studio.videoeditor.ms.caption.CaptionTemplateUtils;
import com.bilibili.upper.cover.editor.CaptionInfoCallback;
import com.bilibili.upper.cover.editor.CoverCaptionHelper;
import com.bilibili.upper.cover.editor.CoverEditorInfo;
import com.bilibili.upper.cover.editor.CoverEditorState;
import com.bilibili.upper.cover.entity.CoverEditorCaptionInfo;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineCaption;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.widget.PagerSlidingTabStrip;

public class CoverCaptionFragment extends BaseUpperFragment {

    /**
     * Holds the id of the caption being edited. It is set from the arguments or the saved state,
     * then replaced by the id of the caption actually added or shown.
     */
    private long captionId;
    /**
     * When true and there is no saved state, showCurrentCaption adds a new caption instead of
     * opening captionId.
     */
    private boolean isAddingCaption;

    private PagerSlidingTabStrip tabStrip;
    private NoScrollViewPager viewPager;
    private ImageView doneButton;
    private ImageView cancelButton;
    private TextView titleView;
    private TabFragmentPagerAdapter pagerAdapter;

    private CoverCropActivity activity;
    private CaptionInputDialog inputDialog;
    /**
     * Created only in showExistingCaption; its pending posts are removed in closeFragment and in
     * onDestroy.
     */
    private Handler captionRectHandler;

    private CaptionInputDialog.CaptionCallback captionInputListener = new CaptionInputDialog.CaptionCallback() {
        @Override
        public void onConfirm(String s, boolean b) {
            // The text is read back from the caption rather than copied from s, so the info holds
            // what the caption actually took. The flag b becomes isTempCaption, which decides
            // whether confirmEdit drops this caption.
            getCurrentTimelineCaption().setText(s);
            getCurrentCaptionInfo().text = getCurrentTimelineCaption().getText();
            getCurrentCaptionInfo().isTempCaption = b;
            activity.showCaptionRect(getCurrentTimelineCaption());
            activity.refreshPreview();
        }
        @Override
        public void onCancel() {

        }
    };
    private CoverEditorCaptionInfo currentCaptionInfo; //当前正在编辑的字幕
    private NvsTimelineCaption currentTimelineCaption; //当前正在编辑的时间线上字幕
    private ArrayList<CoverEditorCaptionInfo> editingCaptionInfoList; //正在编辑的字幕列表（字幕编辑过程中）
    private CoverEditorInfo coverEditorInfo; //字幕仓库


    /**
     * These keys match the ones read in restoreCaptionState and written in onSaveInstanceState.
     */
    public static CoverCaptionFragment newInstance(boolean isAdd, long id) {
        CoverCaptionFragment fragment = new CoverCaptionFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_caption_add", isAdd);
        bundle.putLong("key_caption_id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (CoverCropActivity) getActivity();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The working list is saved through CoverCaptionHelper rather than into the Bundle, and
        // restoreCaptionList loads it back when the fragment is recreated.
        CoverCaptionHelper.saveCaptionInfos(getApplicationContext(), getEditingCaptionInfoList());
        outState.putBoolean("key_caption_add", isAddingCaption);
        outState.putLong("key_caption_id", captionId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A back press pops the page without closeFragment, so the delayed caption rect is
        // cancelled here too.
        if (captionRectHandler != null) {
            captionRectHandler.removeCallbacksAndMessages(null);
        }
        releaseInputDialog();
        releaseCaptionEditor();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bili_app_fragment_upper_cover_caption;
    }

    @Override
    protected void initViews(View view) {
        tabStrip = view.findViewById(R.id.tab_strip);
        viewPager = view.findViewById(R.id.vp_content);
        doneButton =  view.findViewById(R.id.imv_bottom_done);
        cancelButton = view.findViewById(R.id.imv_bottom_cancel);
        titleView = view.findViewById(R.id.tv_bottom_title);
    }

    @Override
    protected void bindEvents() {
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // inputDialog is created in initData, so this line needs initData to have run first.
        inputDialog.setListener(captionInputListener);

        activity.getCaptionRect().setOnCaptionTouchListener(new CaptionRect.CaptionTouchListener() {
            @Override
            public void onMove(PointF fromPt, PointF toPt) {
                moveCaption(fromPt, toPt);
            }

            @Override
            public void onDelete() {
                deleteCurrentCaption();
            }

            @Override
            public void onTap(boolean tapped, float x, float y) {
                if (tapped) {
                    showInputDialog();
                } else {
                    //选中当前点的字幕
                    NvsTimelineCaption timelineCaption = activity.findCaptionAt(new int[]{(int) x, (int) y});
                    // Only captions that carry a CoverEditorCaptionInfo attachment can be
                    // selected. A miss, or a caption without that attachment, leaves the current
                    // selection unchanged.
                    if (timelineCaption != null && timelineCaption.getAttachment("object_caption_info") instanceof CoverEditorCaptionInfo) {
                        CoverEditorCaptionInfo captionInfo = (CoverEditorCaptionInfo) timelineCaption.getAttachment("object_caption_info");
                        showCaptionById(captionInfo.captionId);
                    }
                }
            }

            @Override
            public void onScale2(float scaleFactor, PointF startPt) {

            }

            @Override
            public void onScaleRotate(float scaleFactor, PointF startPt, float rotationAngle) {
                scaleAndRotateCaption(scaleFactor, startPt, rotationAngle);
            }

            @Override
            public void onRotate(float rotationAngle) {
                rotateCaption(rotationAngle);
            }

            @Override
            public void onTouchEnd() {
                // Snapping runs before readCaptionToInfo so that the info stores the snapped
                // rotation.
                snapCaptionRotation();
                //同步
                CoverCaptionHelper.readCaptionToInfo(getCurrentTimelineCaption(), getCurrentCaptionInfo());
            }
        });
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        // The shared editor info is created and registered if it is absent, so later uses of
        // coverEditorInfo don't see null.
        coverEditorInfo = CoverEditorState.Accessor.getState().getEditorInfo();
        if (coverEditorInfo == null) {
            coverEditorInfo = new CoverEditorInfo();
            CoverEditorState.Accessor.getState().setEditorInfo(coverEditorInfo);
        }
        // All edits are made on this list. confirmEdit passes it to setCaptionEditorEntity,
        // whereas cancelEdit re-applies getCaptionEditorList instead.
        editingCaptionInfoList = coverEditorInfo.getCaptionEditorListClone();
        // Order matters here: the list is restored, and captionId and isAddingCaption are set,
        // before showCurrentCaption reads them, and setupViewPager runs last.
        restoreCaptionList(savedInstanceState);
        inputDialog = new CaptionInputDialog();
        inputDialog.setListener(captionInputListener);
        titleView.setText(R.string.upper_l_caption);
        restoreCaptionState(getArguments(), savedInstanceState);
        showCurrentCaption(savedInstanceState);
        setupViewPager();
    }

    private void restoreCaptionState(@Nullable Bundle arg, @Nullable Bundle saved) {
        // Saved state takes precedence over the arguments; missing keys default to adding mode and
        // id 0.
        if (saved != null) {
            isAddingCaption = saved.getBoolean("key_caption_add", true);
            captionId = saved.getLong("key_caption_id", 0);
        } else if (arg != null) {
            isAddingCaption = arg.getBoolean("key_caption_add", true);
            captionId = arg.getLong("key_caption_id", 0);
        }
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imv_bottom_done) {
            confirmEdit();
        } else if (v.getId() == R.id.imv_bottom_cancel) {
            cancelEdit();
        }
    }

    /**
     * Relies on setupViewPager putting the template page at index 0; any other page there would
     * fail the cast.
     */
    private void releaseCaptionEditor() {
        CaptionTemplateUtils.cancelLocationRequest(getContext());
        CoverCaptionTemplateFragment fragment = (CoverCaptionTemplateFragment) pagerAdapter.getItem(0);
        if (fragment != null) {
            fragment.refreshTemplates();
        }
    }

    private void setupViewPager() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        CoverCaptionTemplateFragment captionTemplateFragment = null;
        CoverCaptionStyleFragment captionStyleFragment = null;
        CaptionOutlineFragment captionOutlineFragment = null;

        // After recreation the child manager already holds the restored pages, so they are reused
        // rather than added a second time. A restored input dialog is dismissed, because a fresh
        // one is created in initData.
        List<Fragment> loadFragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : loadFragments) {
            if (fragment instanceof CoverCaptionTemplateFragment) {
                captionTemplateFragment = (CoverCaptionTemplateFragment) fragment;
            } else if (fragment instanceof CoverCaptionStyleFragment) {
                captionStyleFragment = (CoverCaptionStyleFragment) fragment;
            } else if (fragment instanceof CaptionOutlineFragment) {
                captionOutlineFragment = (CaptionOutlineFragment) fragment;
            } else if (fragment instanceof CaptionInputDialog) {
                ((CaptionInputDialog) fragment).dismissAllowingStateLoss();
            }
        }

        captionTemplateFragment = captionTemplateFragment == null ? new CoverCaptionTemplateFragment() : captionTemplateFragment;
        captionStyleFragment = captionStyleFragment == null ? new CoverCaptionStyleFragment() : captionStyleFragment;
        captionOutlineFragment = captionOutlineFragment == null ? new CaptionOutlineFragment() : captionOutlineFragment;

        // Page order is template, style, outline, and releaseCaptionEditor reads index 0 as the
        // template page.
        fragments.add(captionTemplateFragment);
        fragments.add(captionStyleFragment);
        fragments.add(captionOutlineFragment);

        String[] captionTitles = titleView.getContext().getResources().getStringArray(R.array.upper_caption_caption_titles);
        pagerAdapter = new TabFragmentPagerAdapter(getChildFragmentManager(), fragments, captionTitles);
        // The offscreen limit equals the number of titles, so every page stays created and
        // notifyChildFragments can reach it.
        viewPager.setOffscreenPageLimit(captionTitles.length);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
    }

    private void restoreCaptionList(@Nullable Bundle saved) {
        // Runs only on recreation: the list's contents are replaced in place with what
        // onSaveInstanceState stored.
        if (saved != null) {
            getEditingCaptionInfoList().clear();
            getEditingCaptionInfoList().addAll(CoverCaptionHelper.loadCaptionInfos(getApplicationContext()));
        }
    }

    private void showCurrentCaption(@Nullable Bundle saved) {
        if (saved != null) {
            //恢复显示在监视器上的caption
            activity.hideEditingViews();
            showExistingCaption();
        } else {
            //默认添加并编辑模式
            if (isAddingCaption) {
                addNewCaption();
            } else {
                showCaptionById(captionId);
            }
        }
    }

    /**
     * 添加一段字幕
     */
    private void addNewCaption() {
        // 将字幕的出入点设置为与时间线一样的长度
        NvsTimeline timeline = activity.getTimeline();
        // The caption spans from 0 to the timeline's duration. A null result ends the session
        // before anything is added to the list.
        currentTimelineCaption = timeline.addCaption("点击输入文字", 0, timeline.getDuration(), null);
        if (currentTimelineCaption == null) {
            BLog.e(simpleName, "addNewCaption failed , return caption is null");
            closeFragment();
            return;
        }

        //设置默认字幕样式
        CoverEditorCaptionInfo captionInfo;
        // If there is no previously applied caption, the bundled style package is installed and a
        // default font size and a 60-character limit are set. Otherwise the new caption copies the
        // info and the style of the last applied caption.
        CoverEditorCaptionInfo currentApplyCaptionInfo = getCurrentApplyCaptionInfo();
        if (currentApplyCaptionInfo == null) {
            StringBuilder styleId = new StringBuilder();
            int result = NvsStreamingContext.getInstance().getAssetPackageManager().
                    installAssetPackage("assets:/caption/template/ECA8E84A-EAAB-4335-8CC7-46BA31FDA7D3.captionstyle", "assets:/caption/template/ECA8E84A-EAAB-4335-8CC7-46BA31FDA7D3.lic", 2, true, styleId);
            // Results 0 and 2 are accepted; any other result is only logged, and styleId is
            // applied in either case.
            if (result != 0 && result != 2) {
                BLog.e(simpleName, "Failed to install captionStyle package: assets:/caption/template/ECA8E84A-EAAB-4335-8CC7-46BA31FDA7D3.captionstyle");
            }
            currentTimelineCaption.applyCaptionStyle(styleId.toString());
            currentTimelineCaption.setFontSize(CoverCaptionHelper.getDefaultFontSize(timeline.getVideoRes()));
            captionInfo = new CoverEditorCaptionInfo();
            captionInfo.textLimitLength = 60;
        } else {
            //仿照currentApplyCaptionInfo
            captionInfo = currentApplyCaptionInfo.clone();
            CoverCaptionHelper.applyStyleToCaption(currentTimelineCaption, captionInfo); //样式
        }

        currentTimelineCaption.setTextAlignment(1);
        // The start position comes from the live window, the caption's bounding vertices, the crop
        // rect and the video's image height.
        currentTimelineCaption.setCaptionTranslation(CoverCaptionHelper.calcCaptionOffset(
                activity.getLiveWindow(),
                currentTimelineCaption.getBoundingRectangleVertices(),
                activity.getCropViewRect(), activity.getTimeline().getVideoRes().imageHeight));

        //显示字幕框架
        activity.showCaptionRect(currentTimelineCaption);
        activity.refreshPreview();

        //保存到列表
        captionInfo.captionId = System.currentTimeMillis();
        captionInfo.captionStylePackageId = currentTimelineCaption.getCaptionStylePackageId();
        captionInfo.fontSize = currentTimelineCaption.getFontSize();
        // New captions start as temporary, so confirmEdit removes them unless the input dialog
        // later confirms with the flag false.
        captionInfo.isTempCaption = true;
        captionInfo.captionScale = currentTimelineCaption.getScaleX();
        captionInfo.text = currentTimelineCaption.getText();
        captionInfo.fontColor = EditorResourceUtil.toArgb(currentTimelineCaption.getTextColor());
        captionInfo.translationX = currentTimelineCaption.getCaptionTranslation().x;
        captionInfo.translationY = currentTimelineCaption.getCaptionTranslation().y;

        getEditingCaptionInfoList().add(captionInfo);
        //绑定关系
        currentTimelineCaption.setAttachment("object_caption_info", captionInfo);

        captionId = captionInfo.captionId;
        setCurrentCaptionInfo(captionInfo); //该字幕应设置属性
        // Child pages are notified only when the style was copied from an applied caption.
        if (currentApplyCaptionInfo != null) {
            notifyChildFragments();
        }
    }

    @Nullable
    private CoverEditorCaptionInfo getCurrentApplyCaptionInfo() {
        // Returns null when the stored apply id matches no caption in CoverEditorState.
        long captionId = coverEditorInfo.getCurrentApplyCaptionId();
        return CoverEditorState.Accessor.getState().findCaptionById(captionId);
    }

    private void showExistingCaption() {
        // After recreation, the timeline is rebuilt from the restored working list before the
        // caption is looked up.
        CoverCaptionHelper.applyCaptions(activity.getTimeline(), getEditingCaptionInfoList());
        currentTimelineCaption = findTimelineCaptionById(captionId); //找到选中的字幕
        currentCaptionInfo = findCaptionInfoById(captionId);
        if (currentCaptionInfo == null || currentTimelineCaption == null) {
            cancelEdit();
            BLog.e(simpleName, "showExistedCaptionByCaptionId failed ,because mCurrentEditCaptionInfo = " + currentCaptionInfo + ",mCurrentEditNvsCaption = " + currentTimelineCaption);
            return;
        }
        captionId = currentCaptionInfo.captionId;
        captionRectHandler = new Handler();
        // The frame appears after a 1000 ms delay, and the post is cancelled if the page closes
        // first.
        captionRectHandler.postDelayed(() -> activity.showCaptionRect(currentTimelineCaption), 1000);
    }

    /**
     * The parameter shadows the field, and the field is then updated from the info that was found.
     * A missing caption or a missing info cancels the whole session.
     */
    private void showCaptionById(long captionId) {
        currentTimelineCaption = findTimelineCaptionById(captionId); //找到选中的字幕
        currentCaptionInfo = findCaptionInfoById(captionId);
        if (currentCaptionInfo == null || currentTimelineCaption == null) {
            cancelEdit();
            BLog.e(simpleName, "showExistedCaptionByCaptionId failed ,because mCurrentEditCaptionInfo = " + currentCaptionInfo + ",mCurrentEditNvsCaption = " + currentTimelineCaption);
            return;
        }
        this.captionId = currentCaptionInfo.captionId;
        activity.showCaptionRect(currentTimelineCaption);
        notifyChildFragments();
    }

    private CoverEditorCaptionInfo findCaptionInfoById(long captionId) {
        CoverEditorCaptionInfo result = null;
        // Linear search by id in which the first match wins; a miss is logged and returns null.
        for (CoverEditorCaptionInfo captionInfo : getEditingCaptionInfoList()) {
            if (captionInfo.captionId == captionId) {
                result = captionInfo;
                break;
            }
        }
        if (result == null) {
            BLog.e(simpleName, "getCaptionInfoById return null , captionId = " + captionId + "; editingCaptionInfoList = " + getEditingCaptionInfoList());
        }
        return result;
    }

    @Nullable
    private NvsTimelineCaption findTimelineCaptionById(long captionId) {
        NvsTimelineCaption result = null;
        // Searches only the captions at the activity's current playhead position, matching each
        // one through the id of its attached info.
        List<NvsTimelineCaption> nvsTimelineCaptionList
                = activity.getTimeline().getCaptionsByTimelinePosition(activity.getCurrentPosition());
        if (nvsTimelineCaptionList != null) {
            for (NvsTimelineCaption timelineCaption : nvsTimelineCaptionList) {
                CoverEditorCaptionInfo info = (CoverEditorCaptionInfo) timelineCaption.getAttachment("object_caption_info");
                if (info.captionId == captionId) {
                    result = timelineCaption;
                    break;
                }
            }
        }
        if (result == null) {
            // On a miss, the ids of every caption at that position are logged.
            if (nvsTimelineCaptionList != null) {
                for (NvsTimelineCaption timelineCaption : nvsTimelineCaptionList) {
                    CoverEditorCaptionInfo info = (CoverEditorCaptionInfo) timelineCaption.getAttachment("object_caption_info");
                    BLog.e(simpleName, "query all caption id : " + info.captionId);
                }
            }
            BLog.e(simpleName, "getNvsTimelineCaptionById return null , captionId = " + captionId + ";nvsTimelineCaptionList = " + nvsTimelineCaptionList);
        }
        return result;
    }

    //取消字幕的编辑
    public void cancelEdit() {
        activity.hideCaptionRect();
        // Rebuilds the timeline from coverEditorInfo's stored list rather than from the working
        // list.
        CoverCaptionHelper.applyCaptions(activity.getTimeline(), coverEditorInfo.getCaptionEditorList());
        activity.refreshPreview();
        closeFragment();
    }

    //确认字幕
    private void confirmEdit() {
        activity.hideCaptionRect();
        //清除所有临时字幕
        for (int i = getEditingCaptionInfoList().size() - 1; i >= 0; i--) {
            CoverEditorCaptionInfo captionInfo = getEditingCaptionInfoList().get(i);
            if (captionInfo.isTempCaption) {
                activity.getTimeline().removeCaption(findTimelineCaptionById(captionInfo.captionId));
                getEditingCaptionInfoList().remove(i);
                activity.refreshPreview();
            }
        }
        //将编辑过的列表直接替代
        coverEditorInfo.setCaptionEditorEntity(getEditingCaptionInfoList());
        updateCurrentApplyCaption();
        UploadReporter.reportCoverWordsConfirmClick(getCurrentCaptionInfo().idFontTemplateIndex, getCurrentCaptionInfo().idFontTypeIndex);
        closeFragment();
    }

    private void updateCurrentApplyCaption() {
        // If the current caption is temporary, the newest non-temporary caption becomes the apply
        // caption; for example, [A, B(temp, current)] sets A. If there is no non-temporary
        // caption, the method falls through and uses the current id.
        if (getCurrentCaptionInfo().isTempCaption) {
            ArrayList<CoverEditorCaptionInfo> array = getEditingCaptionInfoList();
            for (int i = array.size() - 1; i >= 0; i--) {
                if (!array.get(i).isTempCaption) {
                    coverEditorInfo.setCurrentApplyCaptionId(array.get(i).captionId);
                    return;
                }
            }
        }
        coverEditorInfo.setCurrentApplyCaptionId(getCurrentCaptionInfo().captionId);
    }

    /**
     * 获取正在编辑的字幕列表
     */
    @NotNull
    public ArrayList<CoverEditorCaptionInfo> getEditingCaptionInfoList() {
        return editingCaptionInfoList;
    }

    /**
     * 获取当前正在编辑的字幕
     */
    @NotNull
    public CoverEditorCaptionInfo getCurrentCaptionInfo() {
        // Set by addNewCaption, showExistingCaption or showCaptionById. Child pages call this
        // getter, so it is valid only after one of those has run.
        return currentCaptionInfo;
    }

    /**
     * 设置当前正在编辑的字幕封装类
     */
    public void setCurrentCaptionInfo(CoverEditorCaptionInfo captionInfo) {
        this.currentCaptionInfo = captionInfo;
    }

    /**
     * 获取当前选中正在编辑的字幕
     */
    @NotNull
    public NvsTimelineCaption getCurrentTimelineCaption() {
        return currentTimelineCaption;
    }

    /**
     * 关闭页面
     */
    private void closeFragment() {
        // Any pending delayed frame display is dropped before the page is popped.
        if (captionRectHandler != null) {
            captionRectHandler.removeCallbacksAndMessages(null);
        }
        activity.getSupportFragmentManager().popBackStack();
    }


    /**
     * 把CurrentCaptionInfo的内容传递给fragment
     */
    public void notifyChildFragments() {
        // Pages that implement CaptionInfoCallback, such as CaptionOutlineFragment, resync their
        // controls from the current info.
        List<Fragment> loadFragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : loadFragments) {
            if (fragment instanceof CaptionInfoCallback) {
                CaptionInfoCallback callback = (CaptionInfoCallback) fragment;
                callback.onCaptionInfo(getCurrentCaptionInfo());
            }
        }
    }

    private void releaseInputDialog() {
        if (inputDialog != null) {
            // The listener is cleared before the reference is dropped, so the dialog no longer
            // calls back into this fragment.
            inputDialog.setListener(null);
            inputDialog = null;
        }
    }

    private void snapCaptionRotation() {
        NvsTimelineCaption caption = getCurrentTimelineCaption();
        float angle = caption.getRotationZ();
        float snapAngle = angle;
        // Angles within 10 degrees of 0, 90, -90 or 180 snap to that target. snapAngle holds the
        // correction passed to rotateCaption; for example, 84 gives 6 and ends at 90, and -7 gives
        // 7 and ends at 0.
        float threshold = 10.0f;
        if (Math.abs(angle) <= threshold) {
            // Snap to 0 degrees
            snapAngle = -angle;
        }
        else if (Math.abs(angle - 90.0f) <= threshold) {
            // Snap to 90 degrees
            snapAngle = -(angle - 90.0f);
        }
        else if (Math.abs(angle + 90.0f) <= threshold) {
            // Snap to negative 90 degrees
            snapAngle = -(angle + 90.0f);
        }
        else if (Math.abs(angle - 180.0f) <= threshold) {
            // Snap to 180 degrees
            snapAngle = -(angle - 180.0f);
        }
        // snapAngle equals angle only when no target matched or the angle is already 0, and only
        // those cases skip the redraw.
        if (snapAngle != angle) {
            caption.rotateCaption(snapAngle);
            activity.showCaptionRect(caption);
            activity.refreshPreview();
        }
    }

    /**
     * caption移动
     */
    private void moveCaption(PointF fromPt, PointF toPt) {
        NvsTimelineCaption currentCaption = getCurrentTimelineCaption();
        // Both points are mapped from view to canonical coordinates, and the caption is shifted by
        // their difference. For example, moving from canonical (100, 50) to (130, 40) shifts it by
        // (30, -10).
        PointF fromPt2 = activity.getLiveWindow().mapViewToCanonical(fromPt);
        PointF toPt2 = activity.getLiveWindow().mapViewToCanonical(toPt);
        PointF offsetPt = new PointF(toPt2.x - fromPt2.x, toPt2.y - fromPt2.y);
        currentCaption.translateCaption(offsetPt);
        activity.showCaptionRect(currentCaption);
        activity.refreshPreview();
    }

    /**
     * 唤起输入法
     */
    private void showInputDialog() {
        // Temporary captions open with an empty field, and the info's textLimitLength caps the
        // input.
        inputDialog.applyTextLimit(getCaptionText(getCurrentCaptionInfo()), getCurrentCaptionInfo().textLimitLength);
        // The isAdded check keeps the dialog from being shown twice.
        if (!inputDialog.isAdded()) {
            inputDialog.showNow(getChildFragmentManager(), "InputDialog");
        }
    }

    /**
    删除字幕
    */
    private void deleteCurrentCaption() {
        // Nothing happens if the current info is not in the working list.
        if (getEditingCaptionInfoList().remove(getCurrentCaptionInfo())) {
            activity.getTimeline().removeCaption(getCurrentTimelineCaption());
            activity.refreshPreview();
            // Selection moves to the last remaining caption. If none remain, the stored list is
            // cleared immediately and the session closes.
            if (getEditingCaptionInfoList().size() > 0) {
                CoverEditorCaptionInfo captionInfo = getEditingCaptionInfoList().get(getEditingCaptionInfoList().size() - 1);
                showCaptionById(captionInfo.captionId);
            } else {
                activity.hideCaptionRect();
                coverEditorInfo.getCaptionEditorList().clear();
                updateCurrentApplyCaption();
                closeFragment();
            }
        }
    }

    /**
     * 顶点数组的基数可以使用Canonical坐标系
     */
    private void scaleAndRotateCaption(float scaleFactor, PointF startPt, float rotationAngle) {
        NvsTimelineCaption caption = getCurrentTimelineCaption();
        float newScale = caption.getScaleX() * scaleFactor;
        // A scale outside either bound ignores the whole gesture step, rotation included. For
        // example, 1.0 × 1.2 = 1.2 is applied only if it lies within both bounds.
        if (newScale >= CoverCaptionHelper.DEFAULT_CAPTION_SIZE && newScale <= CoverCaptionHelper.DEFAULT_CAPTION_SPACING) {
            PointF pointF = activity.getLiveWindow().mapViewToCanonical(startPt);
            getCurrentCaptionInfo().captionScale = newScale;
            caption.scaleCaption(scaleFactor, pointF);
            caption.rotateCaption(rotationAngle % 360);
            activity.showCaptionRect(caption);
            activity.refreshPreview();
            // The style page's seek bar is resynced with the new captionScale.
            refreshOutlineFragment();
        }
    }

    /**
     * Finds the first CoverCaptionStyleFragment among the pager pages and syncs it from the
     * current info.
     */
    private void refreshOutlineFragment() {
        int itemCount = pagerAdapter.getCount();
        for (int i = 0; i < itemCount; ++i) {
            if (pagerAdapter.getItem(i) instanceof CoverCaptionStyleFragment) {
                CoverCaptionStyleFragment styleFragment = (CoverCaptionStyleFragment) pagerAdapter.getItem(i);
                styleFragment.syncSeekBarWithInfo(getCurrentCaptionInfo());
                break;
            }
        }
    }

    private void rotateCaption(float rotationAngle) {
        NvsTimelineCaption caption = getCurrentTimelineCaption();
        // Taking % 360 keeps the angle strictly between -360 and 360.
        caption.rotateCaption(rotationAngle % 360);
        activity.showCaptionRect(caption);
        activity.refreshPreview();
    }

    private String getCaptionText(CoverEditorCaptionInfo captionInfo) {
        // Null or temporary infos return an empty string, so the dialog does not prefill the
        // default text set in addNewCaption.
        if (captionInfo == null || captionInfo.isTempCaption) {
            return "";
        }
        return captionInfo.text;
    }

}
