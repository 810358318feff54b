/*
 * Hosts one fragment, named by its class in the launch intent, directly in the window's content
 * view. createIntent writes the fragment class name and an optional argument bundle under the two
 * keys that onCreate reads back to instantiate and add the fragment.
 */
package com.bilibili.lib.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

/**
 * 简单的单Fragment的空Activity
 */
public class StubSingleFragmentActivity extends BaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        // On recreation the fragment manager restores the fragment itself, so adding it only on
        // first creation avoids a second copy.
        if (savedInstanceState == null) {
            // Expects the extras written by createIntent.
            Bundle bundle = getIntent().getExtras();
            String className = bundle.getString("fragment_class_name");
            // getBundle returns null when createIntent received no args, so the fragment is then
            // built without arguments.
            Fragment f = Fragment.instantiate(this, className, bundle.getBundle("fragment_args"));
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(contentView.getId(), f)
                    .commit();
        }
    }

    public static Intent createIntent(@NonNull Context context, @NonNull Class<? extends Fragment> fragmentClazz, @Nullable Bundle args) {
        Intent intent = new Intent(context, StubSingleFragmentActivity.class);
        intent.putExtra("fragment_class_name", fragmentClazz.getName());
        if (args != null) {
            intent.putExtra("fragment_args", args);
        }
        return intent;
    }
}
