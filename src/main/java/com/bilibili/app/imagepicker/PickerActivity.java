package com.bilibili.app.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import app.player.AppToolbarActivity;
import app.player.BaseFragment2;

import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's media picker screen (action://main/picker gives its class): the grid of the media
 * store's images (or videos) with the album list in its title, returning the picked media.
 */
public class PickerActivity extends AppToolbarActivity {
    private PickerFragment pickerFragment;

    /** The picker screen's class, which callers hand to BoxingPicker. */
    public static class PickAction implements Action<Class<?>> {
        @Override
        public Class<?> act(RouteRequest2 request) {
            return PickerActivity.class;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagepicker_bili_app_activity_picker);
        Toolbar toolbar = (Toolbar) findViewById(R.id.nav_top_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView albumTitle = (TextView) findViewById(R.id.pick_album_txt);
        if (getPickerConfig().getMode() == PickerConfig.Mode.VIDEO) {
            albumTitle.setText(R.string.picker_video_title);
        } else {
            pickerFragment.bindAlbumView(albumTitle);
        }
    }

    @NonNull
    @Override
    public BaseFragment2 obtainFragment(ArrayList<BaseMedia> medias) {
        pickerFragment = (PickerFragment) getSupportFragmentManager().findFragmentByTag("PickerFragment");
        if (pickerFragment == null) {
            pickerFragment = (PickerFragment) PickerFragment.newInstance().withMedias(medias);
            pickerFragment.setGifMaxSize(getIntent().getIntExtra("custom_gif_max_size", 0));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, pickerFragment, "PickerFragment").commit();
        }
        return pickerFragment;
    }

    @Override
    public void onMediaChosen(Intent data, @Nullable List<BaseMedia> medias) {
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
