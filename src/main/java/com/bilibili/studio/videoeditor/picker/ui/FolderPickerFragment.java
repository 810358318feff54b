/*
 * Lists mounted storage volumes as the roots of a folder browser for audio files and lets the user
 * walk down through it and back up. The adapter is built in onCreateView, before onViewCreated
 * fills its roots and installs a depth listener, so that order must hold. Each depth change clears
 * the selection, releases the shared AudioPlayer and hides the up button only at depth 0. Taps on
 * the up button and back presses forwarded by the activity both call navigateUp; at the root
 * handleBackPress returns false so the activity can close.
 */
package com.bilibili.studio.videoeditor.picker.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.AudioFileAdapter;
import app.player.AudioPlayer;
import app.player.StorageUtils;

import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.picker.bean.StorageBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderPickerFragment extends BaseFragment {
    AudioFileAdapter dirAdapter;
    View dirUpView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(EditorResources.LayoutRes2.bili_app_fragment_upper_pick_dir, null);
        dirUpView = view.findViewById(EditorResources.IdRes2.dir_up);
        dirUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dirAdapter.navigateUp();
            }
        });
        RecyclerView dirsContainer = view.findViewById(EditorResources.IdRes2.rv);

        setupRecyclerView(dirsContainer);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //获取储存列表
        List<StorageBean> storages = StorageUtils.getStorageVolumes(getContext());
        // With no volume list the adapter gets no roots and no depth listener, so the up button
        // keeps whatever visibility the layout gives it.
        if (storages==null){
            return;
        }
        List<AudioFileAdapter.FileItem> root = new ArrayList<>();
        //如果获取了list集合，就对集合进行遍历
        for (final StorageBean storage : storages) {
            //就判断存储状态是否是已挂载状态
            if (storage.mounted.equals("mounted")) {
                AudioFileAdapter.FileItem dir = new AudioFileAdapter.FileItem();
                // Non-removable volumes are flagged as internal storage and removable ones as
                // external.
                if (!storage.removable) {
                    dir.internalStorage = true;
                } else {
                    dir.internalStorage = false;
                }
                dir.file = new File(storage.path);
                root.add(dir);
            }
        }
        dirAdapter.setRootItems(root);
        dirAdapter.setDepthListener(depth -> {
            // Clearing and releasing on every level change means a preview never keeps playing
            // after its folder is left.
            dirAdapter.clearSelection();
            AudioPlayer.getInstance().release();
            if (depth == 0) {
                dirUpView.setVisibility(View.GONE);
            } else {
                dirUpView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback is paused and the adapter's play markers are reset, so on return nothing is
        // shown as playing.
        AudioPlayer.getInstance().pause();
        dirAdapter.clearPlayingState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the duration data the adapter holds once its views are gone.
        dirAdapter.releaseDurations();
    }

    public boolean handleBackPress(){
        // Depth 0 means the storage roots are shown, so there is nothing to climb and the caller
        // handles the back press.
        if (dirAdapter.getDepth() == 0) {
            return false;
        } else {
            dirAdapter.navigateUp();
            return true;
        }
    }

    private void setupRecyclerView(RecyclerView rv) {
        dirAdapter = new AudioFileAdapter(rv, getActivity());
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(dirAdapter);
        RecyclerView.ItemAnimator itemAnimator = rv.getItemAnimator();
        // Change animations are turned off so item updates, such as selection or play state
        // changes, redraw in place without a cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // Seek requests from list items go straight to the shared player instance.
        dirAdapter.setSeekListener(time -> AudioPlayer.getInstance().seekTo(time));
    }

}
