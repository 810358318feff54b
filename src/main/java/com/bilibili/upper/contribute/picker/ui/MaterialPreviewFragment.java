/*
 * Previews one picked image or video as a pager page. newInstance packs the ImageItem and a type
 * code into the arguments, and onCreate unpacks them. onCreateView then loads the file either into
 * a pinch-zoom view (type 51) or into the drawee view, and hides the other view. Taps on the
 * drawee view ask the host MaterialPreviewActivity to toggle its visibility.
 */
package com.bilibili.upper.contribute.picker.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.R;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.upper.contribute.picker.bean.ImageItem;
import com.bilibili.upper.contribute.picker.widget.UpperPinchImageView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * 图片或视频素材预览
 */
public class MaterialPreviewFragment extends BaseFragment implements View.OnClickListener {

    private ImageItem item;
    private int mimeType; //资源类型：视频或图片

    private UpperPinchImageView pinchImage;
    private SimpleDraweeView videoView;

    private MaterialPreviewActivity previewActivity;

    public static MaterialPreviewFragment newInstance(ImageItem item, int mimeType) {
        MaterialPreviewFragment fragment = new MaterialPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("imageItem", item);
        bundle.putInt("mimeType", mimeType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = getArguments() != null ? (ImageItem) getArguments().getSerializable("imageItem") : null;
        // Without arguments the item is null and the type falls back to 51, the image case.
        mimeType = getArguments() != null ? getArguments().getInt("mimeType") : 51;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MaterialPreviewActivity; any other activity fails this cast.
        previewActivity = (MaterialPreviewActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bili_app_fragment_material_preview, container, false);
        pinchImage = view.findViewById(R.id.fragment_material_preview_image);
        pinchImage.setEnableClosingDrag(false);
        videoView = view.findViewById(R.id.fragment_material_preview_video);
        videoView.setOnClickListener(this);

        // With no item, nothing is loaded and neither view is hidden.
        if (item != null) {
            // 51 为图片类型
            if (mimeType == 51) {
                ImageLoader.getInstance().loadImage(Uri.fromFile(new File(item.path)).toString(), pinchImage);
                videoView.setVisibility(View.GONE);
            } else {
                // Any type other than 51 comes here: the file URI is handed to the image loader
                // for the drawee view, and the pinch view is hidden.
                ImageLoader.getInstance().loadImage(Uri.fromFile(new File(item.path)).toString(), videoView);
                pinchImage.setVisibility(View.GONE);
            }

        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the drawee view registers this listener, so image pages never toggle the host.
        if (v.getId() == R.id.fragment_material_preview_video) {
            if (getActivity() != null && getActivity() instanceof MaterialPreviewActivity) {
                previewActivity.toggleVisibility();
            }
        }
    }
}
