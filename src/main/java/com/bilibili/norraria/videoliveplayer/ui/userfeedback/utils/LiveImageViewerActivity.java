/*
 * Full-screen pager for feedback images. createIntent packs the image list and an optional start
 * index into the intent. onCreate reads them back and fills a FragmentStatePagerAdapter whose
 * pages each load one image, keeping a "current/total" title in step as pages change. With no
 * images it shows a toast and finishes at once. The back area calls onBackPressed, and its
 * listener is cleared in onDestroy.
 */
package com.bilibili.norraria.videoliveplayer.ui.userfeedback.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.R;
import app.player.ToastHelper;
import app.player.ThemeUtils;

import com.bilibili.norraria.videoliveplayer.net.beans.userfeedback.LiveUserFeedBackImage;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.facebook.drawee.drawable.ScalingUtils;

import java.util.ArrayList;

public class LiveImageViewerActivity extends BaseToolbarActivity {
    /**
     * Kept as a field so onDestroy can clear its listener. It stays null when onCreate ends early.
     */
    private View backLayout;

    public static Intent createIntent(Context context, ArrayList<LiveUserFeedBackImage> images, int start) {
        Intent intent = new Intent(context, LiveImageViewerActivity.class);
        intent.putParcelableArrayListExtra("images", images);
        // start is stored only when it lies between 1 and size minus 1. A value of 0 or an
        // out-of-range value is left out, so onCreate's default of 0 applies.
        if (start > 0 && start < images.size()) {
            intent.putExtra("start", start);
        }
        return intent;
    }

    @Override
    public Resources getResources() {
        // Every resource lookup in this activity goes through ThemeUtils.wrapResources.
        return ThemeUtils.wrapResources(super.getResources(), true);
    }


    // Left empty to skip the base class's default setup.
    @Override
    protected void tintSystemBar() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        ArrayList<LiveUserFeedBackImage> images = null;
        if (bundle != null) {
            images = bundle.getParcelableArrayList("images");
        }

        // A missing bundle, a missing list and an empty list all end the activity here, with no
        // content view set.
        if (images == null || images.isEmpty()) {
            ToastHelper.showShort(this, R.string.images_empty);
            finish();
        } else {
            setContentView(R.layout.bili_live_feedback_imageviewer);

            final TextView title = (TextView) findViewById(R.id.title);
            final ViewPager pager = (ViewPager) findViewById(R.id.pager);
            backLayout = findViewById(R.id.back_layout);

            final ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager());
            adapter.setImages(images);

            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    //noinspection ConstantConditions
                    String string = String.valueOf(position + 1) + "/" + String.valueOf(
                            adapter.getCount());
                    title.setText(string);
                }
            });

            // bundle is non-null here because the images came from it. The default of 0 covers
            // intents where createIntent left start out.
            int start = bundle.getInt("start", 0);
            if (start > 0) {
                // Passing false jumps straight to the page without the scroll animation.
                pager.setCurrentItem(start, false);
            }

            // The title is set here directly because start 0 skips setCurrentItem and so never
            // reaches the listener. For example, start 2 with 5 images shows "3/5".
            title.setText(String.valueOf(start + 1) + "/" + String.valueOf(images.size()));


            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // backLayout is null when onCreate returned early for an empty image list.
        if (backLayout != null) {
            backLayout.setOnClickListener(null);
        }
        super.onDestroy();
    }

    /**
     * One pager page. It gets its image through fragment arguments under the "image" key.
     */
    public static class ImageViewerFragment extends BaseFragment {
        LiveUserFeedBackImage image;


        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Bundle argument = getArguments();
            if (argument != null) {
                // image stays null if no arguments were set, and onViewCreated dereferences it, so
                // pages must be built through newInstance.
                image = ((LiveUserFeedBackImage) argument.getParcelable("image"));
            }
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The view is built in code to fill the page and center-crop its image.
            ScalableImageView view = new ScalableImageView(container.getContext());
            view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The cast holds because onCreateView here returns a ScalableImageView, which is
            // passed to ImageView-typed loadImage.
            ImageLoader.getInstance().loadImage(image.mUrl, (ImageView) view);
        }

        private static ImageViewerFragment newInstance(LiveUserFeedBackImage image) {
            ImageViewerFragment fragment = new ImageViewerFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("image", image);
            fragment.setArguments(bundle);
            // Retained fragments keep the same instance across configuration changes instead of
            // being recreated.
            fragment.setRetainInstance(true);
            return fragment;
        }
    }

    /**
     * Builds a fresh fragment for each position on demand. FragmentStatePagerAdapter saves and
     * destroys pages that leave the kept range.
     */
    static class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<LiveUserFeedBackImage> images;

        ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // setImages must be called before the adapter is attached. Otherwise getCount returns
            // 0 and getItem is never called.
            return ImageViewerFragment.newInstance(images.get(position));
        }

        @Override
        public int getCount() {
            return images == null ? 0 : images.size();
        }

        public void setImages(ArrayList<LiveUserFeedBackImage> images) {
            this.images = images;
        }
    }
}
