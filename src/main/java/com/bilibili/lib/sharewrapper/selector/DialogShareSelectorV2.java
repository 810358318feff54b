/*
 * Shows a two-row share picker. Platforms are split by ShareSupportChecker.isThirdPartyChannel
 * into a primary row and a secondary row, and each row is a horizontal RecyclerView with its own
 * SharePlatformAdapter. show builds a new ShareSelectorDialogV2, passes it the split lists and the
 * listeners, and only then calls showWithTitle, because the dialog reads them in onCreate on its
 * first show. Both adapters share one OnPlatformSelectedListener, so a tap in either row is
 * reported the same way. release dismisses the dialog and then clears the dialog, activity and
 * listener, after which show does nothing.
 */
package com.bilibili.lib.sharewrapper.selector;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bilibili.lib.sharewrapper.SharePlatformResources;
import com.bilibili.lib.sharewrapper.ShareSupportChecker;

import java.util.ArrayList;
import java.util.List;

public class DialogShareSelectorV2 implements ISharePlatformSelector {
    @Nullable
    private Activity activity;
    @Nullable
    private DialogInterface.OnDismissListener dismissListener;
    @Nullable
    private ShareSelectorDialogV2 dialog;
    @Nullable
    private OnPlatformSelectedListener itemClickListener;

    public DialogShareSelectorV2(@Nullable Activity activity, @Nullable OnPlatformSelectedListener itemClickListener, @Nullable DialogInterface.OnDismissListener dismissListener) {
        this.activity = activity;
        this.itemClickListener = itemClickListener;
        this.dismissListener = dismissListener;
    }

    @Override
    public void show(String title, Style style, List<SharePlatform> platforms) {
        // Nothing is shown for a finishing activity, or after release has set activity to null.
        if (activity != null && !activity.isFinishing()) {
            dialog = new ShareSelectorDialogV2(activity);
            // split platforms between the bili list and the unbili list
            List<SharePlatform> primary = new ArrayList<>();
            List<SharePlatform> secondary = new ArrayList<>();
            // platforms must not be null. Each row keeps the input order; for example, with [A, B,
            // C] where only B is a third-party channel, primary becomes [A, C] and secondary
            // becomes [B].
            for (SharePlatform sharePlatform : platforms) {
                if (ShareSupportChecker.isThirdPartyChannel(sharePlatform.name)) {
                    secondary.add(sharePlatform);
                } else {
                    primary.add(sharePlatform);
                }
            }

            dialog.setPlatforms(primary, secondary);
            dialog.setItemClickListener(itemClickListener);
            dialog.setOnDismissListener(dismissListener);
            dialog.showWithTitle(title, style);
        }
    }

    @Override
    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void release() {
        hide();
        dialog=null;
        activity=null;
        itemClickListener=null;
    }

    /**
     * Holds the split lists and the listener until onCreate builds both rows. BOTTOM_V2 is both
     * the default style and the only style that docks the window.
     */
    static class ShareSelectorDialogV2 extends android.support.v7.app.AppCompatDialog {

        private Style style = Style.BOTTOM_V2;

        private String title = "";
        @Nullable
        private TextView titleView;
        @Nullable
        private RecyclerView primaryList;

        @Nullable
        private RecyclerView secondaryList;

        @Nullable
        private SharePlatformAdapter primaryAdapter;

        @Nullable
        private SharePlatformAdapter secondaryAdapter;

        @Nullable
        private View divider;
        @Nullable
        private TextView secondaryTitleView;
        @Nullable
        private OnPlatformSelectedListener itemClickListener;

        @Nullable
        private List<SharePlatform> primaryPlatforms;

        @Nullable
        private List<SharePlatform> secondaryPlatforms;

        private ShareSelectorDialogV2(@NonNull Context context) {
            super(context);
        }

        void showWithTitle(String title, Style style) {
            this.title = title;
            this.style = style;
            show();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // With no listener neither row could report a tap, so the dialog closes itself before
            // inflating any view.
            if (itemClickListener == null) {
                Log.d("DialogShareSelectorV2", "dismiss due to null itemClickListener");
                dismiss();
                return;
            }
            setContentView(SharePlatformResources.layout.bili_socialize_share_selector_dialog_v2);

            titleView = (TextView) findViewById(SharePlatformResources.id.bili_title);
            primaryList = (RecyclerView) findViewById(SharePlatformResources.id.bili_list);
            // A horizontal, non-reversed layout manager makes each row a single strip that scrolls
            // sideways.
            primaryList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            primaryAdapter = new SharePlatformAdapter();
            primaryList.setAdapter(primaryAdapter);
            // The same listener is given to both adapters, so either row reports through one
            // callback.
            primaryAdapter.setItemClickListener(itemClickListener);

            secondaryTitleView = (TextView) findViewById(SharePlatformResources.id.unbili_title);
            secondaryList = (RecyclerView) findViewById(SharePlatformResources.id.unbili_list);
            secondaryList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            secondaryAdapter = new SharePlatformAdapter();
            secondaryList.setAdapter(secondaryAdapter);
            secondaryAdapter.setItemClickListener(itemClickListener);

            divider = findViewById(SharePlatformResources.id.divider);

            // A missing or empty primary list hides its header, row and divider together, leaving
            // only the secondary row. For example, if every platform is a third-party channel,
            // primary is empty and only the secondary row shows.
            boolean noPrimary = primaryPlatforms == null || primaryPlatforms.isEmpty();
            // A null secondary list falls back to SharePlatform's defaults; an empty list is kept
            // and gives an empty row.
            if (secondaryPlatforms == null) {
                secondaryPlatforms = SharePlatform.getDefaultPlatforms();
            }
            titleView.setVisibility(noPrimary ? View.GONE : View.VISIBLE);
            primaryList.setVisibility(noPrimary ? View.GONE : View.VISIBLE);
            divider.setVisibility(noPrimary ? View.GONE : View.VISIBLE);
            // When the primary row is hidden, its adapter keeps its initial empty list.
            if (!noPrimary) {
                primaryAdapter.setPlatforms(primaryPlatforms);
            }
            secondaryAdapter.setPlatforms(secondaryPlatforms);

        }

        @Override
        protected void onStart() {
            super.onStart();
            // Only BOTTOM_V2 docks the window at the bottom at full width with the share-board
            // animation. Unlike the single-list dialog, this one has no title-margin step.
            if (style == Style.BOTTOM_V2) {
                Window window = getWindow();
                if (window != null) {
                    window.setWindowAnimations(SharePlatformResources.anim.socialize_shareboard_animation);
                    window.setGravity(Gravity.BOTTOM);
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                }
            }
        }

        void setItemClickListener(@Nullable OnPlatformSelectedListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        void setPlatforms(List<SharePlatform> primary, List<SharePlatform> secondary) {
            this.primaryPlatforms = primary;
            this.secondaryPlatforms = secondary;
        }
    }
}
