/*
 * Hosts the image picker screen. Before inflating its layout it installs a default media loader
 * and crop launcher into their shared holders when none is set, then sets up the toolbar and the
 * album title. It reuses or creates the PickerFragment under the tag "PickerFragment" and passes
 * it the GIF size limit read from the launching intent. The fragment reports the mark checkbox
 * through setMarked. onMediaChosen copies that flag into the result intent as "mark", returns
 * RESULT_OK and finishes.
 */
package com.bilibili.column.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import app.player.AppToolbarActivity;
import app.player.BaseFragment2;
import app.player.BoxingCropManager;
import app.player.ColumnResources.AttrRes2;
import app.player.ColumnResources.IdRes2;
import app.player.ColumnResources.LayoutRes2;
import app.player.ColumnResources.StringRes2;
import app.player.MediaLoaderHolder;
import app.player.StatusBarUtils;
import app.player.ThemeUtils;

import com.bilibili.app.imagepicker.ImagePickerLoader;
import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.playset.editor.UCropLauncher;

import java.util.ArrayList;
import java.util.List;

public class PickerActivity extends AppToolbarActivity {

    private PickerFragment pickerFragment;
    /**
     * GIF size limit from the "custom_gif_max_size" extra; it stays 0 when the extra or the whole
     * extras bundle is absent.
     */
    private int customGifMaxSize;
    private boolean markChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, because customGifMaxSize is only handed to the fragment when
        // obtainFragment builds a new one.
        readIntentExtras();

        super.onCreate(savedInstanceState);
        // The loader and crop launcher live in shared singletons, so an existing one is kept and
        // these defaults are installed only when nothing is set yet.
        if (MediaLoaderHolder.getInstance().getLoader() == null) {
            ImagePickerLoader loader = new ImagePickerLoader(this);
            MediaLoaderHolder.getInstance().setLoader(loader);
        }

        if (BoxingCropManager.getInstance().getCropLauncher() == null) {
            BoxingCropManager.getInstance().setCropLauncher(new UCropLauncher());
        }

        setContentView(LayoutRes2.imagepicker_bili_app_activity_picker);
        initToolbar();

        // Outside video mode setupAlbumTitle uses pickerFragment, which only obtainFragment
        // assigns, so obtainFragment must have run by this point.
        PickerConfig config = getPickerConfig();
        setupAlbumTitle(config);
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            customGifMaxSize = extras.getInt("custom_gif_max_size", 0);
        }
    }

    @Override
    public Resources getResources() {
        // Every resource lookup made through this activity returns the ThemeUtils-tinted Resources
        // rather than the plain ones.
        return ThemeUtils.tintResources(super.getResources(), false);
    }

    public void setMarked(boolean marked) {
        markChecked = marked;
    }

    @NonNull
    @Override
    public BaseFragment2 obtainFragment(ArrayList<BaseMedia> medias) {
        // A fragment already registered under the tag, for example after the activity is
        // recreated, is reused as is; medias and the GIF limit are applied only to a newly created
        // one.
        pickerFragment = (PickerFragment) getSupportFragmentManager().findFragmentByTag("PickerFragment");
        if (pickerFragment == null) {
            pickerFragment = (PickerFragment) PickerFragment.newInstance().withMedias(medias);
            pickerFragment.setCustomGifMaxSize(customGifMaxSize);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(IdRes2.content_layout, pickerFragment, "PickerFragment").commit();
        }
        return pickerFragment;
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(IdRes2.nav_top_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setupAlbumTitle(PickerConfig config) {
        TextView nameTx = (TextView) findViewById(IdRes2.pick_album_txt);
        // Video mode shows a fixed title, while other modes give the view to the fragment, which
        // turns it into the trigger for the album drop-down.
        if (config.getMode() == PickerConfig.Mode.VIDEO) {
            nameTx.setText(StringRes2.picker_video_title);
        } else {
            pickerFragment.setAlbumButton(nameTx);
        }
    }

    @Override
    public void onMediaChosen(Intent intent, @Nullable List<BaseMedia> medias) {
        // markChecked stays false unless the fragment called setMarked before this point.
        intent.putExtra("mark", markChecked);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Tints the status bar with the theme's colorPrimary once creation has completed.
        StatusBarUtils.applyStatusBarTint(this, ThemeUtils.getThemeColor(this, AttrRes2.colorPrimary));
    }
}
