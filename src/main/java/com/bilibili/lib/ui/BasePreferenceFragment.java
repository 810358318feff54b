package com.bilibili.lib.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The settings screens' base: a preference list whose top padding a screen may set at any time,
 * before its view exists (kept until then) or after.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {
    private int paddingTop = -1;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyPaddingTop();
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        applyPaddingTop();
    }

    private void applyPaddingTop() {
        RecyclerView list = getView() == null ? null : getListView();
        if (list != null && paddingTop >= 0) {
            list.setPadding(list.getPaddingLeft(), paddingTop, list.getPaddingRight(), list.getPaddingBottom());
        }
    }
}
