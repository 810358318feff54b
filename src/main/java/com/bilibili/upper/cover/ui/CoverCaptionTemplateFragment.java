/*
 * Shows the caption template list of the cover cropper: built-in caption items followed by the
 * editor material's downloadable subtitle templates whose apply_for is 2 or 3. Picking a template
 * installs its caption style package if needed, may request location permission, sets the caption
 * text, then applies the style while keeping the caption's center where it was. The request code
 * travels from applyTemplate through the permission request and back, choosing whether the style
 * is applied (19) or only the text is set (20). Downloads are unpacked, installed and applied if
 * the item is still selected. All changes land in the caption fragment's CoverEditorCaptionInfo,
 * which onCaptionInfo and applySavedTemplate read back to restore the selection.
 */
package com.bilibili.upper.cover.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import app.player.BaseUpperFragment;
import app.player.NetworkMonitor;
import app.player.MaterialDownloadTips;
import common.R;
import app.player.ToastUtils;

import com.bilibili.lib.ui.PermissionHelper;
import com.bilibili.studio.videoeditor.bean.CaptionTemplateEntity;
import com.bilibili.studio.videoeditor.bean.EditorMaterialEntity;
import com.bilibili.studio.videoeditor.download.TaskDownloadEntity;
import com.bilibili.studio.videoeditor.download.TaskDownloadListenerAdapter;
import com.bilibili.studio.videoeditor.download.TaskDownloadManager;
import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;
import com.bilibili.studio.videoeditor.ms.caption.CaptionListAdapter;
import com.bilibili.studio.videoeditor.ms.caption.CaptionListItem;
import com.bilibili.studio.videoeditor.ms.caption.CaptionTemplateUtils;
import com.bilibili.upper.cover.editor.CaptionInfoCallback;
import com.bilibili.upper.cover.editor.CoverCaptionHelper;
import com.bilibili.upper.cover.editor.CoverEditorState;
import com.bilibili.upper.cover.entity.CoverEditorCaptionInfo;
import com.meicam.sdk.NvsTimelineCaption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CoverCaptionTemplateFragment extends BaseUpperFragment implements CaptionInfoCallback {
    private RecyclerView templateRecycler;
    private CaptionListAdapter templateAdapter;
    private Context context;
    private CoverCropActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (CoverCropActivity) getActivity();
    }

    /**
     * Only forwards to super; the Context overload does the setup.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Null-safe so it can be called before initData has built the adapter.
     */
    public void refreshTemplates() {
        if (templateAdapter != null) {
            templateAdapter.clearSelection();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bili_app_fragment_upper_cover_caption_template;
    }

    @Override
    protected void initViews(View root) {
        templateRecycler = root.findViewById(R.id.rv_template);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        // The trailing 1 is passed to CaptionListAdapter as is.
        templateAdapter = new CaptionListAdapter(
                getContext(),
                createTemplateItems(CoverEditorState.Accessor.getState().getMaterial()),
                1
        );
        templateRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        templateRecycler.setAdapter(templateAdapter);
        // The selection is marked first, then applySavedTemplate reruns the saved template with
        // request code 20 so its text is set while its style is not reapplied.
        onCaptionInfo(activity.getCaptionFragment().getCurrentCaptionInfo());
        applySavedTemplate();
    }

    /**
     * Every item whose id equals the saved idFontTemplateIndex is passed to applyTemplate with
     * code 20; if no id matches, nothing is applied.
     */
    private void applySavedTemplate() {
        if (activity == null || activity.getCaptionFragment() == null) {
            return;
        }
        CoverEditorCaptionInfo editorInfo = activity.getCaptionFragment().getCurrentCaptionInfo();
        List<CaptionListItem> items = templateAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            CaptionListItem item = items.get(i);
            if (editorInfo.idFontTemplateIndex == item.getId()) {
                applyTemplate(20, item);
            }
        }
    }

    @Override
    protected void bindEvents() {
        templateAdapter.setOnCaptionClickListener(new CaptionListAdapter.OnCaptionClickListener() {
            @Override
            public void onItemSelected(int position, CaptionListItem item) {
                // Installing the style package first matters because applyTemplateStyle silently
                // does nothing while the item has no asset id.
                ensureAssetId(item);
                applyTemplate(19, item);
            }

            @Override
            public void onItemDownload(int position, CaptionListItem item) {
                // Offline or with no URL, the row's downloading state is reset and a toast
                // explains why.
                if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
                    item.setDownloading(false);
                    templateAdapter.resetDownloading(position);
                    ToastUtils.showShort(getContext(), R.string.upper_network_disconnection);
                } else if (TextUtils.isEmpty(item.getUrl())) {
                    ToastUtils.showShort(getContext(), R.string.download_url_invalid);
                    item.setDownloading(false);
                    templateAdapter.resetDownloading(position);
                } else {
                    downloadTemplate(item.getUrl(), item);
                }
            }
        });
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The same request code comes back here, so a granted permission resumes in the mode the
        // request was made with, using the adapter's current selection; a denial falls back to the
        // first item.
        if (PermissionHelper.hasPermissions(getContext(), permissions)) {
            applyTemplateOrEdit(requestCode, templateAdapter.getSelectedItem());
        } else {
            ToastUtils.showShort(getContext(), R.string.bili_editor_locate_fail);
            templateAdapter.selectFirst();
        }
    }

    @Override
    public void onCaptionInfo(CoverEditorCaptionInfo info) {
        // Selections are cleared on every item and the matching ones are selected, scrolled to and
        // refreshed; when no id matches, the flags are cleared without a refresh call.
        if (info != null) {
            List<CaptionListItem> items = templateAdapter.getItems();
            for (int i = 0; i < items.size(); i++) {
                CaptionListItem item = items.get(i);
                item.setSelected(false);
                if (info.idFontTemplateIndex == item.getId()) {
                    item.setSelected(true);
                    templateRecycler.scrollToPosition(i);
                    templateAdapter.refresh();
                }
            }
        }
    }

    private ArrayList<CaptionListItem> createTemplateItems(@Nullable EditorMaterialEntity materialEntity) {
        // Built-in caption items always come first, with the downloadable templates appended after
        // them.
        List<CaptionListItem> captionItems = EditorResourceUtil.loadCaptionItems(context, "");
        ArrayList<CaptionListItem> templateItems = new ArrayList<>();
        templateItems.addAll(captionItems);
        templateItems.addAll(createSubtitleItems(materialEntity));
        return templateItems;
    }

    private ArrayList<CaptionListItem> createSubtitleItems(@Nullable EditorMaterialEntity materialEntity) {
        ArrayList<CaptionListItem> items = new ArrayList<>();
        if (materialEntity != null && materialEntity.subtitle != null) {
            Map<String, CaptionListItem> localItems = EditorResourceUtil.getCaptionTemplateItems();
            for (CaptionTemplateEntity template : materialEntity.subtitle) {
                // apply_for is compared as a float against exactly 2.0 and 3.0; templates with any
                // other value, or without both a download URL and a cover, are skipped.
                if (template != null && (template.apply_for == 2.0f || template.apply_for == 3.0f)) {
                    if (!TextUtils.isEmpty(template.download_url) && !TextUtils.isEmpty(template.cover)) {
                        CaptionListItem item = new CaptionListItem();
                        String url = template.download_url;
                        // The file name without its extension is the key into the local template
                        // map, so a template counts as downloaded only if a local entry exists
                        // under that exact name.
                        String fileName = EditorResourceUtil.removeExtension(EditorResourceUtil.getFileName(url));
                        int rank = template.rank;
                        item.setId(template.id);
                        item.setMax(template.max);
                        item.setLocal(false);
                        item.setUrl(url);
                        item.setImageHttp(template.cover);
                        item.setIndex(rank);
                        item.setTmpName(template.name);
                        item.setDownloaded(false);
                        item.setTempType(template.textAttr);
                        item.setTempFormat(template.textFmt);
                        if (localItems != null) {
                            CaptionListItem localItem = localItems.get(fileName);
                            // A local match supplies the installed style path and license path,
                            // which ensureAssetId later needs to install the package.
                            if (localItem != null) {
                                item.setDownloaded(true);
                                item.setAssetPath(localItem.getAssetPath());
                                item.setAssetLic(localItem.getAssetLic());
                            }
                        }
                        items.add(item);
                    }
                }
            }
            // Sorted by the index set from rank, only when the material supplied a subtitle list.
            Collections.sort(items, new EditorResourceUtil.CaptionIndexComparator());
        }
        return items;
    }

    private void downloadTemplate(String downloadUrl, CaptionListItem item) {
        String fileName = CoverCaptionHelper.getAssetPath(downloadUrl);
        String filePath = CoverCaptionHelper.getTemplateDir(context, downloadUrl);
        // The task id is the current time in milliseconds and keys the listener and the start
        // call; the target directory is derived from the download URL.
        TaskDownloadEntity taskEntity = new TaskDownloadEntity.Builder().url(downloadUrl).filePath(filePath).fileName(fileName).taskId(System.currentTimeMillis()).build();
        TaskDownloadManager.addTask(taskEntity);
        TaskDownloadManager.addListener(taskEntity.taskId, new TaskDownloadListenerAdapter() {
            @Override
            public void onProgress(long taskId, float primaryDownloadProgress, long fileSize, long currentPosition, int downloadState) {
            }

            @Override
            public void onFinish(long taskId, String filePath, String fileName) {
                onTemplateDownloaded(item, filePath, fileName);
            }

            @Override
            public void onError(long taskId, String errorMessage, long fileSize, long currentPosition) {
                // On failure the row is reset by id and the selection falls back to the first
                // item.
                MaterialDownloadTips.showMaterialDownloadFailed(getContext());
                if (templateAdapter != null) {
                    templateAdapter.markDownloadCancelled(item.getId());
                    templateAdapter.selectFirst();
                }
            }
        });
        TaskDownloadManager.startTask(taskEntity.taskId);
    }

    /**
     * Unpacks the download, locates the .captionstyle and .lic files by suffix in the same
     * directory, installs the style, and only if that succeeds while the fragment is added records
     * the asset id, paths and downloaded state by item id.
     */
    private void onTemplateDownloaded(CaptionListItem item, String filePath, String fileName) {
        CoverCaptionHelper.copyAssetFile(filePath + fileName, filePath);
        String captionstylePath = EditorResourceUtil.findFileBySuffix(filePath, ".captionstyle");
        String licPath = EditorResourceUtil.findFileBySuffix(filePath, ".lic");
        // The StringBuilder is an out-parameter that installCaptionStyle fills with the installed
        // package id.
        StringBuilder assetIdHolder = new StringBuilder();
        if (CoverCaptionHelper.installCaptionStyle(captionstylePath, licPath, assetIdHolder) && isAdded()) {
            templateAdapter.setAssetId(item.getId(), assetIdHolder.toString());
            templateAdapter.markDownloaded(item.getId());
            templateAdapter.setAssetPath(item.getId(), captionstylePath);
            templateAdapter.setAssetLic(item.getId(), licPath);
            // Applied with code 19 only if the user still has this template selected; otherwise it
            // is just marked ready.
            if (templateAdapter.getSelectedId() == item.getId()) {
                applyTemplate(19, item);
            }
        }
    }

    /**
     * Skips silently when the item has no asset id, the fragment is not attached, the caption
     * already uses this package, or the caption has no bounding rectangle.
     */
    private void applyTemplateStyle(CaptionListItem item) {
        String assetId = item.getAssetID();
        if (!TextUtils.isEmpty(assetId) && isAdded() && !isDetached()) {
            NvsTimelineCaption caption = activity.getCaptionFragment().getCurrentTimelineCaption();
            if (!assetId.equals(caption.getCaptionStylePackageId())) {
                List<PointF> beforeVertices = caption.getBoundingRectangleVertices();
                if (beforeVertices != null) {
                    CoverEditorCaptionInfo editorInfo = activity.getCaptionFragment().getCurrentCaptionInfo();
                    caption.applyCaptionStyle(assetId, 1);
                    List<PointF> afterVertices = caption.getBoundingRectangleVertices();
                    PointF beforeMidpoint = CoverCaptionHelper.midpoint(beforeVertices);
                    PointF afterMidpoint = CoverCaptionHelper.midpoint(afterVertices);
                    // Restyling can move the caption, so it is shifted by the difference of the
                    // bounding-box midpoints: before (100,200) and after (120,180) give a
                    // translation of (-20,20), keeping the center fixed.
                    caption.translateCaption(new PointF(beforeMidpoint.x - afterMidpoint.x, beforeMidpoint.y - afterMidpoint.y));
                    // The info is updated after the move so the stored translation is the final
                    // one; font size is reset from the timeline's video resolution.
                    editorInfo.fontSize = CoverCaptionHelper.getDefaultFontSize(activity.getTimeline().getVideoRes());
                    editorInfo.captionStylePackageId = assetId;
                    editorInfo.idFontTemplateIndex = item.getId();
                    editorInfo.translationX = caption.getCaptionTranslation().x;
                    editorInfo.translationY = caption.getCaptionTranslation().y;
                    editorInfo.textLimitLength = item.getMax();
                    editorInfo.templateType = item.getTempType();
                    editorInfo.templateFormat = item.getTempFormat();
                    activity.showCaptionRect(caption);
                    activity.refreshPreview();
                    // The caption fragment's children are notified so the other panels can resync
                    // from the updated info.
                    activity.getCaptionFragment().notifyChildFragments();
                }
            }
        }
    }

    private void applyTemplate(int requestCode, CaptionListItem item) {
        // A template type that needs location asks for permission with the same request code, and
        // onRequestPermissionsResult resumes the flow.
        if (CaptionTemplateUtils.needsLocationPermission(getContext(), item.getTempType())) {
            CaptionTemplateUtils.requestLocationPermission(this, requestCode);
        } else {
            applyTemplateOrEdit(requestCode, item);
        }
    }

    private void applyTemplateOrEdit(int requestCode, CaptionListItem item) {
        CoverEditorCaptionInfo editorInfo = activity.getCaptionFragment().getCurrentCaptionInfo();
        // Request code 20 restores a saved template without re-applying its style
        boolean applyStyle = requestCode != 20;
        // Type 0 keeps the current text only when the previous template was also type 0 and this
        // is not a restore; a restore with code 20 always uses the fixed literal, and
        // isTempCaption is true exactly when the final text equals that literal.
        if (item.getTempType() == 0) {
            String currentText = editorInfo.templateType == 0 ? editorInfo.text : "\u70b9\u51fb\u8f93\u5165\u6587\u5b57";
            String newText = (requestCode == 20) ? "\u70b9\u51fb\u8f93\u5165\u6587\u5b57" : currentText;
            editorInfo.isTempCaption = newText.equals("\u70b9\u51fb\u8f93\u5165\u6587\u5b57");
            setCaptionText(newText, item.getMax());
            if (applyStyle) {
                applyTemplateStyle(item);
            }
        } else {
            // Other types resolve their text asynchronously; isTempCaption is cleared up front and
            // restored only if resolution fails.
            boolean previousIsTempCaption = editorInfo.isTempCaption;
            editorInfo.isTempCaption = false;
            CaptionTemplateUtils.resolveCaptionText(getContext(), item.getTempType(), item.getTempFormat(), new CaptionTemplateUtils.CaptionTextCallback() {
                @Override
                public void onSuccess(String text) {
                    setCaptionText(text, item.getMax());
                    if (applyStyle) {
                        applyTemplateStyle(item);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    ToastUtils.showShort(getContext(), R.string.bili_editor_locate_fail);
                    templateAdapter.selectFirst();
                    editorInfo.isTempCaption = previousIsTempCaption;
                    // If selectFirst left no selection, item 0 is restyled directly so the caption
                    // still ends up with a template.
                    if (templateAdapter.getSelectedPosition() == -1) {
                        CaptionListItem defaultItem = templateAdapter.getItems().get(0);
                        ensureAssetId(defaultItem);
                        applyTemplateStyle(defaultItem);
                    }
                }
            });
        }
    }

    /**
     * The info keeps the full text, while the caption displays it truncated to the template's
     * maximum length.
     */
    private void setCaptionText(String text, int maxLength) {
        CoverEditorCaptionInfo editorInfo = activity.getCaptionFragment().getCurrentCaptionInfo();
        NvsTimelineCaption caption = activity.getCaptionFragment().getCurrentTimelineCaption();
        editorInfo.text = text;
        caption.setText(CoverCaptionHelper.truncateText(text, maxLength));
        activity.refreshPreview();
    }

    /**
     * Installs the style package only while the item has no asset id, writing the id to both the
     * item and the adapter's entry with the same id; a failed install leaves it empty, so
     * applyTemplateStyle then does nothing.
     */
    private void ensureAssetId(CaptionListItem item) {
        if (TextUtils.isEmpty(item.getAssetID())) {
            StringBuilder assetIdHolder = new StringBuilder();
            if (CoverCaptionHelper.installCaptionStyle(item.getAssetPath(), item.getAssetLic(), assetIdHolder)) {
                item.setAssetID(assetIdHolder.toString());
                templateAdapter.setAssetId(item.getId(), assetIdHolder.toString());
            }
        }
    }
}
