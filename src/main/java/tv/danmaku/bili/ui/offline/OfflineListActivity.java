package tv.danmaku.bili.ui.offline;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.player.OfflineContract;
import app.player.OfflineItem;

import com.bilibili.lib.ui.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.Collection;

import tv.danmaku.bili.AppResources.AppDrawable;
import tv.danmaku.bili.AppResources.AppId;
import tv.danmaku.bili.AppResources.LayoutRes2;
import tv.danmaku.bili.AppResources.StringRes2;

/**
 * The offline sub-lists (downloading videos, a video's parts, songs, search results): a toolbar
 * with an edit action, the list, and in edit mode the batch panel that deletes the selection from
 * its source.
 */
abstract class OfflineListActivity extends BaseAppCompatActivity implements OfflineListener {

    protected OfflineContract source;
    protected RecyclerView recycler;
    private LinearLayout content;
    private OfflineBottomBar batchPanel;
    private boolean editing;

    private final OfflineBottomBar.BatchEditListener batchListener = new OfflineBottomBar.BatchEditListener() {
        @Override
        public void onSelectAll(boolean select) {
            selectAll(select);
        }

        @Override
        public void onDelete() {
            source.removeEntries(new ArrayList<>(getSelectedItems()));
            deleteSelected();
            toggleEditMode();
        }

        @Override
        public void onDownload() {
        }
    };

    protected abstract OfflineContract createSource();

    protected abstract CharSequence getTitleText();

    /** Loads the list into recycler; runs on every start. */
    protected abstract void load();

    protected abstract void setEditMode(boolean edit);

    protected abstract Collection<OfflineItem> getSelectedItems();

    protected abstract void selectAll(boolean select);

    protected abstract void deleteSelected();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.bili_app_activity_offline_list);
        content = (LinearLayout) findViewById(AppId.content_layout);
        Toolbar toolbar = (Toolbar) findViewById(AppId.nav_top_bar);
        toolbar.setTitle(getTitleText());
        toolbar.setNavigationIcon(AppDrawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.getMenu().add(StringRes2.br_edit).setOnMenuItemClickListener(item -> {
            toggleEditMode();
            return true;
        });
        recycler = (RecyclerView) findViewById(AppId.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        source = createSource();
    }

    @Override
    protected void onStart() {
        super.onStart();
        load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        source.release();
    }

    @Override
    public void onBackPressed() {
        if (editing) {
            toggleEditMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onEditRequested() {
        if (!editing) {
            toggleEditMode();
        }
    }

    @Override
    public void onCountChanged(int count) {
    }

    @Override
    public void onItemCheckedChanged(int count, boolean isAll) {
        if (batchPanel != null) {
            batchPanel.updateSelection(count, isAll);
        }
    }

    private void toggleEditMode() {
        editing = !editing;
        if (editing) {
            if (batchPanel == null) {
                batchPanel = new OfflineBottomBar(this);
            }
            batchPanel.show(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT), -1, false, batchListener);
        } else if (batchPanel != null) {
            batchPanel.dismiss();
        }
        setEditMode(editing);
    }
}
