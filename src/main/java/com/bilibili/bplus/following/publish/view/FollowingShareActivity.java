package com.bilibili.bplus.following.publish.view;

import android.content.Context;
import android.content.Intent;

/**
 * The share-to-dynamic screen of Android 4.4 and older, opened on the saved draft.
 */
public class FollowingShareActivity extends FollowingPublishActivity {

    public static Intent restoreDraft(Context context) {
        return new Intent(context, FollowingShareActivity.class).putExtra("key_last_editor", true);
    }
}
