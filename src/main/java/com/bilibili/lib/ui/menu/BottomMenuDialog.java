/*
 * Shows MenuItem2 rows in a full-width dialog that slides up from the screen bottom. Builder
 * collects the items and copies them into a new dialog. onCreate then asks each item for a fresh
 * view, sets its divider and hands it the dialog so a click can close it. onStart sizes and pins
 * the window.
 */
package com.bilibili.lib.ui.menu;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.bilibili.lib.ui.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 从底部弹出的菜单
 */

public class BottomMenuDialog extends android.support.v7.app.AppCompatDialog {

    /**
     * Filled only by Builder.build, and read once when the dialog is created.
     */
    private List<MenuItem2> items = new ArrayList<>();

    protected BottomMenuDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Done in onStart, when the window exists, so size, gravity and the bottom-up animation
        // apply on every start.
        Window window = getWindow();
        if (window != null) {
            // Full width, wrapped height, pinned to the bottom.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  //show from bottom view
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.Widget_App_BottomUpMenu);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.bili_app_layout_bottom_dialog_menu);

        View closeButton = findViewById(R.id.close);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        LinearLayout menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
        if (menuLayout != null) {
            for (int i = 0; i < items.size(); i++) {
                MenuItem2 item = items.get(i);
                View view = item.createView(null, menuLayout);
                // The first row hides its divider and every later row shows one. This must follow
                // createView, which is where the item finds its divider view.
                if (i > 0 && i < items.size()) {
                    item.setDividerVisibility(View.VISIBLE);
                } else {
                    item.setDividerVisibility(View.GONE);
                }
                // Inserting at index i puts the rows first, ahead of any children the layout
                // already declares.
                menuLayout.addView(view, i);
                // Lets the row's click handler dismiss this dialog.
                item.setDialog(this);
            }
        }
    }

    public static class Builder {

        private List<MenuItem2> items = new ArrayList<>();
        private Context context;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder addItems(@NonNull Collection<? extends MenuItem2> items) {
            this.items.addAll(items);
            return this;
        }

        /**
         * Each call makes a separate dialog that shares the same item objects.
         */
        public BottomMenuDialog build() {
            BottomMenuDialog menuDialog = new BottomMenuDialog(context);
            menuDialog.items.addAll(this.items);
            return menuDialog;
        }
    }
}
