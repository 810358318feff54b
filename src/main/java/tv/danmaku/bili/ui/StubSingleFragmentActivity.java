/*
 * Deprecated host that shows one fragment, chosen by class name in the launching intent, under a
 * toolbar. newIntent writes the class name and an optional argument Bundle as extras, and onCreate
 * reads them back to instantiate the fragment and add it to content_layout. Unlike the searchable
 * variant, it reads no show_offline flag.
 */
package tv.danmaku.bili.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import tv.danmaku.bili.AppResources.AppId;
import tv.danmaku.bili.AppResources.LayoutRes2;

@Deprecated
public class StubSingleFragmentActivity extends BaseToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.bili_app_activity_with_toolbar);
        ensureToolbar();
        setupNavigation();
        // Runs only on a first create. After recreation the fragment manager restores the
        // fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            final Bundle arguments = getIntent().getExtras();
            final String fragmentClassName = arguments.getString("fragment_class_name");
            final Bundle fragmentArguments = arguments.getBundle("fragment_args");
            final Fragment fragment = Fragment.instantiate(this, fragmentClassName, fragmentArguments);
            getSupportFragmentManager().beginTransaction()
                    .add(AppId.content_layout, fragment)
                    .commit();
        }
    }

    public static Intent newIntent(@NonNull Context context,
                                   @NonNull Class<? extends Fragment> fragmentClass,
                                   @Nullable Bundle arguments) {
        final Intent intent = new Intent(context, StubSingleFragmentActivity.class);
        intent.putExtra("fragment_class_name", fragmentClass.getName());
        // When arguments is null, no fragment_args extra is written. getBundle then returns null,
        // so the fragment is instantiated without arguments.
        if (arguments != null) {
            intent.putExtra("fragment_args", arguments);
        }
        return intent;
    }
}
