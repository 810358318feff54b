package com.bilibili.bplus.following.publish.view;

import android.content.Context;
import android.content.Intent;

/**
 * The older share-to-dynamic screen of Android 4.4 and older ("share_publish").
 */
public class FollowingShareTransformActivity extends FollowingPublishActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, FollowingShareTransformActivity.class);
    }
}
