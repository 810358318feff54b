package com.bilibili.norraria.videoliveplayer.ui.livecenter;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bilibili.bililive.videoliveplayer.ui.live.center.guardrenew.GuardRenewFragment;
import com.bilibili.norraria.videoliveplayer.ui.live.center.LiveMyMedalFragment;
import com.bilibili.norraria.videoliveplayer.ui.live.center.RoomSettingFragment;
import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/**
 * The live center's single pages (live.bilibili.com/app/myfollow, .../my-info/award, .../operation/room-set, .../wearing-center/my-medal, ...): the host of the page that the route's path names.
 * Of those pages, the guard renewal page (.../operation/seaPatrol), the room setting (.../operation/room-set) and the viewer's medals (.../wearing-center/my-medal) stand in the app; the others show the bare host.
 */
public class LiveCenterRouterSingleFragmentActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        Uri uri = getIntent().getData();
        String path = uri == null ? "" : String.valueOf(uri.getPath());
        Fragment page = null;
        if (path.endsWith("/operation/seaPatrol")) {
            page = new GuardRenewFragment();
        } else if (path.endsWith("/wearing-center/my-medal")) {
            page = new LiveMyMedalFragment();
        } else if (path.endsWith("/operation/room-set")) {
            page = new RoomSettingFragment();
        }
        // a recreated host gets its page back from the fragment manager
        if (savedInstanceState == null && page != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, page).commit();
        }
    }
}
