/*
 * Keeps one Bus and one SubscriptionHolder per activity and ties the holder to the activity
 * lifecycle. The holder is bound in onCreate, registered in onResume and unregistered in onPause
 * when isEventBusEnabled is true, and unregistered again in onDestroy without that check. getBus
 * hands the Bus to anything that treats the activity as an EventBusProvider, such as fragments
 * that bind their own holders to it.
 */
package tv.danmaku.bili.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import app.player.EventBusProvider;
import com.squareup.otto.Bus;
import app.player.SubscriptionHolder;

import com.bilibili.lib.ui.BaseAppCompatActivity;

import tv.danmaku.bili.utils.CrashReporter;

@Deprecated
public abstract class BaseActivity extends BaseAppCompatActivity implements EventBusProvider {

    private Bus logger = new Bus("Activity");
    private SubscriptionHolder eventBus = new SubscriptionHolder();


    @Override
    public Bus getBus() {
        return logger;
    }

    public boolean isEventBusEnabled() {
        return true;
    }

    public final SubscriptionHolder getEventBus() {
        return eventBus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding happens here because onCreate always runs before onResume, where the holder is
        // first registered.
        eventBus.bindTo(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isEventBusEnabled()) {
            eventBus.register(this);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isEventBusEnabled()) {
            SubscriptionHolder.unregisterIfNeeded(eventBus);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Passes whatever getScreenOrientation returns, so a subclass override changes this value
        // as well.
        CrashReporter.getConfigInt(getApplicationContext(), getScreenOrientation());
    }

    @Override
    protected int getScreenOrientation() {
        // The default leaves the orientation to the system.
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SubscriptionHolder.unregisterIfNeeded(eventBus);
    }

    @Deprecated
    protected void applyStatusBarColor() {
    }
}
