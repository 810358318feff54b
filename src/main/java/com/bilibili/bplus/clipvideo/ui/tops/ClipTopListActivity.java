/*
 * Opens the clip ranking screen: it first asks the global router to stop the floating live view,
 * then sets the layout, toolbar and ranking title, and hosts a ClipVideoTopsFragment in the
 * content layout.
 */
package com.bilibili.bplus.clipvideo.ui.tops;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import app.player.AppResources7;
import com.bilibili.lib.ui.BaseToolbarActivity;

import com.bilibili.lib.router.Router;

public class ClipTopListActivity extends BaseToolbarActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Router.getGlobal()
        .withContext(this)
        .open("action://live/float-live/stop");
    setContentView(AppResources7.LayoutIds.bili_app_clip_top_list_activity);
    initToolbar();
    setTitle(AppResources7.StringIds.title_rank);
    FragmentManager fm = getSupportFragmentManager();
    // Skipped on recreation, where the fragment manager restores the earlier fragment instead of a
    // second one being added.
    if (savedInstanceState == null) {
      ClipVideoTopsFragment fragment = new ClipVideoTopsFragment();
      fm.beginTransaction()
          .add(AppResources7.ViewIds.content_layout, fragment)
          .commit();
    }
  }
}
