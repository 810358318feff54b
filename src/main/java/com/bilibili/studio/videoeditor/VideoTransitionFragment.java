/*
 * Lets the user choose a transition for each junction between adjacent clips and preview it on the
 * timeline. The clip strip (a RecyclerView bound to RvObClipView) shows the junctions. The lower
 * list holds a fixed empty entry followed by server transitions, which are sorted by rank and
 * marked ready when matching files are already cached. Picking an entry downloads and installs its
 * package if needed, sets it on the track at selectedIndex, and plays from shortly before that
 * clip's out point, pausing again 3 seconds later. Confirming copies the junction items into
 * editVideoInfo and saves a draft; cancelling rewrites each junction on the track from the saved
 * list.
 */
package com.bilibili.studio.videoeditor;

import com.bilibili.studio.videoeditor.EditorResources.IdRes2;
import com.bilibili.studio.videoeditor.EditorResources.LayoutRes2;
import com.bilibili.studio.videoeditor.EditorResources.Str;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ActionListener2;
import app.player.EditUtils;
import app.player.DownloadManager;
import app.player.EditDataManager;
import app.player.CommonReportParams;
import app.player.EditVideoDraftHelper;
import app.player.FrameListAdapter;
import app.player.ItemClickListener2;
import app.player.ToastHelper;
import app.player.VideoUtils;
import app.player.TrackDecorUtils;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.studio.videoeditor.bean.BFrame;
import com.bilibili.studio.videoeditor.help.widget.RvObClipView;
import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;
import com.bilibili.studio.videoeditor.ms.transition.TransitionAdapter;
import com.bilibili.studio.videoeditor.ms.transition.TransitionData;
import com.bilibili.studio.videoeditor.ms.transition.TransitionDownloader;
import com.bilibili.studio.videoeditor.ms.transition.TransitionInfo;
import com.bilibili.studio.videoeditor.ms.transition.TransitionSelectItem;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsVideoClip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import tv.danmaku.android.log.BLog;

public class VideoTransitionFragment extends BaseEditorFragment {

    private static final String TAG = "VideoTransitionFragment";

    /**
     * Argument key for the junction to preselect; it is read once in onViewCreated.
     */
    private static final String KEY_INDEX = "index";

    private RecyclerView clipList;
    private RvObClipView clipView;

    private View applyAllView;

    private RecyclerView selectList;

    private FrameListAdapter clipAdapter;

    private TransitionAdapter selectAdapter;

    /**
     * Shared by selectAdapter, the fetch callback and the background cache check; after
     * loadTransitionList runs, its first element is the empty entry.
     */
    private List<TransitionSelectItem> selectItems = new ArrayList<>();

    private TransitionDownloader transitionManager;

    /**
     * Index used both into the clip view's transition items and into the track's clips; only
     * selectClip changes it, so it is 0 until a junction is chosen.
     */
    private int selectedIndex;

