/*
 * Screen that hosts a FolderPickerFragment, tagged with its simple class name, and routes every
 * back action through it. Both the system back key and the toolbar home button end in
 * onBackPressed, which asks the fragment to climb one folder level first. The screen closes only
 * once the fragment reports that it is already at the root, or when no such fragment is found.
 */
package com.bilibili.studio.videoeditor.picker.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import app.player.StatusBarUtils;

import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.studio.videoeditor.EditorResources;

/**
 *本地音频文件夹页面
 */
public class AudioFilePickerActivity extends BaseToolbarActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(EditorResources.LayoutRes2.bili_app_activity_upper_audio_picker);
        ensureToolbar();
        showBackButton();
        getSupportActionBar().setTitle("文件夹管理");
        // The tag given here is the one onBackPressed looks up, so changing either one alone
        // breaks folder-level back handling.
        getSupportFragmentManager().beginTransaction().replace(EditorResources.IdRes2.content, new FolderPickerFragment(),
                FolderPickerFragment.class.getSimpleName()).commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        StatusBarUtils.applyStatusBarTint(this,getResources().getColor(EditorResources.ColorRes2.black));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar home takes the same path as the back key, so it also climbs folders before
        // closing the screen.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment pickFragment = getSupportFragmentManager().findFragmentByTag(FolderPickerFragment.class.getSimpleName());
        if (pickFragment instanceof FolderPickerFragment){
            boolean handledByPickFragment = ((FolderPickerFragment) pickFragment).handleBackPress();
            if (!handledByPickFragment) {
                super.onBackPressed();
            }
        } else {
            // With no matching fragment, for example before the committed transaction has run,
            // default back behavior applies.
            super.onBackPressed();
        }
    }
}
