package com.bilibili.upper.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.upper.draft.DraftListFragment;

import app.player.R;

/**
 * 草稿箱: the upload drafts (DraftListFragment). Extras: show_bar (whether it stands as its own
 * page with its bar, false when the picker opens it as a step) and from (where drafts reopen into:
 * 1 the centre, 3 the video picker; a link's "from" query).
 */
public class DraftManagerActivity extends BaseToolbarActivity {

    public static Intent createIntent(Context context, boolean fromPicker, int from) {
        return new Intent(context, DraftManagerActivity.class)
                .putExtra("from_picker", fromPicker)
                .putExtra("from", from);
    }

    /** bilibili://uper/user_center/draft/?from=N */
    public static Intent createIntentFromUri(Context context, Uri uri) {
        int from = 1;
        String value = uri.getQueryParameter("from");
        if (value != null) {
            try {
                from = Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
                // a link without a number opens the drafts as the centre does
            }
        }
        return createIntent(context, false, from);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        ensureToolbar();
        showBackButton();
        setTitle(R.string.upper_draft_title);
        if (getSupportFragmentManager().findFragmentById(R.id.content_layout) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, DraftListFragment.newInstance(getIntent().getIntExtra("from", 1)))
                    .commit();
        }
    }
}
