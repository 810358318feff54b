/*
 * Shows a directory browser over the device's mounted storage volumes and reports the folder or
 * file the user picks. onCreateView inflates the layout, reads the starting selection from the
 * "select_photo_path" argument and builds the FileBrowserAdapter. onViewCreated then fills that
 * adapter with one root entry per mounted volume, so the adapter must already exist when
 * onViewCreated runs. The adapter's depth drives the up button, and picks flow back out through
 * OnPathChangeListener.
 */
package com.bilibili.upper.contribute.picker.ui;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.EventBus4;
import app.player.FileBrowserAdapter;
import app.R;
import app.player.StorageUtils;

import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.studio.videoeditor.picker.bean.StorageBean;
import com.bilibili.upper.contribute.picker.event.EventDirChoose;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DirectoryFragment extends BaseFragment {
    private String selectedPhotoPath;
    FileBrowserAdapter dirAdapter;
    View upButton;
    /**
     * Optional; when it is null, picks are only kept in selectedPhotoPath.
     */
    private OnPathChangeListener listener;

    public interface OnPathChangeListener {
        void onPathChanged(String path);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bili_app_fragment_upper_pick_dir, null);
        // Tapping this view posts EventDirChoose with type 0, which VideoPickerTabFragment handles
        // by hiding its local-directory fragment if it exists.
        v.findViewById(R.id.father).setOnClickListener((_v) -> {
            EventBus4.getInstance().post(new EventDirChoose(0));
        });
        upButton = v.findViewById(R.id.dir_up);
        upButton.setOnClickListener((_v) -> {
            dirAdapter.navigateUp();
        });
        // The argument is read before setupList so that the new adapter starts with the saved
        // selection.
        loadSelectedPath();
        RecyclerView recyclerView = v.findViewById(R.id.rv);
        setupList(recyclerView);
        return v;
    }

    private void loadSelectedPath() {
        if (getArguments() != null) {
            selectedPhotoPath = getArguments().getString("select_photo_path");
        }
    }

    @Override
    protected void setUserVisibleCompat(boolean isUserVisible) {
        super.setUserVisibleCompat(isUserVisible);
        // Each time the fragment becomes visible the argument is read again and pushed to the
        // adapter, so when arguments exist a path picked earlier is replaced by the argument
        // value.
        if (isUserVisible) {
            loadSelectedPath();
            if (dirAdapter != null) {
                dirAdapter.setSelectedPath(selectedPhotoPath);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<StorageBean> volumes = StorageUtils.getStorageVolumes(getContext());
        if (volumes != null) {
            List<FileBrowserAdapter.FileEntry> rootEntries = new ArrayList<>();
            StorageBean storageBean;
            for (int i = 0, z = volumes.size(); i < z; i++) {
                storageBean = volumes.get(i);
                // Only volumes reporting MEDIA_MOUNTED become roots, and a volume that is not
                // removable is flagged as internal storage.
                if (storageBean.mounted.equals(Environment.MEDIA_MOUNTED)) {
                    FileBrowserAdapter.FileEntry fe = new FileBrowserAdapter.FileEntry();
                    fe.isInternalStorage = !storageBean.removable;
                    fe.file = new File(storageBean.path);
                    rootEntries.add(fe);
                }
            }
            dirAdapter.setRootEntries(rootEntries);
            dirAdapter.setDirectoryChangeListener((depth) -> {
                // Depth 0 is the root level, where there is nothing to go up to, so the button is
                // hidden there.
                if (depth == 0) {
                    upButton.setVisibility(View.GONE);
                } else {
                    upButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Returns false without acting when the browser is already at depth 0, and returns true after
     * stepping up one level otherwise.
     */
    public boolean navigateUp() {
        if (dirAdapter.getDepth() == 0) {
            return false;
        } else {
            dirAdapter.navigateUp();
            return true;
        }
    }

    private void setupList(RecyclerView recyclerView) {
        dirAdapter = new FileBrowserAdapter(recyclerView);
        dirAdapter.setSelectedPath(selectedPhotoPath);
        // Each pick is stored first, then forwarded to the listener if one is set.
        dirAdapter.setFileSelectListener((path) -> {
            selectedPhotoPath = path;
            if (listener != null) {
                listener.onPathChanged(selectedPhotoPath);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(dirAdapter);
    }

    public void setListener(OnPathChangeListener listener) {
        this.listener = listener;
    }
}
