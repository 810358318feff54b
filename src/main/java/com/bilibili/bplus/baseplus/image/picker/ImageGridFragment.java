/*
 * Shows the given images in a three-column grid with 1dp gaps, reusing the folder list layout.
 * setImages must be called before the view is created, because the adapter takes the list in
 * onCreateView. reloadImages works only after that, since the adapter is created there. The grid
 * listener is kept in a field and passed to any existing adapter.
 */
package com.bilibili.bplus.baseplus.image.picker;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.DimensionUtils2;

import com.bilibili.bplus.baseplus.AppResources;
import com.bilibili.bplus.baseplus.image.picker.model.LocalImage;

import java.util.List;

public class ImageGridFragment extends Fragment {

    ImageGridAdapter adapter;
    private List<LocalImage> images;
    private ImageGridAdapter.GridItemListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(AppResources.ResLayout.fragment_image_folder, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(AppResources.ResId.recycler_view);

        adapter = new ImageGridAdapter((ImagePickerActivity) getActivity(), images);
        adapter.setListener(listener);
        // The span count of 3 must match the modulo in GridSpacingDecoration.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        recyclerView.setAdapter(adapter);
        return view;
    }

    public void reloadImages() {
        adapter.notifyDataSetChanged();
    }

    public void setImages(List<LocalImage> images2) {
        this.images = images2;
    }

    public void setGridListener(ImageGridAdapter.GridItemListener listener) {
        this.listener = listener;
        if (adapter != null) {
            adapter.setListener(listener);
        }
    }

    /**
     * Gives each cell 1dp on top and bottom and 1dp on its inner sides, with no gap on the outer
     * edge of the first and third columns. For example, position 5 is in column 2, so its offsets
     * are left 1dp, top 1dp, right 0 and bottom 1dp.
     */
    class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {

            int position = parent.getChildAdapterPosition(view);

            int spacing = DimensionUtils2.dpToPx(getContext(), 1f);

            // A view with no adapter position yields -1 here, which falls to the middle-column
            // branch.
            int column = position % 3;
            if (column == 0) {
                outRect.set(0, spacing, spacing, spacing);
            } else if (column == 2) {
                outRect.set(spacing, spacing, 0, spacing);
            } else {
                outRect.set(spacing, spacing, spacing, spacing);
            }
        }
    }

}
