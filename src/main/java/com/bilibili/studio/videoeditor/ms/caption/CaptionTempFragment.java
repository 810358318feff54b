/*
 * Shows a horizontal list of caption templates and applies the chosen one to the caption being
 * edited in the caption fragment. A click installs the template's asset package if it has no asset
 * ID yet. applyTemplate then checks location permission, and applyCaptionItem resolves the text.
 * applyCaptionText and applyCaptionStyle write text, style, duration and position onto the
 * timeline caption and its CaptionInfo attachment. Templates not yet on disk are downloaded,
 * unzipped into a per-package directory and installed, then applied if still selected. A
 * permission request resumes through onRequestPermissionsResult, with the action as the request
 * code.
 */
package com.bilibili.studio.videoeditor.ms.caption;

import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.player.DownloadListener2;
import app.player.DownloadManager;
import app.player.ErrorLogger2;
import app.player.MaterialDownloadTips;
import app.player.ToastUtils;

import com.bilibili.lib.ui.PermissionHelper;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.VideoCaptionFragment;
import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimelineCaption;

import java.io.File;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class CaptionTempFragment extends CaptionListFragment {
    private CaptionListAdapter captionAdapter;
    private RecyclerView recyclerView;
    /**
     * When true, applying a style recomputes the caption's out point from the template duration;
     * it is set from the current caption's isTemp flag when the view is created.
     */
    private boolean adjustDuration;

    public static CaptionTempFragment newInstance() {
        Bundle args = new Bundle();
        CaptionTempFragment fragment = new CaptionTempFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(EditorResources.layout.bili_app_fragment_upper_video_caption_setting_temp, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(EditorResources.id.rv);
        initRecyclerView();
        setAdjustDuration(isTempCaption());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onFragmentPermissionsResult(this, requestCode, permissions, grantResults);
        // The request code is the action (19 or 20) that applyTemplate passed on, so a grant
        // resumes applyCaptionItem with it for the adapter's selected item; a denial shows the
        // locate-failure toast and falls back to the first item.
        VideoCaptionFragment fragment = activity.getCaptionFragment();
        if (fragment != null && fragment.getCurrentCaption() != null) {
            if (PermissionHelper.hasPermissions(getContext(), permissions)) {
                applyCaptionItem(requestCode, captionAdapter.getSelectedItem());
            } else {
                ToastUtils.show(getContext(), EditorResources.string.bili_editor_locate_fail, Toast.LENGTH_SHORT);
                captionAdapter.selectFirst();
            }
        }
    }

    //重置成默认无
    public void resetAdapter() {
        if (captionAdapter != null) {
            captionAdapter.clearSelection();
        }
    }

    public void applySelectedTemplate() {
        if (captionAdapter != null && captionAdapter.getItems() != null) {
            // Selection is refreshed by the inherited updateSelection keyed on "template_id", then
            // the list is redrawn and scrolled to the selected entry.
            updateSelection(captionAdapter.getItems(), "template_id");
            captionAdapter.refresh();
            scrollToSelected(recyclerView, captionAdapter.getItems());
        }
    }

    public void setCaptionList(List<CaptionListItem> items) {
        if (items != null && activity != null) {
            VideoCaptionFragment fragment = activity.getCaptionFragment();
            if (fragment != null) {
                NvsTimelineCaption currentCaption = fragment.getCurrentCaption();
                // Selection follows the current caption's idTmp: 0 selects the first item, any
                // other value selects the item with that ID, and with no match nothing is
                // selected. Without a current caption, or with an empty list, the items' selection
                // flags are kept as given.
                if (currentCaption != null && items.size() > 0) {
                    for (CaptionListItem item : items) {
                        item.setSelected(false);
                    }

                    CaptionInfo captionInfo = (CaptionInfo) currentCaption.getAttachment("caption_info");
                    if (captionInfo.idTmp == 0) {
                        items.get(0).setSelected(true);
                    } else {
                        int selectedId = captionInfo.idTmp;
                        for (CaptionListItem item : items) {
                            if (item.getId() == selectedId) {
                                item.setSelected(true);
                            } else {
                                item.setSelected(false);
                            }
                        }
                    }
                }
                // Items are handed to the adapter whenever the caption fragment exists, even if
                // selection was not recomputed.
                captionAdapter.setItems(items);
            }
        }
    }

    public void selectCaptionItem(CaptionInfo captionInfo) {
        if (activity != null && activity.getCaptionFragment() != null) {
            // Only the first item whose ID equals the caption's idTmp is applied, with action 20;
            // with no match nothing happens.
            for (int i = 0; i < captionAdapter.getDataCount(); i++) {
                CaptionListItem captionItem = captionAdapter.getItems().get(i);
                if (captionItem.getId() == captionInfo.idTmp) {
                    applyTemplate(20, captionItem);
                    break;
                }
            }
        }
    }

    private void initRecyclerView() {
        captionAdapter = new CaptionListAdapter(getContext(), null, 1);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setAdapter(captionAdapter);
        recyclerView.setLayoutManager(layoutManager);
        captionAdapter.setOnCaptionClickListener(new CaptionListAdapter.OnCaptionClickListener() {
            @Override
            public void onItemSelected(int position, CaptionListItem item) {
                if (item != null) {
                    // A null or empty asset ID means the package is not installed yet. It is
                    // installed from the item's local path and licence, and the ID written to
                    // installationId is stored on the item and in the adapter. Any result other
                    // than 0 or 2 is logged and the click applies nothing.
                    if (item.getAssetID() == null || item.getAssetID().isEmpty()) {
                        StringBuilder installationId = new StringBuilder();
                        int result = NvsStreamingContext.getInstance().getAssetPackageManager()
                                .installAssetPackage(item.getAssetPath(), item.getAssetLic(), 2, true, installationId);
                        if (result != 0 && result != 2) {
                            BLog.e(getTag(), "Failed to install captionStyle package: " + item.getAssetPath());
                            return;
                        }
                        item.setAssetID(installationId.toString());
                        captionAdapter.setAssetId(item.getId(), installationId.toString());
                    }
                    // Action 19 applies the template as a new pick, which also applies its style.
                    applyTemplate(19, item);
                }
            }

            @Override
            public void onItemDownload(int position, CaptionListItem item) {
                downloadTemplate(item.getUrl(), item.getId());
            }
        });
    }

    private void downloadTemplate(String url, int id) {
        if (url != null && !url.isEmpty()) {
            String packageId = EditorResourceUtil.removeExtension(EditorResourceUtil.getFileName(url));
            String dstPathDirPath = EditorResourceUtil.getDefaultDir() + "template/" + packageId + "/";
            File destinationDir = new File(dstPathDirPath);
            // The directory is created before the task is queued so the download has somewhere to
            // write.
            if (!destinationDir.exists()) {
                destinationDir.mkdirs();
            }
            String fileName = EditorResourceUtil.getFileName(url);
            // Success hands over to unzip and install. Failure, pause and cancel all reset the
            // item's download state and select the first item, and only failure shows the
            // download-failed tip.
            DownloadManager.getInstance().addTask(url, dstPathDirPath, fileName, new DownloadListener2() {
                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onSuccess() {
                    unzipAndInstallTemplate(url, id);
                }

                @Override
                public void onFailed() {
                    refreshCaptionItem(id);
                    MaterialDownloadTips.showMaterialDownloadFailed(getContext());
                }

                @Override
                public void onPaused() {
                    refreshCaptionItem(id);
                }

                @Override
                public void onCancelled() {
                    refreshCaptionItem(id);
                }
            });
            // addTask only queues the task; startTasks with the same URL begins it.
            DownloadManager.getInstance().startTasks(new String[]{url});
        } else {
            // A null or empty URL cancels any showing toast and reports the URL as invalid instead
            // of downloading.
            ToastUtils.cancel();
            ToastUtils.showShort(getContext(), getActivity().getResources().getString(EditorResources.string.download_url_invalid));
        }
    }

    private void unzipAndInstallTemplate(String url, int id) {
        // The whole step is skipped unless the inherited viewCreated flag is set, leaving the
        // archive on disk and the item's state unchanged.
        if (viewCreated) {
            if (url != null && !url.isEmpty()) {
                VideoCaptionFragment fragment = activity.getCaptionFragment();
                if (fragment != null) {
                    NvsTimelineCaption currentCaption = fragment.getCurrentCaption();
                    String filename = EditorResourceUtil.getFileName(url);
                    String packageId = EditorResourceUtil.removeExtension(filename);
                    String destination = EditorResourceUtil.getDefaultDir() + "template/" + packageId + "/";
                    if (!filename.isEmpty() && !destination.isEmpty()) {
                        // The archive sits in the same directory it is unzipped into, as set up by
                        // downloadTemplate.
                        String sourceFile = destination + filename;
                        try {
                            EditorResourceUtil.unzip(sourceFile, destination);
                            String destinationDir = destination;
                            String captionStyleFile = EditorResourceUtil.findFileBySuffix(destinationDir, ".captionstyle");
                            String lic = EditorResourceUtil.findFileBySuffix(destinationDir, ".lic");
                            if (captionAdapter != null) {
                                // The item is marked downloaded only after unzip succeeds; an
                                // exception leaves it undownloaded and clears its download state.
                                captionAdapter.markDownloaded(id);
                                captionAdapter.setAssetPath(id, captionStyleFile);
                                captionAdapter.setAssetLic(id, lic);
                            }

                            // The package is installed and applied right away only if a caption is
                            // being edited and the downloaded item is still the selected one;
                            // otherwise only the item's path and licence are recorded.
                            if (captionAdapter != null && currentCaption != null && captionAdapter.getSelectedId() == id) {
                                StringBuilder installationId = new StringBuilder();
                                int result = NvsStreamingContext.getInstance().getAssetPackageManager()
                                        .installAssetPackage(captionStyleFile, lic, 2, true, installationId);
                                if (result != 0 && result != 2) {
                                    BLog.e("CaptionTempFragment", "Failed to install captionStyle package: download: " + captionStyleFile);
                                } else {
                                    captionAdapter.setAssetId(id, installationId.toString());
                                    applyTemplate(19, captionAdapter.getSelectedItem());
                                }
                            }
                        } catch (Exception e) {
                            // Any exception from unzipping onward is reported, resets the item's
                            // download state, selects the first item and shows the download-failed
                            // tip.
                            ErrorLogger2.report(e);
                            BLog.e("CaptionTempFragment", e.getMessage());
                            refreshCaptionItem(id);
                            MaterialDownloadTips.showMaterialDownloadFailed(getContext());
                        }
                    }
                }
            }
        }
    }

    private void applyTemplate(int action, CaptionListItem captionListItem) {
        // A location template without granted permission triggers a permission request using the
        // action as request code, and applying waits for onRequestPermissionsResult.
        if (CaptionTemplateUtils.needsLocationPermission(getContext(), captionListItem.getTempType())) {
            CaptionTemplateUtils.requestLocationPermission(this, action);
        } else {
            applyCaptionItem(action, captionListItem);
        }
    }

    private void applyCaptionItem(int action, CaptionListItem item) {
        VideoCaptionFragment fragment = activity.getCaptionFragment();
        if (fragment != null) {
            NvsTimelineCaption currentCaption = fragment.getCurrentCaption();
            if (currentCaption != null) {
                CaptionInfo captionInfo = (CaptionInfo) currentCaption.getAttachment("caption_info");
                captionInfo.templatePath = item.getAssetPath();
                // action 20 restores the caption's saved template, 19 applies a newly picked one
                boolean resetPosition = action != 20;
                String fmt;
                // A plain-text template (type 0) keeps the caption's own text if it was already
                // plain text, otherwise it uses the fixed escaped string; action 20 always uses
                // that fixed string. isTemp is true exactly when the text equals it. Example:
                // action 19, caption tempType 0 and textOrigin "Hi" give "Hi" and isTemp false.
                if (item.getTempType() == 0) {
                    fmt = (captionInfo.tempType == 0) ? captionInfo.textOrigin : "\u70b9\u51fb\u8f93\u5165\u6587\u5b57";
                    fmt = action == 20 ? "\u70b9\u51fb\u8f93\u5165\u6587\u5b57" : fmt;
                    captionInfo.isTemp = fmt.equals("\u70b9\u51fb\u8f93\u5165\u6587\u5b57");
                    applyCaptionText(fmt, item.getMax(), resetPosition);
                    // The style is applied only for action 19; action 20 leaves the caption's
                    // style as it is.
                    if (resetPosition) {
                        applyCaptionStyle(item);
                    }
                } else {
                    // isTemp is cleared before text resolution and saved so that a failed
                    // resolution can put it back.
                    boolean isTemp = captionInfo.isTemp;
                    captionInfo.isTemp = false;
                    boolean applyStyleFlag = resetPosition;
                    // For type 1 the callback runs before this call returns; location types call
                    // back once a location result arrives.
                    CaptionTemplateUtils.resolveCaptionText(getContext(), item.getTempType(), item.getTempFormat(), new CaptionTemplateUtils.CaptionTextCallback() {
                        @Override
                        public void onSuccess(String text) {
                            applyCaptionText(text, item.getMax(), applyStyleFlag);
                            if (applyStyleFlag) {
                                applyCaptionStyle(item);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            ToastUtils.show(getContext(), EditorResources.string.bili_editor_locate_fail, Toast.LENGTH_SHORT);
                            captionAdapter.selectFirst();
                            captionInfo.isTemp = isTemp;
                            // When the adapter then reports position -1, the first item's style is
                            // applied directly.
                            if (captionAdapter.getSelectedPosition() == -1) {
                                applyCaptionStyle(captionAdapter.getItems().get(0));
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Stores the raw text as textOrigin and sets on the caption the text formatted from it with
     * txtMax.
     */
    private void applyCaptionText(String originText, int txtMax, boolean resetPosition) {
        VideoCaptionFragment fragment = activity.getCaptionFragment();
        if (fragment != null) {
            NvsTimelineCaption currentCaption = fragment.getCurrentCaption();
            if (currentCaption != null) {
                CaptionInfo captionInfo = (CaptionInfo) currentCaption.getAttachment("caption_info");
                captionInfo.textOrigin = originText;
                currentCaption.setText(fragment.formatCaptionText(originText, txtMax));
                // When the position is kept (action 20), the player seeks to the caption's start
                // and the drawn rectangle is refreshed.
                if (!resetPosition) {
                    fragment.seekTo(currentCaption.getInPoint());
                    fragment.updateDrawRect();
                }
            }
        }
    }

    private void applyCaptionStyle(CaptionListItem item) {
        VideoCaptionFragment fragment = activity.getCaptionFragment();
        if (fragment != null) {
            NvsTimelineCaption currentCaption = fragment.getCurrentCaption();
            if (currentCaption != null) {
                CaptionInfo captionInfo = (CaptionInfo) currentCaption.getAttachment("caption_info");
                // The out point becomes the in point plus the available time. Example: in point
                // 1000, template duration 3000, no overlapping captions and a 10000 timeline give
                // out point 4000; with a 3000 timeline it gives 3000.
                if (adjustDuration) {
                    long available = CaptionDurationUtils.calculateAvailableDuration(fragment.getCaptionList(), captionInfo.id, fragment.getTimelineDuration(), currentCaption.getInPoint(), item.getDuration());
                    long newOutPoint = currentCaption.getInPoint() + available;
                    currentCaption.changeOutPoint(newOutPoint);
                    captionInfo.outPoint = newOutPoint;
                }

                // A style change counts only when the caption already had a style and the new
                // asset ID is non-empty and different, e.g. "A" to "B"; a first style or the same
                // one does not count.
                boolean isStyleChanged = !TextUtils.isEmpty(captionInfo.style) && !TextUtils.isEmpty(item.getAssetID()) && !item.getAssetID().equals(captionInfo.style);
                captionInfo.txtMax = item.getMax();
                captionInfo.tempType = item.getTempType();
                captionInfo.tempFormat = item.getTempFormat();
                captionInfo.idTmp = item.getId();
                captionInfo.style = item.getAssetID();
                captionInfo.tempDuration = item.getDuration();
                // Corners are captured before the new style is applied so the centre can be
                // restored afterwards.
                List<PointF> boundingPoint = currentCaption.getBoundingRectangleVertices();

                float previousScale = 1.0F;
                boolean previousOutline = false;
                // On a style change the user's scale is undone and the outline switched off while
                // the style is applied; e.g. captionScale 2 scales by 0.5 first and by 2 again
                // afterwards.
                if (isStyleChanged) {
                    previousScale = captionInfo.captionScale;
                    float scale = 1.0f / captionInfo.captionScale;
                    currentCaption.scaleCaption(scale, fragment.getCaptionCenter(currentCaption));
                    captionInfo.captionScale = scale;
                    previousOutline = captionInfo.drawOutLine;
                    captionInfo.drawOutLine = false;
                    currentCaption.setDrawOutline(false);
                }

                currentCaption.applyCaptionStyle(item.getAssetID());
                if (!isStyleChanged) {
                    // Without a style change the caption is moved back so its centre matches the
                    // centre from before, and the resulting translation is saved as pos.
                    PointF source = fragment.getCenterPoint(boundingPoint);
                    PointF dst = fragment.getCenterPoint(currentCaption.getBoundingRectangleVertices());
                    currentCaption.translateCaption(new PointF(source.x - dst.x, source.y - dst.y));
                    captionInfo.pos = new BPointF(currentCaption.getCaptionTranslation().x, currentCaption.getCaptionTranslation().y);
                }

                if (isStyleChanged) {
                    // After a style change rotation is reset to 0, the saved outline and scale are
                    // put back and the anchor point is recorded when available.
                    captionInfo.rotation = 0.0f;
                    currentCaption.setRotationZ(0.0f);
                    captionInfo.drawOutLine = previousOutline;
                    currentCaption.setDrawOutline(previousOutline);
                    currentCaption.scaleCaption(previousScale, fragment.getCaptionCenter(currentCaption));
                    if (currentCaption.getAnchorPoint() != null) {
                        captionInfo.anchorX = currentCaption.getAnchorPoint().x;
                        captionInfo.anchorY = currentCaption.getAnchorPoint().y;
                    }
                    captionInfo.captionScale = previousScale;
                }
                activity.getCaptionFragment().playCaptionSegment();
            }
        }
    }

    private void refreshCaptionItem(int id) {
        if (viewCreated && captionAdapter != null) {
            // Clears the item's download state and moves the selection back to the first item;
            // does nothing unless the view is created and the adapter exists.
            captionAdapter.markDownloadCancelled(id);
            captionAdapter.selectFirst();
        }
    }

    public CaptionListItem getSelectedItem() {
        return captionAdapter != null ? captionAdapter.getSelectedItem() : null;
    }

    public void setAdjustDuration(boolean adjustDuration) {
        this.adjustDuration = adjustDuration;
    }

    public boolean isAdjustDuration() {
        return this.adjustDuration;
    }

    /**
     * Returns false when there is no activity, caption fragment or current caption, or when its
     * attachment is not a CaptionInfo.
     */
    private boolean isTempCaption() {
        boolean isTemp = false;
        if (activity != null && activity.getCaptionFragment() != null && activity.getCaptionFragment().getCurrentCaption() != null) {
            Object object = activity.getCaptionFragment().getCurrentCaption().getAttachment("caption_info");
            if (object instanceof CaptionInfo) {
                isTemp = ((CaptionInfo) object).isTemp;
            }
        }

        return isTemp;
    }
}
