/*
 * Style page of the caption panel: a size seek bar, a colour list and a font list that edit the
 * current timeline caption. Each change is applied to the caption itself and mirrored into its
 * "caption_info" attachment, then the preview is redrawn and re-seeked. The font list starts with
 * only a default entry until the parent panel supplies server fonts through updateFontItems; fonts
 * not yet on disk are downloaded, unzipped to a .ttf and applied if they are still selected.
 * refreshLists re-reads the caption's stored ids to reselect items whenever the panel is shown or
 * the tab changes.
 */
package com.bilibili.studio.videoeditor.ms.caption;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import app.player.DownloadListener2;
import app.player.DownloadManager;
import app.player.MaterialDownloadTips;
import app.player.ToastHelper;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.VideoCaptionFragment;
import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;
import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsTimelineCaption;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CaptionStyleFragment extends CaptionListFragment {

    /**
     * Progress is the caption scale above VideoCaptionFragment.MIN_SCALE, in hundredths.
     */
    private SeekBar sizeSeekBar; // size setting

    private RecyclerView fontTypeRecycler;
    private RecyclerView colorRecycler;
    private CaptionListAdapter fontAdapter;
    private CaptionListAdapter colorAdapter;

    public static CaptionStyleFragment newInstance() {
        Bundle args = new Bundle();
        CaptionStyleFragment fragment = new CaptionStyleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(EditorResources.LayoutRes2.bili_app_fragment_upper_video_caption_setting_style,
                null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sizeSeekBar = view.findViewById(EditorResources.IdRes2.font_size_seekbar);
        fontTypeRecycler = view.findViewById(EditorResources.IdRes2.font_type_rv);
        colorRecycler = view.findViewById(EditorResources.IdRes2.font_color_rv);


        refreshSizeSeekBar();
        setupColorList();
        setupFontList();

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    VideoCaptionFragment captionFragment = activity.getCaptionFragment();
                    if (captionFragment != null) {
                        NvsTimelineCaption timelineCaption = captionFragment.getCurrentCaption();
                        if (timelineCaption != null) {
                            // Progress 50, for example, gives MIN_SCALE + 0.5.
                            float scale = VideoCaptionFragment.MIN_SCALE + progress / 100.0F;
                            CaptionInfo info = (CaptionInfo) timelineCaption.getAttachment("caption_info");
                            // scaleCaption applies a relative factor, so the target scale is
                            // divided by the stored one: from 1.2 to 1.5 the factor is 1.25. The
                            // stored scale must be updated only after this call.
                            timelineCaption.scaleCaption(scale / info.captionScale, captionFragment.getCaptionCenter(timelineCaption));
                            info.captionScale = scale;
                            // Scaling about the centre moves the anchor point, so the new anchor
                            // is saved along with the scale.
                            info.anchorX = timelineCaption.getAnchorPoint().x;
                            info.anchorY = timelineCaption.getAnchorPoint().y;

                            captionFragment.updateDrawRect();
                            // Re-seeking to the caption's in-point makes the preview show the
                            // changed caption.
                            captionFragment.seekTo(timelineCaption.getInPoint());
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void refreshSizeSeekBar() {
        VideoCaptionFragment captionFragment = activity.getCaptionFragment();
        if (captionFragment != null) {
            NvsTimelineCaption timelineCaption = captionFragment.getCurrentCaption();
            if (timelineCaption != null) {
                CaptionInfo info = (CaptionInfo) timelineCaption.getAttachment("caption_info");
                // Inverse of the mapping in onProgressChanged; the max spans the whole MIN_SCALE
                // to MAX_SCALE range in hundredths.
                sizeSeekBar.setProgress((int) ((info.captionScale-VideoCaptionFragment.MIN_SCALE) * 100));
                sizeSeekBar.setMax((int) ((VideoCaptionFragment.MAX_SCALE-VideoCaptionFragment.MIN_SCALE)*100));
            }
        }
    }

    private void setupColorList() {
        List<CaptionListItem> items = CaptionListProvider.getColorItems(getApplicationContext());
        colorAdapter = new CaptionListAdapter(getContext(), items, 3);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        colorRecycler.setLayoutManager(manager);
        colorRecycler.setAdapter(colorAdapter);

        colorAdapter.setOnCaptionClickListener(new CaptionListAdapter.OnCaptionClickListener() {
            @Override
            public void onItemSelected(int position, CaptionListItem item) {
                VideoCaptionFragment captionFragment = activity.getCaptionFragment();
                if (captionFragment != null) {
                    NvsTimelineCaption timelineCaption = captionFragment.getCurrentCaption();
                    if (item != null && timelineCaption != null) {
                        NvsColor color = EditorResourceUtil.colorFromInt(item.getFontColor());
                        if (color != null) {
                            timelineCaption.setTextColor(color);
                        }
                        CaptionInfo info = (CaptionInfo) timelineCaption.getAttachment("caption_info");
                        // Both the colour values and the chosen item's id are stored, so
                        // refreshLists can reselect this colour later.
                        info.color = new CaptionInfo.Color(color.r, color.g, color.b, color.a);
                        info.idFontColor = item.getId();
                        captionFragment.updateDrawRect();
                        captionFragment.seekTo(timelineCaption.getInPoint());
                    }
                }
            }

            @Override
            public void onItemDownload(int position, CaptionListItem item) {

            }
        });

    }

    private void setupFontList() {
        // Starts with only the default entry; server fonts replace this list through
        // updateFontItems.
        List<CaptionListItem> items = new ArrayList<>();

        CaptionListItem defaultFont = new CaptionListItem();
        defaultFont.setDownloaded(true);
        defaultFont.setLocal(true);
        items.add(0, defaultFont);

        EditorResourceUtil.getCaptionTemplateItems();
        EditorResourceUtil.getFontItems();

        fontAdapter = new CaptionListAdapter(getContext(), items, 2);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        fontTypeRecycler.setLayoutManager(manager);
        fontTypeRecycler.setAdapter(fontAdapter);

        fontAdapter.setOnCaptionClickListener(new CaptionListAdapter.OnCaptionClickListener() {
            @Override
            public void onItemSelected(int position, CaptionListItem item) {

                VideoCaptionFragment captionFragment = activity.getCaptionFragment();
                if (captionFragment != null) {
                    NvsTimelineCaption timelineCaption = captionFragment.getCurrentCaption();
                    if (item != null && timelineCaption != null) {
                        // An item with an asset path loads that font file; otherwise the
                        // default-font path below is used. The item's id is recorded in either
                        // case.
                        if (item.getAssetPath() != null && !item.getAssetPath().isEmpty()) {
                            String newFontPath = item.getAssetPath();
                            timelineCaption.setFontByFilePath(newFontPath);
                            ((CaptionInfo) timelineCaption.getAttachment("caption_info")).font = newFontPath;
                        } else {
                            //default font
                            String fontPath = "";
                            timelineCaption.setFontByFilePath(fontPath);
                            ((CaptionInfo) timelineCaption.getAttachment("caption_info")).font = fontPath;
                        }
                        ((CaptionInfo) timelineCaption.getAttachment("caption_info")).idFont = item.getId();

                        captionFragment.updateDrawRect();
                        captionFragment.seekTo(timelineCaption.getInPoint());
                    }
                }

            }

            @Override
            public void onItemDownload(int position, CaptionListItem item) {
                // Download requests come from the adapter; the result is handled in
                // onFontDownloaded or markFontFailed.
                downloadFont(item.getUrl(), item.getId());
            }
        });
    }

    /**
     * Called when the panel is shown or the tab changes; it resyncs the seek bar and both lists
     * with the current caption and scrolls each list to its selected item.
     */
    public void refreshLists() {
        if (sizeSeekBar != null) {
            refreshSizeSeekBar();
        }

        if (fontAdapter != null && fontAdapter.getItems() != null) {
            updateSelection(fontAdapter.getItems(), "font_id");
            fontAdapter.refresh();
            scrollToSelected(fontTypeRecycler, fontAdapter.getItems());
        }

        if (colorAdapter != null && colorAdapter.getItems() != null) {
            updateSelection(colorAdapter.getItems(), "font_color_id");
            colorAdapter.refresh();
            scrollToSelected(colorRecycler, colorAdapter.getItems());
        }
    }

    /**
     * Replaces the font list even when there is no caption. With a caption, the entry whose id
     * equals the stored font id is selected, or the first (default) entry when that id is 0; if no
     * id matches, nothing is selected.
     */
    public void updateFontItems(List<CaptionListItem> items) {
        if (items != null && activity != null && activity.getCaptionFragment() != null) {
            NvsTimelineCaption timelineCaption =  activity.getCaptionFragment().getCurrentCaption();
            if (timelineCaption != null && items.size() > 0) {
                for (CaptionListItem item : items)
                    item.setSelected(false);

                CaptionInfo info = (CaptionInfo) timelineCaption.getAttachment("caption_info");
                if (info.idFont == 0) {
                    items.get(0).setSelected(true);
                } else {
                    int idFont = info.idFont;
                    for (CaptionListItem item: items){
                        if (item.getId() == idFont) {
                            item.setSelected(true);
                        } else {
                            item.setSelected(false);
                        }
                    }
                }
            }

            fontAdapter.setItems(items);
        }
    }

    /**
     * Files go into a "font/" folder under the caption cache dir, named after the URL's file name.
     * An empty or null URL only shows a short toast.
     */
    private void downloadFont(final String url, final int fontId) {
        if (url == null || url.isEmpty()) {
            ToastHelper.cancel();
            ToastHelper.showShort(getContext(),
                    getActivity().getResources().getString(EditorResources.Str.download_url_invalid));
            return;
        }

        StringBuilder fontPathBuilder = new StringBuilder();
        fontPathBuilder.append(EditorResourceUtil.getCaptionCacheDir()).append("font/");
        String fontPath = fontPathBuilder.toString();

        File file = new File(fontPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        String filename = EditorResourceUtil.getFileName(url);

        // Success unpacks the font; failure, pause and cancel all reset the item, but only failure
        // shows the download tip.
        DownloadManager.getInstance().addTask(url, fontPath, filename, new DownloadListener2() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess() {
                onFontDownloaded(url, fontId);
            }

            @Override
            public void onFailed() {
                markFontFailed(fontId);
                MaterialDownloadTips.showMaterialDownloadFailed(getContext());
            }

            @Override
            public void onPaused() {
                markFontFailed(fontId);
            }

            @Override
            public void onCancelled() {
                markFontFailed(fontId);
            }
        });
        DownloadManager.getInstance().startTasks(new String[]{url});
    }

    /**
     * For a URL ending in abc.zip, the archive at <cache>font/abc.zip is unpacked into
     * <cache>font/abc/ with the font renamed abc.ttf.
     */
    private void onFontDownloaded(String url, int idFont) {
        if (!viewCreated) return;

        if (url == null || url.isEmpty()) {
            return;
        }

        String filename = EditorResourceUtil.getFileName(url);
        StringBuilder fontPathBuilder = new StringBuilder();
        fontPathBuilder.append(EditorResourceUtil.getCaptionCacheDir()).append("font/");
        String fontPath = fontPathBuilder.toString();
        if (filename.isEmpty() || fontPath.isEmpty()){
            return;
        }
        String fontName = EditorResourceUtil.removeExtension(filename);

        String zipfile = fontPath + filename;
        String destDir = fontPath + fontName + "/";
        String destName = fontName + ".ttf";
        String newFont = EditorResourceUtil.unzipAndRenameTf(zipfile, destDir, destName);

        File file = new File(zipfile);
        if (file.exists()) {
            // The archive is deleted whether or not unpacking produced a font.
            file.delete();
        }

        if (newFont == null || TextUtils.isEmpty(newFont)) {
            return;
        }

        if (fontAdapter != null) {
            fontAdapter.markDownloaded(idFont);
            fontAdapter.setAssetPath(idFont, newFont);
        }

        // The new font is applied to the caption only if the user has not picked another font
        // while it was downloading.
        if (fontAdapter != null && fontAdapter.getSelectedId() == idFont) {
            VideoCaptionFragment captionFragment = activity.getCaptionFragment();
            if (captionFragment != null) {
                NvsTimelineCaption timelineCaption = captionFragment.getCurrentCaption();
                if (timelineCaption != null) {
                    timelineCaption.setFontByFilePath(newFont);
                    captionFragment.seekTo(timelineCaption.getInPoint());
                    ((CaptionInfo) timelineCaption.getAttachment("caption_info")).font = newFont;
                    ((CaptionInfo) timelineCaption.getAttachment("caption_info")).idFont = idFont;
                }
            }
        }
    }

    /**
     * Results that arrive after the view is destroyed are ignored.
     */
    private void markFontFailed(int idFont) {
        if (!viewCreated) {
            return;
        }
        if (fontAdapter != null) {
            fontAdapter.markDownloadCancelled(idFont);
        }
    }
    
    public void setFontSizeProgress(int progress) {
        if (viewCreated && sizeSeekBar != null) {
            // A programmatic setProgress reaches onProgressChanged with fromUser false, so only
            // the bar moves and the caption is not rescaled again.
            sizeSeekBar.setProgress(progress);
        }
    }

    public CaptionListItem getSelectedFont() {
        // Null until the view has created the adapters.
        return fontAdapter != null ? fontAdapter.getSelectedItem() : null;
    }

    public CaptionListItem getSelectedColor() {
        return colorAdapter != null ? colorAdapter.getSelectedItem() : null;
    }
}
