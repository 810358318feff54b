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

import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.upper.contribute.picker.bean.ImageItem;
import com.bilibili.upper.contribute.picker.event.EventDirChoose;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.player.EventBus4;
import app.player.FilePickerAdapter;
import app.player.R;
import com.bilibili.studio.videoeditor.picker.bean.StorageBean;
import app.player.StorageUtils;

/**
 * 本地文件夹选择: the upload picker's panel over its tabs that browses the device's folders for
 * videos (FilePickerAdapter), from the mounted volumes down; a video picked here joins the
 * picker's picks. Its header closes the panel (EventDirChoose 0), its up button goes a folder up.
 */
public class DirPickerFragment extends BaseFragment {

    private FilePickerAdapter adapter;
    private View upButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bili_app_fragment_upper_pick_dir, container, false);
        view.findViewById(R.id.father).setOnClickListener(v -> EventBus4.getInstance().post(new EventDirChoose(0)));
        upButton = view.findViewById(R.id.dir_up);
        upButton.setOnClickListener(v -> adapter.goBack());
        RecyclerView recyclerView = view.findViewById(R.id.rv);
        List<ImageItem> picks = getActivity() instanceof VideoPickerActivity
                ? ((VideoPickerActivity) getActivity()).getSelectedItems() : new ArrayList<>();
        adapter = new FilePickerAdapter(recyclerView, picks);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<StorageBean> volumes = StorageUtils.getStorageVolumes(getContext());
        if (volumes == null) {
            return;
        }
        List<FilePickerAdapter.FileItem> roots = new ArrayList<>();
        for (StorageBean volume : volumes) {
            if (Environment.MEDIA_MOUNTED.equals(volume.mounted)) {
                FilePickerAdapter.FileItem root = new FilePickerAdapter.FileItem();
                root.isInternal = !volume.removable;
                root.file = new File(volume.path);
                roots.add(root);
            }
        }
        adapter.showRoot(roots);
        adapter.setOnDepthChangeListener(depth -> upButton.setVisibility(depth == 0 ? View.GONE : View.VISIBLE));
    }

    /** The picks changed in the tabs: the files shown here show theirs again. */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.refreshSelection();
        }
    }
}
