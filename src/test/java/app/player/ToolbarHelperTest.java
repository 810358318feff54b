package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tv.danmaku.bili.R;

@RunWith(RobolectricTestRunner.class)
public class ToolbarHelperTest {

    @Test
    public void theToolbarBecomesTheActionBarWithTitleAndUpButton() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        activity.setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        controller.create();
        Toolbar toolbar = new Toolbar(activity);
        toolbar.setId(R.id.tab_title);
        activity.setContentView(toolbar);

        ToolbarHelper.setupToolbar(activity, R.id.tab_title, "History");

        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals("History", toolbar.getTitle().toString());
        assertEquals("History", actionBar.getTitle().toString());
        assertNotEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }
}
