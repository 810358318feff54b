/*
 * Lists the saved drafts in a vertical RecyclerView. onCreate reads the "jump_from" argument,
 * builds items from DraftStore, creates the adapter and passes the items' cover paths to
 * EditVideoDraftHelper.removeUnusedDraftFiles. onViewCreated reads the theme, sets the background,
 * attaches a layout manager and the adapter, then calls refreshDrafts. refreshDrafts rebuilds the
 * items from the store each time and either fills the adapter or clears it and shows the empty
 * status.
 */
package com.bilibili.upper.draft;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import app.player.EditVideoDraftHelper;
import app.player.ResourceIds9;

import com.bilibili.lib.ui.LoadingRecyclerFragment;

import java.util.ArrayList;
import java.util.List;

public class DraftListFragment extends LoadingRecyclerFragment {

    private DraftAdapter adapter;
    private int themeStyle;

    private int jumpFrom;

    /**
     * The value goes into the arguments Bundle rather than a field, so it is still there when the
     * system recreates the fragment; "theme_style" is not set here.
     */
    public static DraftListFragment newInstance(int jumpFrom) {
        Bundle args = new Bundle();
        args.putInt("jump_from", jumpFrom);
        DraftListFragment fragment = new DraftListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If the Bundle has no "jump_from" key, getInt yields 0.
            jumpFrom = getArguments().getInt("jump_from");
        }

        // The adapter exists before any view does, so refreshDrafts normally finds it already
        // built; this same list also drives the file cleanup below.
        List<DraftItemBean> drafts = DraftUtils.buildDraftItems(getDraftList());
        adapter = new DraftAdapter(this, drafts);
        preloadCovers(drafts);
    }

    @Override
    public void onViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(recyclerView, savedInstanceState);
        // The theme is known only here, after onCreate has built the adapter, so setTheme below is
        // what applies it to that adapter.
        themeStyle = getThemeStyle();
        applyBackground(recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter.setTheme(themeStyle);
        recyclerView.setAdapter(adapter);
        // Reads the store a second time and swaps in fresh items, which also sets the empty or
        // loaded status for the first layout.
        refreshDrafts();
    }

    private int getThemeStyle() {
        Bundle args = getArguments();
        // Returns -1 only when there are no arguments; a fragment from newInstance has arguments
        // without "theme_style", so getInt gives 0.
        return args != null ? args.getInt("theme_style") : -1;
    }

    private void applyBackground(RecyclerView recyclerView) {
        // Only style 1 changes the background; -1, 0 and every other value keep the default.
        if (1 == themeStyle) {
            recyclerView.setBackgroundColor(-15987700);
        }
    }

    private List<DraftBean> getDraftList() {
        // Returns null while detached from a context, and buildDraftItems then receives null.
        return getContext() == null ? null : DraftStore.getInstance(getApplicationContext()).getAllDrafts();
    }

    /**
     * Can be called from outside; when it runs before onCreate has built the adapter, it builds
     * one here.
     */
    public void refreshDrafts() {
        if (adapter == null) {
            adapter = new DraftAdapter(this, DraftUtils.buildDraftItems(getDraftList()));
            adapter.setTheme(themeStyle);
        }
        List<DraftItemBean> drafts = DraftUtils.buildDraftItems(getDraftList());
        // An empty store clears adapter.drafts to null instead of an empty list before showing the
        // placeholder; the other branch hides that placeholder again.
        if (drafts == null || drafts.size() == 0) {
            adapter.drafts = null;
            adapter.notifyDataSetChanged();
            showStatus(ResourceIds9.Strings.upper_draft_nodata, ResourceIds9.Drawables.ic_holder_empty);
        } else {
            hideError();
            adapter.drafts = drafts;
            adapter.notifyDataSetChanged();
        }
    }

    public int getJumpFrom() {
        return jumpFrom;
    }

    /**
     * Collects one cover path per item, duplicates and nulls included, and gives the list to
     * removeUnusedDraftFiles; a null draft list passes null instead.
     */
    private void preloadCovers(@Nullable final List<DraftItemBean> drafts) {
        if (drafts != null) {
            List<String> draftCoverPaths = new ArrayList<>();
            for (DraftItemBean bean : drafts) {
                draftCoverPaths.add(bean.draftCoverPath);
            }

            EditVideoDraftHelper.removeUnusedDraftFiles(getApplicationContext(), draftCoverPaths);
        } else {
            EditVideoDraftHelper.removeUnusedDraftFiles(getApplicationContext(), null);
        }
    }
}
