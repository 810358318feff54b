/*
 * Base activity whose toolbar menu offers a search item and a download item, each shown or hidden
 * by a flag that subclasses set. Taps on those items open the search screen or the download list
 * and report an analytics event. It also consumes the back key itself, tracking it on newer target
 * levels.
 */
package tv.danmaku.bili.ui;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bilibili.umeng.UmengEventReporter;

import tv.danmaku.bili.R;
import tv.danmaku.bili.router.RouterHelper2;
import tv.danmaku.bili.ui.videodownload.VideoDownloadListActivity;

@Deprecated
public abstract class SearchableActivity extends BaseToolbarActivity {
    private boolean downloadVisible = true;
    private boolean searchVisible = true;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean showMenu = false;
        super.onCreateOptionsMenu(menu);
        // The menu is built only when at least one item is wanted; e.g. search hidden and download
        // shown inflates both items, removes the search one and returns true. With both hidden,
        // nothing is inflated and returning false keeps the menu from showing.
        if (shouldTintToolbar() || isDownloadVisible()) {
            showMenu = true;
            getMenuInflater().inflate(R.menu.searchable_top_menu, menu);
            if (!isDownloadVisible()) {
                menu.removeItem(R.id.searchable_download);
            }
            if (!shouldTintToolbar()) {
                menu.removeItem(R.id.searchable_search);
            }
            int N = menu.size();
            int i = 0;
            // Items with an action view do not deliver their clicks to onOptionsItemSelected on
            // their own, so each such view gets a listener that forwards the click.
            while (i < N) {
                MenuItem item = menu.getItem(i);
                if (item != null) {
                    View view = item.getActionView();
                    if (view != null) {
                        view.setOnClickListener(v -> onOptionsItemSelected(item));
                    }
                }
                i++;
            }
        }
        return showMenu;
    }

    /**
     * The flags are read in onCreateOptionsMenu, so a change shows only once the menu is built
     * again.
     */
    protected void setSearchVisible(boolean searchIn) {
        this.searchVisible = searchIn;
    }

    protected void setDownloadVisible(boolean downloadIn) {
        this.downloadVisible = downloadIn;
    }

    /**
     * Subclasses that override this decide search visibility regardless of setSearchVisible.
     */
    protected boolean shouldTintToolbar() {
        return this.searchVisible;
    }

    protected boolean isDownloadVisible() {
        return this.downloadVisible;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Target levels 5 and above start tracking so the framework completes the back press on
        // key up; older targets handle it right away. Either way the key down is consumed.
        if (getApplicationInfo().targetSdkVersion >= 5) {
            event.startTracking();
        } else {
            onBackPressed();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.searchable_search) {
            RouterHelper2.openSearch(this);
            UmengEventReporter.reportEvent(this, "actionbar_search_click");
            return true;
        } else if (id != R.id.searchable_download) {
            return false;
        } else {
            startActivity(VideoDownloadListActivity.newIntent(this));
            UmengEventReporter.reportEvent(this, "actionbar_down_click");
            return true;
        }
    }
}
