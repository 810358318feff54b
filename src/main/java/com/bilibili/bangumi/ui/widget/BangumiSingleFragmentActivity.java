/*
 * Activity with a toolbar and back button that hosts one fragment, named by class in its launch
 * intent. createIntent packs the class name and optional arguments, and onCreate instantiates that
 * class with those arguments and adds it into the content layout.
 */
package com.bilibili.bangumi.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import app.player.ResourceIds2;

import com.bilibili.lib.ui.BaseToolbarActivity;

public class BangumiSingleFragmentActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.LayoutIds.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        // Runs only on first creation; after recreation the fragment manager restores the
        // fragment, so adding it again would create a second copy.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            String clzName = extras.getString("fragment_class_name");
            Bundle extra = extras.getBundle("fragment_args");
            // A missing or empty class name fails at once with an exception.
            if(TextUtils.isEmpty(clzName)){
                throw new NullPointerException("The specified Fragment class name is empty!");
            }
            Fragment fragment = Fragment.instantiate(this, clzName, extra);
            getSupportFragmentManager().beginTransaction().add(ResourceIds2.Id.content_layout, fragment).commit();
        }
    }

    /**
     * The class name travels as a string and is resolved by reflection in onCreate, so the
     * fragment class needs a public no-argument constructor.
     */
    public static Intent createIntent(Context context, Class<? extends Fragment> clazz, Bundle extra){
        Intent intent = new Intent(context, BangumiSingleFragmentActivity.class);
        intent.putExtra("fragment_class_name", clazz.getName());
        if(extra != null){
            intent.putExtra("fragment_args", extra);
        }
        return intent;
    }
}
