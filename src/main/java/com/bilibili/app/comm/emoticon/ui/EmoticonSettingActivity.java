package com.bilibili.app.comm.emoticon.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.bilibili.app.comm.emoticon.helper.EmoticonPurchaseFlow;
import com.bilibili.app.comm.emoticon.model.EmoticonPackage;
import com.bilibili.app.comm.emoticon.model.EmoticonPayApi;
import com.bilibili.app.comm.emoticon.model.EmoticonSettingsData;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.okretro.ApiCallback;

import app.player.EmoticonManager2;
import app.player.R;
import app.player.ToastHelper;

/**
 * The emoticon settings of a business (extra "key_biz_type", "reply" when none): the user's
 * packages and the ones not added, each added, removed, bought or opened from its row; the menu
 * sorts the user's packages by dragging. Every change goes to the server, and the panel's cached
 * packages are fetched again.
 */
public class EmoticonSettingActivity extends BaseToolbarActivity implements EmoticonPurchaseFlow.OrderCallback {

    private String bizType;
    private EmoticonChooseAdapter adapter;
    private EmoticonPurchaseFlow purchaseFlow;
    private boolean sorting;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        setTitle(R.string.emoticon_setting_title);
        bizType = getIntent().getStringExtra("key_biz_type");
        if (TextUtils.isEmpty(bizType)) {
            bizType = "reply";
        }
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EmoticonChooseAdapter(this);
        list.setAdapter(adapter);
        final ItemTouchHelper dragger = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView view, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                adapter.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            }
        });
        dragger.attachToRecyclerView(list);
        adapter.setDragStartListener((holder, pos) -> dragger.startDrag(holder));
        ((ViewGroup) findViewById(R.id.content_layout)).addView(list, -1, -1);
        purchaseFlow = new EmoticonPurchaseFlow(this);
        purchaseFlow.setCallback(this);
        load();
    }

    private void load() {
        EmoticonPayApi.getSettings(this, bizType, new ApiCallback<EmoticonSettingsData>() {
            @Override
            public void onSuccess(@Nullable EmoticonSettingsData data) {
                if (data != null) {
                    adapter.updateData(data);
                }
            }

            @Override
            public void onError(Throwable t) {
                ToastHelper.showShort(EmoticonSettingActivity.this, getString(R.string.emoticon_setting_no_net_error));
            }

            @Override
            public boolean isCancel() {
                return isFinishing();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, sorting ? R.string.emoticon_setting_sort_done : R.string.emoticon_setting_sort)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /** The menu starts sorting; pressed again it keeps the new order and sends it when it changed. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != 1) {
            return super.onOptionsItemSelected(item);
        }
        sorting = !sorting;
        if (!sorting && adapter.getContents()) {
            StringBuilder ids = new StringBuilder();
            for (EmoticonPackage pkg : adapter.getHeader()) {
                ids.append(ids.length() == 0 ? "" : ",").append(pkg.id);
            }
            EmoticonPayApi.sortPackages(this, bizType, ids.toString(), new ChangeCallback(null, false));
        }
        adapter.setEditMode(sorting, false);
        invalidateOptionsMenu();
        return true;
    }

    public void addPackage(String id) {
        EmoticonPayApi.addPackage(this, bizType, id, new ChangeCallback(id, true));
    }

    public void removePackage(String id) {
        EmoticonPayApi.removePackage(this, bizType, id, new ChangeCallback(id, false));
    }

    public void buyPackage(EmoticonPackage pkg) {
        purchaseFlow.createOrder(pkg.itemId);
    }

    public void openPackageDetail(String id) {
        startActivity(EmoticonPreviewActivity.createIntent(this, id, bizType));
    }

    public void showVipDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.emoticon_setting_vip_tips)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.emoticon_vip_buy_button,
                        (dialog, which) -> Router.global().with(this).open("bilibili://user_center/vip/buy/20"))
                .show();
    }

    public void openUrl(String url) {
        Router.global().with(this).withUri(Uri.parse(url)).open("activity://main/emoticon_web");
    }

    /** A bought package: the settings and the panel's packages are loaded again. */
    @Override
    public void onSuccess(String packageId) {
        load();
        EmoticonManager2.Companion.getInstance(this).fetchPackages(bizType, null);
    }

    @Override
    public void onError() {
        ToastHelper.showShort(this, getString(R.string.emoticon_pay_failed));
    }

    /** Applies an add or a removal to the list once the server took it, and refreshes the panel's cache. */
    private class ChangeCallback extends ApiCallback<Void> {
        private final String id;
        private final boolean add;

        ChangeCallback(String id, boolean add) {
            this.id = id;
            this.add = add;
        }

        @Override
        public void onSuccess(@Nullable Void data) {
            if (id != null && add) {
                adapter.addPackage(id);
            } else if (id != null) {
                adapter.removePackage(id);
            }
            EmoticonManager2.Companion.getInstance(EmoticonSettingActivity.this).fetchPackages(bizType, null);
        }

        @Override
        public void onError(Throwable t) {
            ToastHelper.showShort(EmoticonSettingActivity.this, getString(R.string.emoticon_setting_no_net_error));
        }

        @Override
        public boolean isCancel() {
            return isFinishing();
        }
    }
}
