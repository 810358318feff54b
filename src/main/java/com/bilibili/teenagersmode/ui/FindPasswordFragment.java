package com.bilibili.teenagersmode.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.danmaku.bili.R;

import com.bilibili.lib.ui.BaseFragment;

/**
 * How to get a forgotten teenagers mode password reset.
 */
public class FindPasswordFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.teenagers_mode_layout_fragment_find_password, container, false);
    }
}
