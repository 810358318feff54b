/*
 * A horizontal, vertically centred bar that inflates a login layout and forwards taps on its login
 * icon to an OnLoginClickListener. Layout setup and click binding both happen once, from the
 * constructor.
 */
package com.bilibili.app.history.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import app.player.AppResources3;

import com.bilibili.magicasakura.widgets.TintLinearLayout;

public class HistoryLoginView extends TintLinearLayout {
    @Nullable
    private View loginIcon;
    @Nullable
    private OnLoginClickListener loginListener;

    public HistoryLoginView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no inflater, neither gravity, orientation, children nor the click handler are set
        // up.
        if (inflater == null) return;

        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
        View root = inflater.inflate(AppResources3.layout.bili_app_layout_view_history_login, this, true);
        loginIcon = root.findViewById(AppResources3.id.iv_history_login);
        bindClick();
    }

    private void bindClick() {
        if (loginIcon == null) return;

        // The listener is looked up on each tap, so setOnLoginClickedLister may be called before
        // or after the view is built.
        loginIcon.setOnClickListener(view -> {
            if (loginListener != null)
                loginListener.onLoginClick();
        });
    }

    public void setOnLoginClickedLister(OnLoginClickListener listener) {
        loginListener = listener;
    }

    public interface OnLoginClickListener {
        void onLoginClick();
    }
}
