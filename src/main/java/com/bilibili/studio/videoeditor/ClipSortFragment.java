/*
 * Shows the clips of the current edit in a horizontal list and lets the user drag them into a new
 * order, then writes that order back into the edit data. On attach it gets the activity's
 * streaming controller, the current EditVideoInfo, and the clip object from getEditVideoClipClone,
 * which the list is filled from. The done button rebuilds the full clip list, hands it to
 * ClipEditFragment to apply, and copies the video track's filter and visual effect clips back into
 * the edit info. Cancel and done both remove this fragment from the ClipEditFragment's child
 * fragment manager. When captions, recordings, stickers or changed speeds exist, a warning dialog
 * is shown first.
 */
package com.bilibili.studio.videoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.EditUtils;
import app.player.ClipAdapter;
import app.player.ItemTouchHelper;
import app.player.EditDataManager;
import app.player.CommonReportParams;
import app.player.FrameImageLoader;
import app.player.ThemeTouchCallback;

import com.bilibili.base.PreferenceStore;
import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoClip;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.nvsstreaming.NvsStreamingController;

import java.util.ArrayList;
import java.util.List;

public class ClipSortFragment extends Fragment {
    /**
     * Created in setupRecyclerView during onViewCreated, so it is null before the view exists;
     * getSortedClips reads it.
     */
    ClipAdapter adapter;

    RecyclerView recyclerView;

    /* package */ boolean viewActive;
    private VideoEditActivity editorActivity;

    private EditVideoClip editVideoClip;
    private EditVideoInfo editVideoInfo;
    private NvsStreamingController nvsStreamingHelper;
    private Context appContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity.getApplicationContext();
        // The host must be a VideoEditActivity; attaching to any other activity makes this cast
        // throw ClassCastException.
        editorActivity = (VideoEditActivity) activity;
        nvsStreamingHelper = editorActivity.getTimelineHelper();
        editVideoInfo = EditDataManager.getInstance().getCurrentEditInfo();
        // The clip object that the done button writes the new order into and passes on to
        // ClipEditFragment.
        editVideoClip = editVideoInfo.getEditVideoClipClone();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(EditorResources.layout.bili_app_fragment_editor_video_drag, container, false);
        recyclerView = view.findViewById(EditorResources.id.rv);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewActive = true;
        // Must run before the adapter is used below, because it is what creates the adapter.
        setupRecyclerView(recyclerView);
        View viewById = view.findViewById(EditorResources.id.imv_bottom_cancel);
        View viewById1 = view.findViewById(EditorResources.id.imv_bottom_done);
        TextView tvTitle = view.findViewById(EditorResources.id.tv_bottom_title);
        tvTitle.setText(EditorResources.string.upper_editor_sort);
        // Cancel only reports and closes; editVideoClip keeps its order.
        viewById.setOnClickListener(v -> {
            CommonReportParams.reportClipSortBehave(0, -1);
            CommonReportParams.reportClipSortBehaviorCancel();
            closeFragment();
        });
        viewById1.setOnClickListener(v -> {
            List<BClip> sortedClips = getSortedClips();
            boolean changed = false;
            // Compares ids position by position and stops at the first difference, e.g. original
            // A,B,C against sorted A,C,B sets changed at index 1.
            for (int i = 0; i < editVideoClip.getBClipList().size(); i++) {
                if (!editVideoClip.getBClipList().get(i).id.equals(sortedClips.get(i).id)) {
                    changed = true;
                    break;
                }
            }
            // The sorted list is stored even when nothing moved; changed only affects the reports.
            editVideoClip.setBClipList(sortedClips);
            CommonReportParams.reportClipSortBehave(1, changed ? 1 : 0);
            CommonReportParams.reportClipSortBehaviorConfirm(changed ? 1 : 0);
            ClipEditFragment clipEditFragment = editorActivity.getClipEditFragment();
            clipEditFragment.setEditVideoClip(editVideoClip);
            clipEditFragment.applyEffects();
            // After applyEffects, the filter and visual effect clips are read back from the
            // streaming video track so editVideoInfo matches the timeline.
            editVideoInfo.getEditFxFilterInfo().setFilterClips(nvsStreamingHelper.getVideoTrack().getFilterClips());
            editVideoInfo.getEditVisualEffectsInfo().clips = nvsStreamingHelper.getVideoTrack().getVisualEffectClips();
            closeFragment();
        });