    private Handler handler = new Handler();
    /**
     * Posted 3000 ms after each apply to pause the preview. It is removed before every re-post, on
     * playback stop and in onDestroyView, so only the latest apply schedules a pause.
     */
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            pausePlayback();
        }
    };

    /**
     * The index travels in the arguments rather than a field so it is still available when the
     * fragment is recreated.
     */
    public static VideoTransitionFragment newInstance(int selectedIndex) {

        Bundle args = new Bundle();
        args.putInt(KEY_INDEX, selectedIndex);
        VideoTransitionFragment fragment = new VideoTransitionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes2.bili_app_fragment_editor_transition, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All wiring, including creation of transitionManager, happens only when the editor is
        // ready; otherwise the view is left inert and onDestroyView skips the release.
        if (isEditorReady()) {
            transitionManager = new TransitionDownloader(getContext());

            ((TextView) view.findViewById(IdRes2.tv_bottom_title)).setText(Str.upper_l_transition);

            view.findViewById(IdRes2.imv_bottom_cancel).setOnClickListener(v -> cancelChanges());
            view.findViewById(IdRes2.imv_bottom_done).setOnClickListener(v -> applyChanges());

            applyAllView = view.findViewById(IdRes2.tv_all_apply);
            applyAllView.setOnClickListener(v -> {
                CommonReportParams.reportTransferAllClick();
                applyToAll();
            });

            clipList = view.findViewById(IdRes2.rv);
            clipView = view.findViewById(IdRes2.ob_clip_view);

            setupClipList();

            clipView.setOnTransitionViewClickListener(new ItemClickListener2() {
                @Override
                public void onClick(int index) {
                    selectClip(index);
                }
            });

            selectList = view.findViewById(IdRes2.rv_select);

            setupSelectList();
            loadData();

            if (getArguments() != null) {
                final int index = getArguments().getInt(KEY_INDEX);
                // Posted so it runs after the clip view has laid out and the adapter has frames;
                // an index outside the frame list is ignored. The scroll centres the frame: with
                // posInRv 900 on a 1080-px-wide screen, scrollX = 900 - 540 = 360.
                clipView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (clipAdapter.getFrames() == null || clipAdapter.getFrames().size() == 0) {
                            return;
                        }
                        if (index < clipAdapter.getFrames().size() && index >= 0) {
                            selectClip(index);
                            BFrame frame = clipAdapter.getFrames().get(index);
                            if (frame != null) {
                                int scrollX = frame.posInRv - VideoUtils.getScreenWidth(getContext()) / 2;
                                clipView.scrollToPos(scrollX);
                            }
                        }
                    }
                });

            }

            CommonReportParams.reportTransferView();
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the downloader and drops any pending pause so neither outlives the view.
        if (transitionManager != null)
            transitionManager.release();

        handler.removeCallbacks(hideTask);
        super.onDestroyView();
    }

    private void loadData() {
        loadTransitionList();
    }

    private void setupClipList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(clipList.getContext(), LinearLayoutManager.HORIZONTAL, false);
        clipList.setLayoutManager(layoutManager);
        TrackDecorUtils.disableItemAnimations(clipList);

        clipAdapter = new FrameListAdapter(clipList, null);
        clipList.setAdapter(clipAdapter);
        clipAdapter.setDividerWidth(FrameListAdapter.defaultWidth);

        // The clip view draws junctions over clipList, so it must be bound before clips and
        // transitions are set.
        clipView.bind(clipList, clipAdapter);

        // The strip is filled only when a clip list exists; existing transitions from
        // editVideoInfo are then drawn onto their junctions.
        if (editVideoInfo.getEditVideoClip().getBClipList() != null) {
            clipAdapter.setTrimmed(true);
            clipAdapter.setClips(getClipList());
            clipView.setClips(clipAdapter.getClips());
            clipView.setViewTransitionItemsByDivider(clipAdapter.getFrames());
            clipView.applyTransitions(editVideoInfo.getTransitionInfoList());

            // timeToPos needs laid-out items, hence the wait. Past time 0 the strip scrolls so the
            // current time sits mid-screen; at 0, progress is reset and onRange(0, 0) seeks the
            // player to 0.
            VideoUtils.runAfterLayout(clipList, new ActionListener2() {
                @Override
                public void onAction() {
                    clipView.setVisibility(View.VISIBLE);
                    clipView.setOnVideoControlListener(editorHost);

                    long playbackTime = editorHost.getTimelineHelper().getCurrentPosition();

                    if (playbackTime > 0) {
                        int xPos = clipView.timeToPos(playbackTime) - VideoUtils.getScreenWidth(getContext()) / 2;
                        clipView.scrollToPos(xPos);
                    } else {
                        onProgress(0L);
                        onRange(0L, 0L);
                    }
                }
            });
        }
    }

    private void setupSelectList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(selectList.getContext(), LinearLayoutManager.HORIZONTAL, false);
        selectList.setLayoutManager(layoutManager);

        selectAdapter = new TransitionAdapter(selectItems);
        selectList.setAdapter(selectAdapter);

        selectAdapter.setOnItemClickListener(new TransitionAdapter.OnItemClickListener() {
            @Override
            public void onClick(TransitionSelectItem transitionSelectItem) {
                // Apply-all stays disabled until the selection finishes; handleSelection
                // re-enables it on download success, download error or a ready item. An item in
                // state 1 matches no case, so the button stays off until the running download
                // ends.
                applyAllView.setEnabled(false);
                handleSelection(transitionSelectItem);
            }
        });
    }

    private void applyChanges() {
        // Pending downloads are cancelled before the junctions are read and the editor is left.
        DownloadManager.getInstance().cancelAll();

        List<Integer> selectIds = new ArrayList<>();
        List<RvObClipView.ViewTransitionItem> viewItems = clipView.getViewTransitionInfoList();
        if (viewItems != null && viewItems.size() > 0) {
            List<TransitionInfo> transitionList = new ArrayList<>();
            for (RvObClipView.ViewTransitionItem item : viewItems) {
                // Only junctions with a non-empty UUID are kept. The package file and licence are
                // copied from the select item with the same UUID so the saved entry carries its
                // paths.
                if (!TextUtils.isEmpty(item.transitionUUID)) {
                    TransitionInfo info = new TransitionInfo();
                    info.transitionUUID = item.transitionUUID;
                    info.preBClipId = item.preBClipId;
                    info.nextBClipId = item.nextBClipId;
                    info.imgUrl = item.imgUrl;
                    info.selectId = item.selectId;

                    TransitionSelectItem transitionItem = findItemByUuid(item.transitionUUID);
                    if (transitionItem != null) {
                        info.transitionFile = transitionItem.transitionFile;
                        info.transitionFileLic = transitionItem.transitionFileLic;
                    }

                    transitionList.add(info);
                    selectIds.add(item.selectId);
                }
            }

            // The list is replaced even when empty, so confirming with no transitions clears the
            // saved ones; isEdited is raised only when at least one remains.
            if (transitionList.size() > 0) {
                editVideoInfo.setIsEdited(true);
            }
            editVideoInfo.setTransitionInfoList(transitionList);
            EditDataManager.getInstance().confirmAndStartNewTask();
        }

        // The draft is saved on every confirm, even when the clip view has no junction items.
        EditVideoDraftHelper.saveTempDraft(getContext(), editVideoInfo, getTimeline());

        editorHost.backToTransition();

        if (selectIds.size() > 0) {
            CommonReportParams.reportTransferConfirm(selectIds);
        }
    }

    private void cancelChanges() {
        // The track may have been changed while previewing, so each UI junction i is matched
        // against the saved list by its (preBClipId, nextBClipId) pair. A match with a missing or
        // different UI UUID rewrites the track with the saved one; a junction with no match, or
        // with an empty clip id, is cleared with null. Example: saved {A→B: X}, UI shows A→B: Y
        // and B→C: Z, so junction 0 is set back to X and junction 1 to null.
        DownloadManager.getInstance().cancelAll();

        List<TransitionInfo> diskTransitionInfos = editVideoInfo.getTransitionInfoList();
        List<RvObClipView.ViewTransitionItem> uiTransitionItems = clipView.getViewTransitionInfoList();
        if (diskTransitionInfos != null && uiTransitionItems != null) {
            // restore the saved transition of each clip pair, clear the ones that have none
            for (int i = 0; i < uiTransitionItems.size(); i++) {
                RvObClipView.ViewTransitionItem uiItem = uiTransitionItems.get(i);
                boolean hasDiskItem = false;
                if (!TextUtils.isEmpty(uiItem.preBClipId) && !TextUtils.isEmpty(uiItem.nextBClipId)) {
                    for (TransitionInfo diskItem : diskTransitionInfos) {
                        if (uiItem.preBClipId.equals(diskItem.preBClipId) && uiItem.nextBClipId.equals(diskItem.nextBClipId)) {
                            hasDiskItem = true;
                            if (uiItem.transitionUUID == null) {
                                EditUtil.setTransitionAt(playbackPositioner.getNvsVideoTrack(), i, diskItem.transitionUUID);
                                break;
                            }

                            if (!uiItem.transitionUUID.equals(diskItem.transitionUUID)) {
                                EditUtil.setTransitionAt(playbackPositioner.getNvsVideoTrack(), i, diskItem.transitionUUID);
                            }

                            break;
                        }
                    }
                }
                if (!hasDiskItem) {
                    EditUtil.setTransitionAt(playbackPositioner.getNvsVideoTrack(), i, null);
                }
            }
            // The edit task is cancelled only when both lists exist.
            EditDataManager.getInstance().cancelCurrentTask();
        }

        editorHost.backToTransition();
        CommonReportParams.reportTransferCancel();
    }

    private void handleSelection(final TransitionSelectItem transitionItem) {
        // State -1 starts a download and puts the item in state 1 meanwhile. On success it returns
        // to 0, and the .videotransition and .lic files found in the download folder are recorded
        // and installed. The transition is applied only if the item is still marked selected at
        // that moment. On error it goes back to -1, so a later tap retries.
        switch (transitionItem.resState) {
            case -1:
                transitionItem.resState = 1;
                selectAdapter.refreshItem(transitionItem);
                transitionManager.download(transitionItem, new TransitionDownloader.DownloadListener2() {
                    @Override
                    public void onSuccess(String path) {
                        transitionItem.resState = 0;
                        selectAdapter.refreshItem(transitionItem);
                        String transitionFile = EditorResourceUtil.findFileBySuffix(path, ".videotransition");
                        String licFile = EditorResourceUtil.findFileBySuffix(path, ".lic");
                        transitionItem.transitionFile = transitionFile;
                        transitionItem.transitionFileLic = licFile;
                        installTransition(transitionItem);
                        if (transitionItem.isSelected) {
                            applyTransitionToClip(transitionItem);
                        }
                        applyAllView.setEnabled(true);
                    }

                    @Override
                    public void onError() {
                        transitionItem.resState = -1;
                        selectAdapter.refreshItem(transitionItem);
                        ToastHelper.showShort(getContext(), getString(Str.upper_l_transition_download_fail));
                        applyAllView.setEnabled(true);
                    }

                    @Override
                    public void onProgress(int percent) {
                        // do nothing.
                    }
                });
                break;
            case 0:
                // A ready item other than the empty entry, matched by name, is installed on first
                // use while its uuid is still empty. If installation fails, uuid stays empty and
                // that value is applied as is.
                if (!getContext().getString(Str.upper_l_empty).equals(transitionItem.name) && TextUtils.isEmpty(transitionItem.uuid)) {
                    installTransition(transitionItem);
                }
                applyTransitionToClip(transitionItem);
                applyAllView.setEnabled(true);
                break;
        }
    }

    private void applyTransitionToClip(final TransitionSelectItem transitionItem) {
        // selectedIndex names both the view item and the track clip, so both must describe the
        // same junction.
        final RvObClipView.ViewTransitionItem item = clipView.getTransitionItem(selectedIndex);
        if (item == null) {
            return;
        }
        // The track is changed first; if it refuses, the view item keeps its old transition, so UI
        // and track stay in step.
        if (!EditUtil.setTransitionAt(playbackPositioner.getNvsVideoTrack(), selectedIndex, transitionItem.uuid)) {
            return;
        }
        // setSceneFxToTimeline放在setTransitionAt后面
        EditUtil.setSceneFxToTimeline(getContext(), playbackPositioner.getNvsVideoTrack(), editVideoInfo.getSceneFxInfoList(), item.preBClipId);

        item.transitionUUID = transitionItem.uuid;
        item.imgUrl = transitionItem.coverUrl;
        item.selectId = transitionItem.id;
        clipView.refresh();

        // Seeks a fixed 1500000 track units before the selected clip's out point, clamped at 0: an
        // out point of 4000000 seeks to 2500000, and one of 1000000 seeks to 0.
        if (playbackPositioner != null && playbackPositioner.getNvsVideoTrack().getClipByIndex(selectedIndex) != null) {
            long seekTime = Math.max(0, playbackPositioner.getNvsVideoTrack().getClipByIndex(selectedIndex).getOutPoint() - 1500000);
            clipView.onSeekStart(seekTime);

            seekTo(seekTime);

            startPlayback();
        }

        // Re-posting restarts the pause countdown, so a quick second pick gets its full 3 seconds.
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, 3000);
    }

    private void applyToAll() {
        // Copies the selected junction's UUID, cover and select id to every junction. If the track
        // update over all clips fails, nothing in the view changes.
        RvObClipView.ViewTransitionItem transitionSelectItem = clipView.getTransitionItem(selectedIndex);
        if (transitionSelectItem == null) {
            BLog.e(TAG, "apply all transition failed , transitionSelectItem is null.");
            return;
        }

        List<RvObClipView.ViewTransitionItem> transitionItems = clipView.getViewTransitionInfoList();
        if (transitionItems == null) {
            return;
        }

        if (!EditUtil.setTransitionToAllClips(getEditVideoTrack().getTrack(), transitionSelectItem.transitionUUID)) {
            return;
        }
        // setSceneFxToTimeline放在setTransitionAt后面
        EditUtil.setSceneFxToTimeline(getContext(),
                getEditVideoTrack().getTrack(), editVideoInfo.getSceneFxInfoList(), null);

        for (RvObClipView.ViewTransitionItem item : transitionItems) {
            item.transitionUUID = transitionSelectItem.transitionUUID;
            item.imgUrl = transitionSelectItem.imgUrl;
            item.selectId = transitionSelectItem.selectId;
        }
        clipView.refresh();

        NvsVideoClip newVideoClip = playbackPositioner.getNvsVideoTrack().getClipByIndex(selectedIndex); // 获取选中转场的clip
        // Same seek rule as applyTransitionToClip, except that a missing clip gives out point 0
        // and so a seek to 0.
        long currentTime = newVideoClip == null ? 0 : newVideoClip.getOutPoint();
        long seekTime = Math.max(0, currentTime - 1500000);
        clipView.onSeekStart(seekTime);

        seekTo(seekTime);

        startPlayback();

        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, 3000);
    }

    private void loadTransitionList() {
        // The empty entry (id -1) is added first and preselected; server entries are appended only
        // when the fetch succeeds. The callback counts as cancelled once the fragment is no longer
        // attached.
        selectItems.clear();

        TransitionSelectItem empty = new TransitionSelectItem();
        empty.id = -1;
        empty.name = getContext().getString(Str.upper_l_empty);
        empty.isSelected = true;
        selectItems.add(empty);

        transitionManager.fetchTransitionData(new OkRetroGeneralCallback<GeneralResponse<TransitionData>>() {
            @Override
            public boolean isCancel() {
                return !attached;
            }

            @Override
            public void onError(Throwable t) {
                BLog.e(TAG, "TransitionData http error");
            }

            @Override
            public void onSuccess(GeneralResponse<TransitionData> response) {
                if (response == null || response.data == null || response.data.trans == null) {
                    return;
                }
                //noinspection unchecked
                Collections.sort(response.data.trans, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        TransitionData.TransitionBean t1 = (TransitionData.TransitionBean) o1;
                        TransitionData.TransitionBean t2 = (TransitionData.TransitionBean) o2;
                        return t1.rank - t2.rank;
                    }
                });

                for (TransitionData.TransitionBean item : response.data.trans) {
                    TransitionSelectItem selectItem = new TransitionSelectItem();
                    selectItem.id = item.id;
                    selectItem.name = item.name;
                    selectItem.rank = item.rank;
                    selectItem.coverUrl = item.cover;
                    selectItem.downloadUrl = item.downloadUrl;
                    // Every server item starts in state -1 with an empty uuid, so the first pick
                    // downloads it unless the cache check below finds its files.
                    selectItem.resState = -1;
                    selectItem.uuid = "";
                    selectItems.add(selectItem);
                }
                // 更新download状态
                Task.callInBackground(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        Map<String, TransitionSelectItem> cachedItems = EditorResourceUtil.getTransitionItems();
                        for (TransitionSelectItem item : selectItems) {
                            String fileName = EditorResourceUtil.removeExtension(EditorResourceUtil.stripDirectoryPrefix(item.downloadUrl));
                            if (cachedItems != null && cachedItems.containsKey(fileName)) {
                                TransitionSelectItem downloadedItem = cachedItems.get(fileName);
                                item.transitionFile = downloadedItem.transitionFile;
                                item.transitionFileLic = downloadedItem.transitionFileLic;
                                item.resState = 0;
                            }
                        }
                        return 1;
                    }
                }).continueWith(new Continuation<Object, Object>() {
                    // Runs on the UI thread and only while attached, since it touches views.
                    @Override
                    public Object then(Task<Object> task) throws Exception {
                        // ui更新
                        if (attached) {
                            // highlight select
                            List<RvObClipView.ViewTransitionItem> transitionItems = clipView.getViewTransitionInfoList();
                            int id = 0;

                            // When several junctions are selected, the last one's selectId wins.
                            // With none selected, id stays 0, so unless a server item has id 0
                            // every entry ends up deselected and the list scrolls to the start.
                            for (int i = 0; i < transitionItems.size(); i++) {
                                RvObClipView.ViewTransitionItem item = transitionItems.get(i);
                                if (item.isSelected) {
                                    id = item.selectId;
                                }
                            }

                            int indexToScroll = 0;
                            for (int k = 0; k < selectItems.size(); k++) {
                                TransitionSelectItem item = selectItems.get(k);
                                if (item.id == id) {
                                    item.isSelected = true;
                                    indexToScroll = k;
                                } else {
                                    item.isSelected = false;
                                }
                            }

                            // A full refresh is needed because the background task changed states
                            // across many items.
                            selectAdapter.notifyDataSetChanged();
                            selectList.scrollToPosition(indexToScroll);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        });
    }

    private void selectClip(int index) {
        // An out-of-range index is ignored, which also covers the posted preselection when the
        // frame and junction counts differ.
        if (index < 0 || index >= clipView.getViewTransitionInfoList().size()) {
            return;
        }
        List<RvObClipView.ViewTransitionItem> transitionItems = clipView.getViewTransitionInfoList();
        for (int i = 0; i < transitionItems.size(); i++) {
            RvObClipView.ViewTransitionItem item = transitionItems.get(i);
            if (i == index) {
                item.isSelected = true;
            } else {
                item.isSelected = false;
            }
        }
        selectedIndex = index;

        RvObClipView.ViewTransitionItem clip = clipView.getViewTransitionInfoList().get(index);
        clip.isSelected = true;
        // The select entry whose id equals this junction's selectId is highlighted and scrolled
        // to. Example: selectId 12 with ids [-1, 5, 12] highlights and scrolls to position 2.
        int selectId = clip.selectId;
        int indexToScroll = 0;

        for (int i = 0; i < selectItems.size(); i++) {
            TransitionSelectItem item = selectItems.get(i);
            if (item.id == selectId) {
                item.isSelected = true;
                indexToScroll = i;
            } else {
                item.isSelected = false;
            }
        }

        clipView.refresh();
        selectAdapter.notifyDataSetChanged();
        selectList.scrollToPosition(indexToScroll);
    }

    @Override
    public void onPlaybackStop() {
        if (clipView != null) {
            clipView.setVideoMode(2);
        }
        handler.removeCallbacks(hideTask);
    }

    @Override
    public void onSeek(long currentTime) {
        if (clipView != null) {
            clipView.setPlayingTime(currentTime);
        }
    }

    @Override
    public void onProgress(long timeStamp) {
        super.onProgress(timeStamp);
        if (clipView != null) {
            clipView.onSeekStart(timeStamp);
        }
    }

    @Override
    public void onRange(long start, long end) {
        playbackPositioner.seekTo(start);
    }

    private void installTransition(TransitionSelectItem transitionItem) {
        // Installs only when both the package and the licence file are known, and the SDK fills
        // uuid with the package's UUID. Results 0 and 2 are accepted; any other result is logged
        // and leaves the item's uuid unchanged.
        if (!TextUtils.isEmpty(transitionItem.transitionFile) && !TextUtils.isEmpty(transitionItem.transitionFileLic)) {
            StringBuilder uuid = new StringBuilder();
            //安装文件
            int installResult = NvsStreamingContext.getInstance().getAssetPackageManager()
                    .installAssetPackage(transitionItem.transitionFile, transitionItem.transitionFileLic, 1, true, uuid);
            if (installResult != 0 && installResult != 2) {
                BLog.e(TAG, "downloadSuccess: Failed to install videotransition");
                return;
            }
            transitionItem.uuid = uuid.toString();
        }
    }

    @Nullable
    private TransitionSelectItem findItemByUuid(@Nullable String uuid) {
        if (TextUtils.isEmpty(uuid) || EditUtils.isListEmpty(selectItems)) {
            return null;
        }
        for (TransitionSelectItem item : selectItems) {
            if (!TextUtils.isEmpty(item.uuid) && item.uuid.equals(uuid)) {
                return item;
            }
        }
        return null;
    }
}
