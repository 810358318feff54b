/*
 * Gives EventBus fixed subscriber metadata for three live-module classes, so it can find their
 * handler methods from a table. The static block fills a map keyed by subscriber class once, when
 * the class loads. getSubscriberInfo then does a plain lookup in that map and returns null for any
 * class that is not listed.
 */
package app.player;

import com.bilibili.norraria.videoliveplayer.ui.live.home.AutoPlayCardHelper;
import com.bilibili.norraria.videoliveplayer.ui.live.home.LiveHomePresenter;
import com.bilibili.bililive.videoliveplayer.ui.live.home.LiveHomeTabFragment;
import com.bilibili.norraria.videoliveplayer.ui.live.tag.LiveAllTagActivity;
import com.bilibili.norraria.videoliveplayer.ui.live.tag.NewTagEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/** EventBus subscriber index for the live module. */
public class LiveEventSubscriberIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBERS;

    static {
        SUBSCRIBERS = new HashMap<Class<?>, SubscriberInfo>();

        // Each entry names a handler method and its event type, and all are delivered on the main
        // thread in posting order (MAIN_ORDERED). The true flag asks EventBus to also check
        // superclass subscriber info.
        register(new SimpleSubscriberInfo(LiveHomePresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onTagAdded", LiveAllTagActivity.TagAddedEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        register(new SimpleSubscriberInfo(LiveAllTagActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onTagAdded", LiveAllTagActivity.TagSelectEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onNewTagShow", NewTagEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // Here the event type is a fragment class, so posting that fragment instance reaches
        // onSmallWindowAttach.
        register(new SimpleSubscriberInfo(AutoPlayCardHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSmallWindowAttach", LiveHomeTabFragment.class, ThreadMode.MAIN_ORDERED),
        }));

    }

    private static void register(SubscriberInfo info) {
        // If the same subscriber class were registered twice, the later entry would replace the
        // earlier one.
        SUBSCRIBERS.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // A class that is not in the map yields null, which tells EventBus this index has no entry
        // for it.
        SubscriberInfo info = SUBSCRIBERS.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
