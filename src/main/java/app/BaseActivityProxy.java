package app;

import android.os.Bundle;

import app.player.EventBusProvider;
import app.player.HotPromoFragment;

import com.bilibili.lib.ui.BaseToolbarActivity;
import com.squareup.otto.Bus;

import tv.danmaku.bili.R;

/**
 * The hot page (bilibili://pegasus/hotpage, opened under its route name HotPageActivityProxy): the
 * hot list under the navigation bar. The list posts on the page's event bus.
 */
public class BaseActivityProxy extends BaseToolbarActivity implements EventBusProvider {
    private final Bus bus = new Bus("HotPage");

    @Override
    public Bus getBus() {
        return bus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        ensureToolbar();
        showBackButton();
        setTitle(R.string.pegasus_index_hot);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, new HotPromoFragment()).commit();
        }
    }
}
