/*
 * Lets the user pick an outline color from a horizontal color list, and an outline width from a
 * seek bar, for the caption being edited in CoverCropActivity's caption fragment. Both controls
 * write straight to that fragment's NvsTimelineCaption and mirror the values into its
 * CoverEditorCaptionInfo, then redraw the caption frame and the preview. When the caption fragment
 * switches captions it calls onCaptionInfo, which pulls the state back from the caption into the
 * bar and the list. initAdapter has to run before onCaptionInfo and before the listener setup,
 * because both use fontOutlineAdapter.
 */
package com.bilibili.upper.cover.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import app.player.BaseUpperFragment;
import app.player.R;

import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;
import com.bilibili.studio.videoeditor.ms.caption.CaptionListAdapter;
import com.bilibili.studio.videoeditor.ms.caption.CaptionListItem;
import com.bilibili.studio.videoeditor.ms.caption.CaptionListProvider;
import com.bilibili.upper.cover.editor.CaptionInfoCallback;
import com.bilibili.upper.cover.entity.CoverEditorCaptionInfo;
import com.meicam.sdk.NvsTimelineCaption;

import java.util.List;

public class CaptionOutlineFragment extends BaseUpperFragment implements CaptionInfoCallback {

    private SeekBar outlineSeekBar;
    /**
     * Holds the last width chosen by dragging the bar, starting at 13. applyOutlineColor reapplies
     * it whenever an outline color is picked, and syncSeekBarWithCaption moves only the bar
     * without changing this field.
     */
    private int outlineWidth = 13;
    private CaptionListAdapter fontOutlineAdapter;
    private RecyclerView colorRecyclerView;
    private CoverCropActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host is CoverCropActivity, since the caption fragment, the caption
        // frame and the preview are all reached through it.
        activity = (CoverCropActivity) getActivity();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bili_app_fragment_upper_cover_caption_outline;
    }

    @Override
    protected void initViews(View view) {
        colorRecyclerView = view.findViewById(R.id.font_color_rv);
        outlineSeekBar = view.findViewById(R.id.seekbar);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        // initAdapter must come first, because the onCaptionInfo call below marks items held by
        // fontOutlineAdapter.
        initAdapter();
        initSeekBar();
        onCaptionInfo(activity.getCaptionFragment().getCurrentCaptionInfo());//初次显示时，同步一次seekbar和接口列表;
    }

    @Override
    protected void bindEvents() {
        outlineSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls in syncSeekBarWithCaption and applyOutlineColor
                // also reach this method. The check keeps them from writing back to the caption;
                // for example, a sync that sets the bar to 0 for a caption without an outline
                // changes nothing here.
                if (fromUser) {
                    outlineWidth = progress;
                    NvsTimelineCaption currentCaption = activity.getCaptionFragment().getCurrentTimelineCaption();
                    currentCaption.setOutlineWidth(outlineWidth);
                    // The info is kept in step with the caption so that captions rebuilt from the
                    // info list carry the new width.
                    activity.getCaptionFragment().getCurrentCaptionInfo().outlineWidth = outlineWidth;

                    activity.showCaptionRect(currentCaption);
                    activity.refreshPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        fontOutlineAdapter.setOnCaptionClickListener(new CaptionListAdapter.OnCaptionClickListener() {
            @Override
            public void onItemSelected(int position, CaptionListItem item) {
                applyOutlineColor(item);
            }

            @Override
            public void onItemDownload(int position, CaptionListItem item) {

            }
        });
    }



    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View v) {

    }

    private void initAdapter() {
        // Items come from CaptionListProvider.getColorItems. An item's getFontColor value is used
        // as the outline color, and its getId is stored as the saved selection.
        List<CaptionListItem> typeItems = CaptionListProvider.getColorItems(getApplicationContext());
        fontOutlineAdapter = new CaptionListAdapter(getContext(), typeItems, 3);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                false);
        colorRecyclerView.setLayoutManager(layoutManager);
        colorRecyclerView.setAdapter(fontOutlineAdapter);
    }

    /**
     * Clears every item's selection and marks the item whose id equals idFontOutlineIndex,
     * scrolling to it. The adapter is refreshed only when an item matches.
     */
    private void selectOutlineItem(List<CaptionListItem> datas, CoverEditorCaptionInfo captionInfo) {
        for (int i = 0; i < datas.size(); i++) {
            CaptionListItem item = datas.get(i);
            item.setSelected(false);
            if (item.getId() == captionInfo.idFontOutlineIndex) {
                item.setSelected(true);
                colorRecyclerView.scrollToPosition(i);
                fontOutlineAdapter.refresh();
            }
        }
    }

    private void syncSeekBarWithCaption() {
        NvsTimelineCaption timelineCaption = activity.getCaptionFragment().getCurrentTimelineCaption();
        if (timelineCaption.getDrawOutline()) {//有描边，则seekbar显示描边进度，否则不显示
            // The width is rounded because the bar takes whole steps; for example, 12.6 shows as
            // 13.
            int outLineWidth = Math.round(timelineCaption.getOutlineWidth());
            if (outlineSeekBar != null) {
                outlineSeekBar.setEnabled(true);
                outlineSeekBar.setAlpha(1f);
                outlineSeekBar.setProgress(outLineWidth);
            }
        } else {
            if (outlineSeekBar != null) {
                outlineSeekBar.setEnabled(false);
                outlineSeekBar.setAlpha(0.5f);
                outlineSeekBar.setProgress(0);
            }
        }
    }

    private void initSeekBar () {
        outlineSeekBar.setEnabled(false);
        // The bar range is 0 to 25, and the bar stays disabled until a caption that has an outline
        // is synced.
        outlineSeekBar.setMax(25);
    }
    /**
     * 选中描边颜色
     */
    private void applyOutlineColor(CaptionListItem item) {
        NvsTimelineCaption currentCaption = activity.getCaptionFragment().getCurrentTimelineCaption();
        // For the item marked as no outline, the bar is greyed out and set to 0 and drawing is
        // turned off. The width below is still written in both branches.
        if (item.getFontColor() == 17) { // 无描边
            outlineSeekBar.setProgress(0);
            outlineSeekBar.setAlpha(0.5f);
            outlineSeekBar.setEnabled(false);
            currentCaption.setDrawOutline(false);
        } else {
            outlineSeekBar.setProgress(outlineWidth);
            outlineSeekBar.setAlpha(1f);
            outlineSeekBar.setEnabled(true);
            currentCaption.setDrawOutline(true);
            currentCaption.setOutlineColor(EditorResourceUtil.colorFromInt(item.getFontColor()));
        }
        currentCaption.setOutlineWidth(outlineWidth);

        CoverEditorCaptionInfo info = activity.getCaptionFragment().getCurrentCaptionInfo();
        // Width and draw flag are read back from the caption, while color and id come from the
        // picked item.
        info.outlineWidth = currentCaption.getOutlineWidth();
        info.drawOutLine = currentCaption.getDrawOutline();
        info.outlineColor = item.getFontColor();
        info.idFontOutlineIndex = (item.getId());


        activity.showCaptionRect(currentCaption);
        activity.refreshPreview();
    }

    @Override
    public void onCaptionInfo(CoverEditorCaptionInfo captionInfo) {
        // Reads the caption fragment's current info instead of the argument, and syncs the bar
        // before the list selection.
        syncSeekBarWithCaption();
        List<CaptionListItem> datas = fontOutlineAdapter.getItems();
        selectOutlineItem(datas,activity.getCaptionFragment().getCurrentCaptionInfo());
    }

}
