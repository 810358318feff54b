/*
 * Single-fragment activity with a toolbar up arrow for the report screen, whose newIntent stores
 * the fragment class name and optional arguments as the extras "fragment_class_name" and
 * "fragment_args".
 */
package com.bilibili.bplus.following.home.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;

import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;

public class FollowingReportActivity extends StubSingleFragmentWithToolbarActivity {

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Routes the up arrow through onBackPressed so the keyboard is hidden there too.
        getToolbar().setNavigationOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden after the base back handling, using the decor view's window
        // token; no IME service means no hiding.
        super.onBackPressed();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public static Intent newIntent(@NonNull Context context, @NonNull Class<? extends Fragment> fragment, @Nullable Bundle args) {
        Intent intent = new Intent(context, FollowingReportActivity.class);
        intent.putExtra("fragment_class_name", fragment.getName());
        // A null args bundle leaves the "fragment_args" extra unset.
        if (args != null) {
            intent.putExtra("fragment_args", args);
        }
        return intent;
    }
}
