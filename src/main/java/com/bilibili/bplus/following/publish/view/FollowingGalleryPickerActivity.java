package com.bilibili.bplus.following.publish.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.Toast;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.bplus.following.publish.view.fragmentV2.MediaPickerFragment;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.ArrayList;
import java.util.List;

import app.player.PublishLimits;
import app.player.R;
import app.player.ToastHelper;

/**
 * The media picker's full-screen gallery: pages through the picker's images (or the list handed
 * in) from the tapped one, lets the user pick or unpick the shown image, and gives the selection
 * back under EXTRA_SELECT_IMAGE (EXTRA_SEND_NOW when it was sent with the done button).
 */
public class FollowingGalleryPickerActivity extends AppCompatActivity {
    private static final String EXTRA_IMAGES = "images";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CURRENT = "current";
    private static final String EXTRA_SELECTED = "selected";

    private final List<ImageMedia> images = new ArrayList<>();
    private ArrayList<BaseMedia> selected;
    private ViewPager pager;
    private TextView titleView;
    private TextView checkView;
    private String title;

    public static Intent createIntent(Context context, @Nullable ArrayList<BaseMedia> images, @Nullable String title,
                                      BaseMedia current, List<BaseMedia> selected) {
        Intent intent = new Intent(context, FollowingGalleryPickerActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_IMAGES, images);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CURRENT, current);
        intent.putParcelableArrayListExtra(EXTRA_SELECTED, new ArrayList<>(selected));
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following_media_gallery);
        Intent intent = getIntent();
        ArrayList<BaseMedia> given = intent.getParcelableArrayListExtra(EXTRA_IMAGES);
        List<? extends BaseMedia> source = given != null ? given : MediaPickerFragment.getSelectedImages();
        if (source != null) {
            for (BaseMedia media : source) {
                if (media instanceof ImageMedia) {
                    images.add((ImageMedia) media);
                }
            }
        }
        selected = intent.getParcelableArrayListExtra(EXTRA_SELECTED);
        if (selected == null) {
            selected = new ArrayList<>();
        }
        title = intent.getStringExtra(EXTRA_TITLE);
        titleView = (TextView) findViewById(R.id.following_gallery_title);
        checkView = (TextView) findViewById(R.id.following_gallery_check);
        pager = (ViewPager) findViewById(R.id.following_gallery_pager);
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showState(position);
            }
        });
        BaseMedia current = intent.getParcelableExtra(EXTRA_CURRENT);
        int start = Math.max(0, indexOf(current));
        pager.setCurrentItem(start, false);
        showState(start);
        checkView.setOnClickListener(v -> toggle(pager.getCurrentItem()));
        findViewById(R.id.following_gallery_done).setOnClickListener(v -> finishWith(true));
        findViewById(R.id.following_gallery_back).setOnClickListener(v -> finishWith(false));
    }

    @Override
    public void onBackPressed() {
        finishWith(false);
    }

    private int indexOf(@Nullable BaseMedia media) {
        for (int i = 0; media != null && i < images.size(); i++) {
            if (media.getPath() != null && media.getPath().equals(images.get(i).getPath())) {
                return i;
            }
        }
        return -1;
    }

    private int selectedIndexOf(BaseMedia media) {
        for (int i = 0; i < selected.size(); i++) {
            if (media.getPath() != null && media.getPath().equals(selected.get(i).getPath())) {
                return i;
            }
        }
        return -1;
    }

    private void showState(int position) {
        if (images.isEmpty()) {
            titleView.setText(title);
            checkView.setVisibility(View.GONE);
            return;
        }
        boolean withIndex = getIntent().getBooleanExtra("TITLE_INDEX", false);
        titleView.setText(withIndex || title == null ? (position + 1) + "/" + images.size() : title);
        int index = selectedIndexOf(images.get(position));
        checkView.setSelected(index >= 0);
        checkView.setText(index >= 0 ? String.valueOf(index + 1) : "");
    }

    private void toggle(int position) {
        if (position < 0 || position >= images.size()) {
            return;
        }
        ImageMedia media = images.get(position);
        int index = selectedIndexOf(media);
        if (index >= 0) {
            selected.remove(index);
            media.setSelected(false);
        } else if (PublishLimits.isVideoSelected()) {
            ToastHelper.showToast(this, R.string.media_not_same_check, Toast.LENGTH_SHORT);
        } else if (selected.size() >= PublishLimits.getMaxImageCount()) {
            ToastHelper.showToast(this, R.string.max_publish_image_count, Toast.LENGTH_SHORT);
        } else {
            media.setSelected(true);
            selected.add(media);
        }
        showState(position);
    }

    private void finishWith(boolean sendNow) {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("EXTRA_SELECT_IMAGE", selected);
        data.putExtra("EXTRA_SEND_NOW", sendNow);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            StaticImageView view = new StaticImageView(container.getContext());
            ImageLoader.getInstance().displayImage("file://" + images.get(position).getPath(), view);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
