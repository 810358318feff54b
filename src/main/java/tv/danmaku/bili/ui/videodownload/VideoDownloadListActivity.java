/*
 * Hosts OfflineFragment as the whole content of the screen, tints the status bar with the theme's
 * primary color, and lets the fragment consume back presses.
 */
package tv.danmaku.bili.ui.videodownload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import app.player.StatusBarUtils;
import app.player.ThemeUtils;

import com.bilibili.lib.ui.BaseAppCompatActivity;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.offline.OfflineFragment;

public class VideoDownloadListActivity extends BaseAppCompatActivity {

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, VideoDownloadListActivity.class);
        return intent;
    }

    private OfflineFragment downloadFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle(this);
        String tag = OfflineFragment.class.getSimpleName();
        // After recreation the fragment manager already holds the fragment under this tag, so it
        // is reused instead of adding a second copy.
        downloadFragment = (OfflineFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (downloadFragment == null) {
            downloadFragment = new OfflineFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, downloadFragment, tag).commit();
        }

    }

    /**
     * 设置状态栏样式
     */
    private void applyStatusBarStyle(Activity activity) {
        if (activity == null) {
            return;
        }
        StatusBarUtils.applyStatusBarTint(activity, ThemeUtils.resolveColor(activity, AppResources.AttrRes2.colorPrimary));
        // From KitKat on, the content view is padded by the status bar height so the fragment
        // starts below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            View rootView;
            rootView = activity.findViewById(android.R.id.content);
            if(rootView != null){
                rootView.setPadding(0,StatusBarUtils.getStatusBarHeight(activity),0,0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the default handling unless the fragment exists and isSatisfied() returns
        // true, in which case the press is consumed here.
        if(downloadFragment == null || !downloadFragment.isSatisfied())
            super.onBackPressed();
    }
}
