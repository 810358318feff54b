package tv.danmaku.bili.ui.favorite;

import app.player.ItemPagerAdapter2;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.bili.ui.topic.TopicCenterFragment;

/** The favourites' topic tab (bilibili://main/favorite/topic): the account's favourite topics. */
public class FavoriteTopicActions {

    public static class TopicRouteHandler implements Action<ItemPagerAdapter2.FragmentFactory> {
        @Override
        public ItemPagerAdapter2.FragmentFactory act(RouteRequest2 request) {
            return TopicCenterFragment::new;
        }
    }
}
