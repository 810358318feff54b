/*
 * Installs the Toolbar found by id as the activity's action bar, then sets its title and shows the
 * up button.
 */
package app.player;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * 初始化Toolbar
 */
public class ToolbarHelper {
    public static void setupToolbar(AppCompatActivity activity, int titleId, String title) {
        // The view with this id must be a Toolbar, or the cast throws.
        Toolbar toolbar = (Toolbar) activity.findViewById(titleId);
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
