/*
 * Hosts one fragment inside a toolbar layout with the search support of SearchableActivity,
 * choosing the fragment by class name from the launching intent. newIntent stores that class name
 * and an optional argument Bundle as extras. onCreate reads them back, applies the show_offline
 * flag to the download entry, then instantiates the fragment and adds it to content_layout.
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

public class SearchableSingleFragmentActivity extends SearchableActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.bili_app_activity_with_toolbar);
        ensureToolbar();
        setupNavigation();
        // After recreation the fragment manager restores the fragment itself, so adding it only on
        // a first create avoids a duplicate.
        if (savedInstanceState == null) {
            // Expects the extras written by newIntent. fragment_class_name must name a Fragment
            // subclass with a public no-argument constructor for Fragment.instantiate.
            final Bundle arguments = getIntent().getExtras();
            final String fragmentClassName = arguments.getString("fragment_class_name");
            final Bundle fragmentArguments = arguments.getBundle("fragment_args");
            // show_offline defaults to true, and newIntent never sets it, so intents built there
            // show the download entry.
            final boolean offline = arguments.getBoolean("show_offline", true);
            setDownloadVisible(offline);
            final Fragment fragment = Fragment.instantiate(this, fragmentClassName, fragmentArguments);
            getSupportFragmentManager().beginTransaction()
                    .add(AppId.content_layout, fragment)
                    .commit();
        }
    }

    public static Intent newIntent(@NonNull Context context,
                                   @NonNull Class<? extends Fragment> fragmentClass,
                                   @Nullable Bundle arguments) {
        final Intent intent = new Intent(context, SearchableSingleFragmentActivity.class);
        intent.putExtra("fragment_class_name", fragmentClass.getName());
        if (arguments != null) {
            intent.putExtra("fragment_args", arguments);
        }
        return intent;
    }

    /**
     * The flag is passed to setSearchVisible. setOfflineEnabled below is the one that reaches
     * setDownloadVisible, the same setter onCreate uses for show_offline.
     */
    public void setOfflineVisible(boolean offline) {
        super.setSearchVisible(offline);
    }

    public void setOfflineEnabled(boolean visible) {
        super.setDownloadVisible(visible);
    }
}
