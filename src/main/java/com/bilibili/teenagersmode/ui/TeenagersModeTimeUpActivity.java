package com.bilibili.teenagersmode.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bilibili.lib.ui.BaseAppCompatActivity;

/**
 * Shown when the day's time is up or the curfew begins: the password step that the intent's
 * "state" names (curfew or anti-addiction) lets the user go on.
 */
public class TeenagersModeTimeUpActivity extends BaseAppCompatActivity {

    private int containerId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        containerId = TeenagersModeActivity.FragmentHost.setUp(this);
        if (savedInstanceState == null) {
            switchFragment(PasswordFragment.class.getName(), getIntent().getExtras(), false);
        }
    }

    public void switchFragment(String fragmentClass, @Nullable Bundle args, boolean addToBackStack) {
        TeenagersModeActivity.FragmentHost.show(this, containerId, fragmentClass, args, addToBackStack);
    }
}