        adapter.setImageLoader(new FrameImageLoader(appContext));
        // The list shows only clips without a theme role; getSortedClips adds the theme opening
        // and ending clips back.
        adapter.setClips(editVideoClip.getBClipListExcludeRoleTheme());

        showReorderRiskDialog(editVideoInfo);
    }

    /**
     * Warns that reordering may affect captions, recordings, stickers or speed changes; it does
     * nothing if editVideoInfo is null or none of these exist.
     */
    private void showReorderRiskDialog(EditVideoInfo editVideoInfo) {
        if (editVideoInfo != null) {
            boolean hasExistCaption = !EditUtils.isListEmpty(editVideoInfo.getCaptionInfoList());
            boolean hasExistRecord = !EditUtils.isListEmpty(editVideoInfo.getRecordInfoList());
            boolean hasExistSpeedEffect = false;
            boolean hasExistSticker = !EditUtils.isListEmpty(editVideoInfo.getEditFxStickerClipList());
            List<BClip> bClipList = editVideoInfo.getBClipList();
            if (bClipList != null && bClipList.size() > 0) {
                for (BClip clip : bClipList) {
                    // Any clip whose playRate is not exactly 1.0 counts as a speed effect, and one
                    // is enough.
                    if (clip.playRate != 1.0f) {
                        hasExistSpeedEffect = true;
                        break;
                    }
                }
            }

            if (hasExistCaption || hasExistRecord || hasExistSpeedEffect || hasExistSticker) {
                PreferenceStore preferenceStore = new PreferenceStore(getActivity().getApplicationContext());
                // Defaults to true, so the warning shows until the user presses the negative
                // button.
                boolean showRiskDialog = preferenceStore.getBoolean("show_dialog", true);
                if (showRiskDialog) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(EditorResources.string.edit_reorder_risk_dialog_message)).setCancelable(true);
                    builder.setNegativeButton(getString(EditorResources.string.edit_risk_dialog_negative_btn_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            PreferenceStore preferenceStore = new PreferenceStore(getActivity().getApplicationContext());
                            // Stores false under "show_dialog", so later openings of this screen
                            // skip the warning.
                            preferenceStore.edit().putBoolean("show_dialog", false).apply();
                        }
                    });
                    builder.setPositiveButton(getString(EditorResources.string.edit_risk_dialog_positive_btn_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                }
            }

        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass call, so the flag is false while the view is being torn
        // down.
        viewActive = false;
        super.onDestroyView();
    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(appContext, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ClipAdapter();
        recyclerView.setAdapter(adapter);
        // ThemeTouchCallback drives the drag moves through ItemTouchHelper on this list.
        ThemeTouchCallback callback = new ThemeTouchCallback(recyclerView);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Returns null when the adapter has no item list. Otherwise it returns the adapter's order
     * with theme clips restored: for an edit list T1(role 1), A, B, T2(role 2) and an adapter
     * order B, A, the result is T1, B, A, T2.
     */
    public List<BClip> getSortedClips() {
        List<BClip> list = null;
        if (adapter.getClipItems() != null) {
            list = new ArrayList<>();
            for (ClipAdapter.ClipItem item : adapter.getClipItems()) {
                list.add(item.clip);
            }
            // Theme opening and ending clips are not sortable; put them back at both ends
            List<BClip> bClipList = editVideoInfo.getBClipList();
            if (!EditUtils.isListEmpty(bClipList)) {
                BClip firstBClip = EditUtils.getFirst(bClipList);
                // Only the first clip can be the role 1 opening and only the last can be the role
                // 2 ending; theme clips elsewhere are not added.
                if (firstBClip != null && firstBClip.getRoleInTheme() == 1) {
                    list.add(0, firstBClip);
                }
                BClip lastBClip = EditUtils.getLast(bClipList);
                if (lastBClip != null && lastBClip.getRoleInTheme() == 2) {
                    list.add(lastBClip);
                }
            }
        }
        return list;
    }

    /**
     * Does nothing if the activity has no ClipEditFragment; commitAllowingStateLoss lets the
     * removal go through even after the state has been saved.
     */
    private void closeFragment() {
        ClipEditFragment clipEditFragment = editorActivity.getClipEditFragment();
        if (clipEditFragment != null) {
            Fragment sortFragment = this;
            clipEditFragment.getChildFragmentManager().beginTransaction().remove(sortFragment).commitAllowingStateLoss();
        }
    }


}
