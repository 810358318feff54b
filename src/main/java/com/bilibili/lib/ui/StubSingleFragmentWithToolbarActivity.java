/*
 * Hosts one fragment inside a toolbar layout. onCreate sets the layout and sets up the toolbar
 * with a back button. On first creation it then instantiates the fragment named in the intent and
 * adds it to content_layout. createIntent fills the two extras that onCreate reads.
 */
package com.bilibili.lib.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import app.R;

public class StubSingleFragmentWithToolbarActivity extends BaseToolbarActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        setupToolbar();
        showBackButton();
        // Skipped on recreation because the fragment manager restores the existing fragment, and
        // adding it again would create a second copy.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            String className = bundle.getString("fragment_class_name");
            Fragment f = Fragment.instantiate(this, className, bundle.getBundle("fragment_args"));
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_layout, f)
                    .commit();
        }
    }

    public static Intent createIntent(@NonNull Context context, @NonNull Class<? extends Fragment> fragmentClazz, @Nullable Bundle args) {
        Intent intent = new Intent(context, StubSingleFragmentWithToolbarActivity.class);
        intent.putExtra("fragment_class_name", fragmentClazz.getName());
        // Without args the key is absent, so getBundle in onCreate returns null and the fragment
        // gets no arguments.
        if (args != null) {
            intent.putExtra("fragment_args", args);
        }
        return intent;
    }

}
