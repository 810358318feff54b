/*
 * Hosts a vertical list of the picker's image folders, built from the folders the host activity
 * holds when the view is created; that activity must be an ImagePickerActivity. A folder listener
 * may be set before or after the view exists: it is kept in a field and handed to the adapter
 * whenever one is present.
 */
package com.bilibili.bplus.baseplus.image.picker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.baseplus.AppResources;

public class FolderFragment extends Fragment {

    private RecyclerView recyclerView;
    FolderAdapter folderAdapter;
    private FolderAdapter.FolderSelectListener folderListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.ResLayout.fragment_image_folder, container, false);
        recyclerView = (RecyclerView) view.findViewById(AppResources.ResId.recycler_view);

        folderAdapter = new FolderAdapter(getActivity(), ((ImagePickerActivity) getActivity()).getFolders());
        folderAdapter.setFolderSelectListener(folderListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(folderAdapter);

        return view;
    }

    /**
     * The listener is stored even when there is no adapter yet, so onCreateView can attach it when
     * it builds one.
     */
    public void setFolderSelectListener(FolderAdapter.FolderSelectListener listener) {
        this.folderListener = listener;
        if (folderAdapter != null) {
            folderAdapter.setFolderSelectListener(listener);
        }
    }
}
