/*
 * Shows device images in a three-column grid and remembers the one the user taps. The grid and
 * adapter are built in onCreateView, but images are only loaded the first time the fragment
 * becomes visible. The ImageFolderLoader callback fills the adapter with the first folder's images
 * and hides the loading text. getSelectedPath and setSelectedPath let the host read and change the
 * selection.
 */
package com.bilibili.upper.contribute.picker.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ImageFolderLoader;
import app.R;
import app.player.SelectedImageAdapter;
import app.player.UploadReporter;

import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.upper.contribute.picker.bean.ImageFolder;
import com.bilibili.upper.contribute.picker.bean.ImageItem;
import com.bilibili.upper.contribute.picker.util.MediaFileUtils;
import com.bilibili.upper.contribute.picker.util.NpaGridLayoutManager;
import com.bilibili.upper.contribute.picker.widget.GridSpacingItemDecoration;

import java.util.ArrayList;

public class ImagePickerFragment extends BaseFragment {
    String selectedPath;
    SelectedImageAdapter imageAdapter;
    TextView loadingText;
    /**
     * Set only inside the loader callback, so the load is requested again on each visibility
     * change until a result has arrived.
     */
    boolean loaded = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bili_app_fragment_upper_pick_img, null);
        RecyclerView recyclerView = v.findViewById(R.id.rv);
        setupRecycler(recyclerView);

        loadingText = v.findViewById(R.id.tv_load);
        return v;
    }

    @Override
    protected void setUserVisibleCompat(boolean isUserVisible) {
        super.setUserVisibleCompat(isUserVisible);
        if (isUserVisible && !loaded) {
            imageAdapter.setOnItemClickListener((view, path, canShowPreview) -> {
                selectedPath = path;
                UploadReporter.reportCoverPhotoClick();
            });
            new ImageFolderLoader(this, null, list -> {
                loaded = true;
                loadingText.setVisibility(View.GONE);
                // Only the first folder of the result is shown; a null or empty result clears the
                // grid by passing a null list.
                if (list != null && list.size() != 0) {
                    ImageFolder imageFolder = list.get(0);
                    imageAdapter.setItems(imageFolder.images);
                } else {
                    imageAdapter.setItems((ArrayList<ImageItem>) null);
                }
                // Loader 11 is destroyed once its result has been applied to the grid.
                getLoaderManager().destroyLoader(11);
            });
        }
    }

    private void setupRecycler(RecyclerView recyclerView) {
        configureItemAnimator(recyclerView);
        recyclerView.setLayoutManager(new NpaGridLayoutManager(recyclerView.getContext(), 3));
        // Three columns, matching the layout manager, with 2 dp spacing converted to pixels.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, MediaFileUtils.dipToPx(2), false));
        imageAdapter = new SelectedImageAdapter(getActivity(), null);
        recyclerView.setAdapter(imageAdapter);
    }

    /**
     * Zero durations and disabled change animations make the notifyDataSetChanged call in
     * setSelectedPath redraw the grid at once without animating items.
     */
    public void configureItemAnimator(RecyclerView recyclerView) {
        recyclerView.getItemAnimator().setAddDuration(0L);
        recyclerView.getItemAnimator().setChangeDuration(0L);
        recyclerView.getItemAnimator().setMoveDuration(0L);
        recyclerView.getItemAnimator().setRemoveDuration(0L);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    public String getSelectedPath() {
        return selectedPath;
    }

    // set selected image path
    public void setSelectedPath(String selectedPath) {
        // The path is stored even before the adapter exists. Once items are present, exactly those
        // whose path equals it are marked, so null or an unknown path clears every mark.
        this.selectedPath = selectedPath;
        if (imageAdapter != null) {
            for (SelectedImageAdapter.SelectableImage item : imageAdapter.getItems()) {
                item.selected = item.imageItem.path.equals(selectedPath);
            }
            imageAdapter.notifyDataSetChanged();
        }
    }
}
