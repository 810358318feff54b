package com.bilibili.studio.videoeditor.ms.caption;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.bilibili.studio.videoeditor.R;
import com.bilibili.studio.videoeditor.VideoCaptionFragment;
import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;
import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsTimelineCaption;

/**
 * Outline tab: the outline colour and width of the current caption. Like the other tabs, each
 * change goes both to the NvsTimelineCaption and to its "caption_info" attachment.
 */
public class CaptionOutlineFragment extends CaptionListFragment {
    /** The widest outline; a width of 0 draws none. */
    private static final int MAX_WIDTH = 25;

    private SeekBar widthSeekBar;
    private RecyclerView colorRecycler;
    private CaptionListAdapter colorAdapter;

    public static CaptionOutlineFragment newInstance() {
        CaptionOutlineFragment fragment = new CaptionOutlineFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bili_app_fragment_upper_video_caption_setting_outline, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        widthSeekBar = view.findViewById(R.id.outline_width_seekbar);
        colorRecycler = view.findViewById(R.id.font_color_rv);
        widthSeekBar.setMax(MAX_WIDTH);

        colorAdapter = new CaptionListAdapter(getContext(), CaptionListProvider.getColorItems(getApplicationContext()), 3);
        colorRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        colorRecycler.setAdapter(colorAdapter);
        colorAdapter.setOnCaptionClickListener(new CaptionListAdapter.OnCaptionClickListener() {
            @Override
            public void onItemSelected(int position, CaptionListItem item) {
                applyColor(item);
            }

            @Override
            public void onItemDownload(int position, CaptionListItem item) {
            }
        });
        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    applyWidth(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        refreshState();
    }

    /**
     * Shows the current caption's outline: its width on the seek bar and its colour selected.
     * Safe before the views exist.
     */
    public void refreshState() {
        NvsTimelineCaption caption = currentCaption();
        if (widthSeekBar == null || colorAdapter == null || caption == null) {
            return;
        }
        widthSeekBar.setProgress(caption.getDrawOutline() ? Math.round(caption.getOutlineWidth()) : 0);
        updateSelection(colorAdapter.getItems(), "outline_color_id");
        colorAdapter.refresh();
        scrollToSelected(colorRecycler, colorAdapter.getItems());
    }

    private void applyColor(CaptionListItem item) {
        NvsTimelineCaption caption = currentCaption();
        NvsColor color = item == null ? null : EditorResourceUtil.colorFromInt(item.getFontColor());
        if (caption == null || color == null) {
            return;
        }
        caption.setOutlineColor(color);
        CaptionInfo info = (CaptionInfo) caption.getAttachment("caption_info");
        info.outLineColor = new CaptionInfo.Color(color.r, color.g, color.b, color.a);
        info.idOutLineColor = item.getId();
        // A colour picked while the width is 0 gets a visible outline.
        if (widthSeekBar.getProgress() == 0) {
            widthSeekBar.setProgress(MAX_WIDTH / 2);
        }
        applyWidth(widthSeekBar.getProgress());
    }

    private void applyWidth(int width) {
        NvsTimelineCaption caption = currentCaption();
        if (caption == null) {
            return;
        }
        caption.setDrawOutline(width > 0);
        caption.setOutlineWidth(width);
        CaptionInfo info = (CaptionInfo) caption.getAttachment("caption_info");
        info.drawOutLine = width > 0;
        info.outLineWidth = width;
        VideoCaptionFragment captionFragment = activity.getCaptionFragment();
        captionFragment.updateDrawRect();
        captionFragment.seekTo(caption.getInPoint());
    }

    @Nullable
    private NvsTimelineCaption currentCaption() {
        VideoCaptionFragment captionFragment = activity == null ? null : activity.getCaptionFragment();
        return captionFragment == null ? null : captionFragment.getCurrentCaption();
    }
}
