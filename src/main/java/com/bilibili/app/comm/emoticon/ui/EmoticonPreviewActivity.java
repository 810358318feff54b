package com.bilibili.app.comm.emoticon.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.app.comm.emoticon.helper.EmoticonImageHelper;
import com.bilibili.app.comm.emoticon.helper.EmoticonPurchaseFlow;
import com.bilibili.app.comm.emoticon.model.Emote;
import com.bilibili.app.comm.emoticon.model.EmoticonPackageDetail;
import com.bilibili.app.comm.emoticon.model.EmoticonPayApi;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.okretro.ApiCallback;
import com.facebook.drawee.view.GenericDraweeView;

import java.util.ArrayList;
import java.util.List;

import app.player.EmoticonManager2;
import app.player.R;
import app.player.ToastHelper;

/**
 * One emoticon package (bilibili://base/emoji/preview/:pkgId): its name and emotes as the server
 * has them now, and what the user can do with it: add it to the panel, buy it (a locked paid
 * package), become a VIP (a locked VIP package), or nothing (added already).
 */
public class EmoticonPreviewActivity extends BaseToolbarActivity implements EmoticonPurchaseFlow.OrderCallback {
    private static final String EXTRA_ID = "package_id";
    private static final String EXTRA_BIZ = "biz_type";

    private String packageId;
    private String bizType;
    private TextView title;
    private TextView button;
    private final EmoteAdapter emotes = new EmoteAdapter();

    public static Intent createIntent(Context context, String packageId, String bizType) {
        return new Intent(context, EmoticonPreviewActivity.class).putExtra(EXTRA_ID, packageId).putExtra(EXTRA_BIZ, bizType);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emoticon_activity_emoticon_preview);
        initToolbar();
        showBackButton();
        packageId = getIntent().getStringExtra(EXTRA_ID);
        bizType = getIntent().getStringExtra(EXTRA_BIZ);
        title = findViewById(R.id.title);
        button = findViewById(R.id.button);
        RecyclerView grid = findViewById(R.id.recycler_view);
        grid.setLayoutManager(new GridLayoutManager(this, 5));
        grid.setAdapter(emotes);
        load();
    }

    private void load() {
        EmoticonManager2.Companion.getInstance(this).fetchAndCachePackage(bizType, packageId, new ApiCallback<EmoticonPackageDetail>() {
            @Override
            public void onSuccess(@Nullable EmoticonPackageDetail detail) {
                if (detail != null) {
                    show(detail);
                }
            }

            @Override
            public void onError(Throwable t) {
                ToastHelper.showShort(EmoticonPreviewActivity.this, getString(R.string.emoticon_emoticon_loading_error));
            }

            @Override
            public boolean isCancel() {
                return isFinishing();
            }
        });
    }

    private void show(final EmoticonPackageDetail detail) {
        title.setText(detail.name);
        emotes.set(detail.emotes);
        button.setVisibility(View.VISIBLE);
        button.setEnabled(true);
        if (detail.type == 3 && detail.hasNoAccess()) {
            button.setText(R.string.emoticon_setting_pay);
            button.setOnClickListener(v -> {
                EmoticonPurchaseFlow flow = new EmoticonPurchaseFlow(this);
                flow.setCallback(this);
                flow.createOrder(detail.itemId);
            });
        } else if (detail.type == 2 && detail.hasNoAccess()) {
            button.setText(R.string.emoticon_setting_big_vip);
            button.setOnClickListener(v -> Router.global().with(this).open("bilibili://user_center/vip/buy/20"));
        } else if (detail.flags != null && !detail.flags.isAdded) {
            button.setText(R.string.emoticon_setting_add);
            button.setOnClickListener(v -> EmoticonPayApi.addPackage(this, bizType, packageId, new ApiCallback<Void>() {
                @Override
                public void onSuccess(@Nullable Void data) {
                    EmoticonManager2.Companion.getInstance(EmoticonPreviewActivity.this).fetchPackages(bizType, null);
                    load();
                }

                @Override
                public void onError(Throwable t) {
                    ToastHelper.showShort(EmoticonPreviewActivity.this, getString(R.string.emoticon_setting_no_net_error));
                }
            }));
        } else {
            button.setText(R.string.emoticon_setting_added);
            button.setEnabled(false);
        }
    }

    /** A bought package: loaded again, now with access. */
    @Override
    public void onSuccess(String packageId) {
        load();
    }

    @Override
    public void onError() {
        ToastHelper.showShort(this, getString(R.string.emoticon_pay_failed));
    }

    private static final class EmoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Emote> emotes = new ArrayList<>();

        void set(List<Emote> list) {
            emotes.clear();
            if (list != null) {
                emotes.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.emoticon_list_item_vip_emoticon, parent, false)) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Emote emote = emotes.get(position);
            EmoticonImageHelper.INSTANCE.loadThumb(emote.url, (GenericDraweeView) holder.itemView.findViewById(R.id.emoticon_icon), 2);
            ((TextView) holder.itemView.findViewById(R.id.emoticon_text)).setText(emote.name);
        }

        @Override
        public int getItemCount() {
            return emotes.size();
        }
    }
}
