/*
 * Builds the caption style panel of the cover cropper: a horizontal font list (a built-in default
 * entry plus the editor material's downloadable fonts), a horizontal color list and a size seek
 * bar. Each user action changes the current timeline caption held by the activity's caption
 * fragment, copies the change into that fragment's CoverEditorCaptionInfo, then redraws the
 * caption rectangle and the preview. onCaptionInfo works the other way, pushing a caption info
 * into the seek bar and both list selections. bindEvents and onCaptionInfo dereference the
 * adapters, so they rely on initData having created them. Font downloads finish asynchronously and
 * recheck that the fragment is still added before touching the list.
 */
package com.bilibili.upper.cover.ui;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import app.player.BaseUpperFragment;
import app.player.NetworkMonitor;
import common.R;
import app.player.ToastUtils;

import com.bilibili.studio.videoeditor.bean.CaptionFontEntity;
import com.bilibili.studio.videoeditor.bean.EditorMaterialEntity;
import com.bilibili.studio.videoeditor.download.TaskDownloadEntity;
import com.bilibili.studio.videoeditor.download.TaskDownloadListenerAdapter;
import com.bilibili.studio.videoeditor.download.TaskDownloadManager;
import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;
import com.bilibili.studio.videoeditor.ms.caption.CaptionListAdapter;
import com.bilibili.studio.videoeditor.ms.caption.CaptionListItem;
import com.bilibili.studio.videoeditor.ms.caption.CaptionListProvider;
import com.bilibili.upper.cover.editor.CaptionInfoCallback;
import com.bilibili.upper.cover.editor.CoverCaptionHelper;
import com.bilibili.upper.cover.editor.CoverEditorState;
import com.bilibili.upper.cover.entity.CoverEditorCaptionInfo;
import com.meicam.sdk.NvsTimelineCaption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CoverCaptionStyleFragment extends BaseUpperFragment implements CaptionInfoCallback {
    private Context context;
    /**
     * Cast from getActivity in onAttach, so hosting this fragment in any other activity throws
     * ClassCastException; every handler reaches the current caption and info through it.
     */
    private CoverCropActivity activity;
    private RecyclerView fontColorRecycler;
    private SeekBar fontSizeSeekBar;
    private RecyclerView fontTypeRecycler;
    /**
     * Created in setupFontTypeList; the download error callback is the only place that null-checks
     * it.
     */
    private CaptionListAdapter fontTypeAdapter;
    private CaptionListAdapter fontColorAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = (CoverCropActivity) getActivity();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bili_app_fragment_upper_cover_caption_style;
    }

    @Override
    protected void initViews(View root) {
        fontSizeSeekBar = root.findViewById(R.id.font_size_seekbar);
        fontTypeRecycler = root.findViewById(R.id.font_type_rv);
        fontColorRecycler = root.findViewById(R.id.font_color_rv);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        setupFontTypeList();
        setupFontColorList();
        setupFontSizeSeekBar();
        // Runs after both lists and the seek bar exist so the first sync can mark selections and
        // set progress from the caption being edited; a null info is ignored by onCaptionInfo.
        onCaptionInfo(activity.getCaptionFragment().getCurrentCaptionInfo());
    }

    private void setupFontTypeList() {
        // The font type list is fed by createFontColorItems, which yields the default entry with
        // id 0 followed by the sorted downloadable fonts; the trailing 2 is passed to
        // CaptionListAdapter as is.
        fontTypeAdapter = new CaptionListAdapter(
                getContext(),
                createFontColorItems(CoverEditorState.Accessor.getState().getMaterial()),
                2
        );
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        fontTypeRecycler.setLayoutManager(layoutManager);
        fontTypeRecycler.setAdapter(fontTypeAdapter);
    }

    private void setupFontColorList() {
        fontColorAdapter = new CaptionListAdapter(
                getContext(),
                CaptionListProvider.getColorItems(getApplicationContext()),
                3
        );
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        fontColorRecycler.setLayoutManager(layoutManager);
        fontColorRecycler.setAdapter(fontColorAdapter);
    }

    private void setupFontSizeSeekBar() {
        // Progress is counted in hundredths of scale above DEFAULT_CAPTION_SIZE, so the maximum is
        // the gap to DEFAULT_CAPTION_SPACING times 100, truncated by the cast; a gap of 1.5 gives
        // a maximum of 150.
        int maxProgress = (int) ((CoverCaptionHelper.DEFAULT_CAPTION_SPACING - CoverCaptionHelper.DEFAULT_CAPTION_SIZE) * 100);
        fontSizeSeekBar.setMax(maxProgress);
    }

    /**
     * The leading entry has id 0, is marked downloaded and local and has an empty asset path, so
     * it never goes through the download path and is what markFontTypeSelection selects when
     * idFontTypeIndex is 0.
     */
    private List<CaptionListItem> createFontColorItems(EditorMaterialEntity materialEntity) {
        List<CaptionListItem> fontColorItems = new ArrayList<>();
        CaptionListItem defaultColor = new CaptionListItem();
        defaultColor.setId(0);
        defaultColor.setDownloaded(true);
        defaultColor.setLocal(true);
        defaultColor.setAssetPath("");
        fontColorItems.add(defaultColor);
        fontColorItems.addAll(createDownloadableFontItems(materialEntity));
        return fontColorItems;
    }

    @NotNull
    private ArrayList<CaptionListItem> createDownloadableFontItems(EditorMaterialEntity materialEntity) {
        ArrayList<CaptionListItem> items = new ArrayList<>();
        List<CaptionListItem> localFontItems = EditorResourceUtil.getFontItems();
        if (materialEntity != null && materialEntity.font != null) {
            for (CaptionFontEntity font : materialEntity.font) {
                if (font != null && !TextUtils.isEmpty(font.download_url) && !TextUtils.isEmpty(font.cover)) {
                    CaptionListItem item = new CaptionListItem();
                    item.setId(font.id);
                    item.setLocal(false);
                    item.setUrl(font.download_url);
                    item.setImageHttp(font.cover);
                    item.setIndex(font.rank);
                    item.setFontName(font.name);
                    if (localFontItems != null) {
                        String fileName = EditorResourceUtil.getFileName(font.download_url);
                        // The stem is the text before the first dot of the file name, so
                        // "abc.ttf.zip" gives "abc"; matching below is substring containment
                        // against the whole local asset path.
                        String nameWithoutExt = fileName.substring(0, fileName.indexOf('.'));
                        for (CaptionListItem localItem : localFontItems) {
                            // The loop does not stop at the first hit, so when several local paths
                            // contain the stem the last one's path is kept.
                            if (localItem.getAssetPath().contains(nameWithoutExt)) {
                                item.setDownloaded(true);
                                item.setAssetPath(localItem.getAssetPath());
                            }
                        }
                    } else {
                        // Without any local list the item is explicitly not downloaded; with a
                        // list but no match the flag is left as the new item holds it.
                        item.setDownloaded(false);
                    }
                    items.add(item);
                }
            }
            // Sorting uses the index set from each font's rank and only happens when the material
            // supplied a font list.
            Collections.sort(items, new EditorResourceUtil.CaptionIndexComparator());
        }
        return items;
    }

    @Override
    protected void bindEvents() {
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // syncSeekBarWithInfo sets progress from code, which reports fromUser false, so
                // the caption is only rescaled for drags.
                if (fromUser) {
                    NvsTimelineCaption caption = activity.getCaptionFragment().getCurrentTimelineCaption();
                    CoverEditorCaptionInfo editorInfo = activity.getCaptionFragment().getCurrentCaptionInfo();
                    // The absolute scale is DEFAULT_CAPTION_SIZE plus progress/100; scaleCaption
                    // is relative, so it gets the ratio to the stored scale: stored 1.0 and new
                    // 1.5 give a ratio of 1.5.
                    float newScale = CoverCaptionHelper.DEFAULT_CAPTION_SIZE + (progress / 100f);
                    float scaleRatio = newScale / editorInfo.captionScale;
                    PointF center = CoverCaptionHelper.getCaptionCenter(caption, activity.getLiveWindow());
                    // Scaling is about the caption's center in the live window, and the stored
                    // captionScale must be updated right after or the next ratio would be computed
                    // against a stale value.
                    caption.scaleCaption(scaleRatio, center);
                    editorInfo.captionScale = newScale;
                    // The anchor point is read back after scaling so the saved info matches the
                    // caption as it now stands.
                    editorInfo.anchorPointX = caption.getAnchorPoint().x;
                    editorInfo.anchorPointY = caption.getAnchorPoint().y;
                    activity.showCaptionRect(caption);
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

        fontTypeAdapter.setOnCaptionClickListener(new CaptionListAdapter.OnCaptionClickListener() {
            @Override
            public void onItemSelected(int position, CaptionListItem item) {
                NvsTimelineCaption caption = activity.getCaptionFragment().getCurrentTimelineCaption();
                // The asset path and item id are both stored; the id is what markFontTypeSelection
                // matches later to restore the selection.
                caption.setFontByFilePath(item.getAssetPath());
                CoverEditorCaptionInfo editorInfo = activity.getCaptionFragment().getCurrentCaptionInfo();
                editorInfo.fontType = item.getAssetPath();
                editorInfo.idFontTypeIndex = item.getId();
                activity.showCaptionRect(caption);
                activity.refreshPreview();
            }

            @Override
            public void onItemDownload(int position, CaptionListItem item) {
                // Offline or with no URL, the item's downloading flag and the adapter row are
                // reset so the row stops showing progress.
                if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
                    ToastUtils.showShort(getContext(), R.string.upper_network_disconnection);
                    item.setDownloading(false);
                    fontTypeAdapter.resetDownloading(position);
                } else if (TextUtils.isEmpty(item.getUrl())) {
                    ToastUtils.showShort(getContext(), R.string.download_url_invalid);
                    item.setDownloading(false);
                    fontTypeAdapter.resetDownloading(position);
                } else {
                    // The item id, not the list position, is carried through the download so the
                    // finished font is found by id in the adapter.
                    downloadFont(item.getUrl(), item.getId());
                }
            }
        });

        fontColorAdapter.setOnCaptionClickListener(new CaptionListAdapter.OnCaptionClickListener() {
            @Override
            public void onItemSelected(int position, CaptionListItem item) {
                NvsTimelineCaption caption = activity.getCaptionFragment().getCurrentTimelineCaption();
                // The raw int color is stored in the info while the caption receives it converted
                // by EditorResourceUtil.colorFromInt.
                caption.setTextColor(EditorResourceUtil.colorFromInt(item.getFontColor()));
                CoverEditorCaptionInfo editorInfo = activity.getCaptionFragment().getCurrentCaptionInfo();
                editorInfo.fontColor = item.getFontColor();
                editorInfo.idFontColorIndex = item.getId();
                activity.showCaptionRect(caption);
                activity.refreshPreview();
            }

            // Color items come from CaptionListProvider and have no download step here.
            @Override
            public void onItemDownload(int position, CaptionListItem item) {
            }
        });
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Queues the font archive into the font directory, listens for the result, then starts it; the
     * task id is the current time in milliseconds and keys both the listener and the start call.
     */
    private void downloadFont(String url, final int idFontTypeIndex) {
        String filePath = CoverCaptionHelper.getFontDir(context);
        String fileName = CoverCaptionHelper.getAssetPath(url);
        TaskDownloadEntity taskEntity = new TaskDownloadEntity.Builder()
                .url(url)
                .filePath(filePath)
                .fileName(fileName)
                .taskId(System.currentTimeMillis())
                .build();
        // The listener is attached after the task is added and before startTask, so the started
        // task already has a receiver for its callbacks.
        TaskDownloadManager.addTask(taskEntity);
        TaskDownloadManager.addListener(taskEntity.taskId, new TaskDownloadListenerAdapter() {
            @Override
            public void onProgress(long taskId, float primaryDownloadProgress, long fileSize, long currentPosition, int downloadState) {
            }

            @Override
            public void onFinish(long taskId, String path, String name) {
                // The finished path and name are handed on as the archive path and the extraction
                // target.
                onFontDownloaded(idFontTypeIndex, path, name);
            }

            @Override
            public void onError(long taskId, String path, long fileSize, long currentPosition) {
                if (fontTypeAdapter != null) {
                    // On failure the row is reset by font id so the user can retry the download.
                    fontTypeAdapter.markDownloadCancelled(idFontTypeIndex);
                }
            }
        });
        TaskDownloadManager.startTask(taskEntity.taskId);
    }

    private void onFontDownloaded(int idFontTypeIndex, String zipPath, String targetPath) {
        // Extraction runs before the lifecycle check; an empty result or a fragment that is no
        // longer added leaves the list untouched.
        String assetPath = CoverCaptionHelper.extractFontFile(zipPath, targetPath);
        if (TextUtils.isEmpty(assetPath) || !isAdded() || isDetached()) {
            return;
        }
        // The row is marked downloaded and given its path by id, making later taps go to
        // onItemSelected instead of downloading again.
        fontTypeAdapter.markDownloaded(idFontTypeIndex);
        fontTypeAdapter.setAssetPath(idFontTypeIndex, assetPath);
        // The font is applied to the caption only if the user still has this item selected;
        // otherwise it is just marked ready.
        if (fontTypeAdapter.getSelectedId() == idFontTypeIndex) {
            CoverEditorCaptionInfo editorInfo = activity.getCaptionFragment().getCurrentCaptionInfo();
            editorInfo.fontType = assetPath;
            editorInfo.idFontTypeIndex = idFontTypeIndex;
            NvsTimelineCaption caption = activity.getCaptionFragment().getCurrentTimelineCaption();
            caption.setFontByFilePath(assetPath);
            activity.showCaptionRect(activity.getCaptionFragment().getCurrentTimelineCaption());
            activity.refreshPreview();
        }
    }

    @Override
    public void onCaptionInfo(CoverEditorCaptionInfo info) {
        // Order is independent: seek bar first, then each list marks its own selection and
        // refreshes.
        if (info != null) {
            syncSeekBarWithInfo(info);
            markFontTypeSelection(fontTypeAdapter.getItems(), info);
            markFontColorSelection(fontColorAdapter.getItems(), info);
        }
    }

    private void markFontColorSelection(List<CaptionListItem> items, CoverEditorCaptionInfo info) {
        // Every item is cleared first, then the ones whose id equals the info's color id are
        // selected and scrolled to; with duplicate ids the list ends scrolled to the last match,
        // and one refresh follows the loop.
        for (int i = 0; i < items.size(); i++) {
            CaptionListItem item = items.get(i);
            item.setSelected(false);
            if (item.getId() == info.idFontColorIndex) {
                item.setSelected(true);
                fontColorRecycler.scrollToPosition(i);
            }
        }
        fontColorAdapter.refresh();
    }

    private void markFontTypeSelection(List<CaptionListItem> items, CoverEditorCaptionInfo info) {
        // Same scheme as the color list but keyed on idFontTypeIndex; id 0 selects the built-in
        // default entry.
        for (int i = 0; i < items.size(); i++) {
            CaptionListItem item = items.get(i);
            item.setSelected(false);
            if (item.getId() == info.idFontTypeIndex) {
                item.setSelected(true);
                fontTypeRecycler.scrollToPosition(i);
            }
        }
        fontTypeAdapter.refresh();
    }

    public void syncSeekBarWithInfo(CoverEditorCaptionInfo info) {
        // Inverse of the drag mapping, truncated by the cast: a scale 0.257 above
        // DEFAULT_CAPTION_SIZE gives progress 25, and SeekBar clamps results outside 0..max.
        fontSizeSeekBar.setProgress((int) ((info.captionScale - CoverCaptionHelper.DEFAULT_CAPTION_SIZE) * 100));
    }
}
