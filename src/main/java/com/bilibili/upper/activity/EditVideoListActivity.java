package com.bilibili.upper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;

import com.bilibili.lib.ui.BaseToolbarActivity;

import app.player.EditVideoListFragment;
import app.player.R;

/**
 * 分P管理: a manuscript's parts (extra INTENT_VIDEOS), renamed, reordered or removed in
 * EditVideoListFragment; done returns them as JSON (INTENT_VIDEOS_JSON).
 */
public class EditVideoListActivity extends BaseToolbarActivity {
    private EditVideoListFragment listFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        ensureToolbar();
        showBackButton();
        setTitle(R.string.upper_video_list_title);
        listFragment = (EditVideoListFragment) getSupportFragmentManager().findFragmentById(R.id.content_layout);
        if (listFragment == null) {
            listFragment = new EditVideoListFragment();
            Bundle args = new Bundle();
            args.putParcelableArrayList("INTENT_VIDEOS", getIntent().getParcelableArrayListExtra("INTENT_VIDEOS"));
            listFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, listFragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.menu_done, 0, R.string.upper_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_done) {
            setResult(RESULT_OK, new Intent().putExtra("INTENT_VIDEOS_JSON", listFragment.getVideosJson()));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
