package app.player;

import android.os.Bundle;

import com.bilibili.lib.homepage.startdust.menu.AnimatorParamProvider;
import com.bilibili.lib.homepage.startdust.menu.BadgeProvider;
import com.bilibili.lib.homepage.startdust.menu.DynamicMenuItem;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.router.Router;

/**
 * The route of a home page top-menu entry (its url): the BadgeProvider that the entry's
 * DynamicMenuItem asks for. The badge and the icon animation come with the request (the menu
 * config's badgeType, badgeNumber, lottieJson and animatorIcon); choosing the entry opens its page.
 */
public abstract class MenuBadgeAction implements Action<BadgeProvider> {

    /** The page that choosing the entry opens. */
    protected abstract String getPageUri();

    @Override
    public BadgeProvider act(final RouteRequest2 request) {
        final Bundle extras = request.extras;
        final String badgeId = request.uri.toString();
        return new BadgeProvider() {
            @Override
            public ContextInitializer getBadge() {
                // Runs once the item stands in the menu, whose badge listener hears the badge id.
                return context -> UriDispatcher.getInstance().dispatch(badgeId,
                        BadgeInfo.create(extras.getInt("badgeNumber"), extras.getInt("badgeType")));
            }

            @Override
            public void consumeBadge() {
                Router.getGlobal().withContext(request.context).open(getPageUri());
            }

            @Override
            public AnimatorParamProvider getAnimatorProvider() {
                return () -> {
                    DynamicMenuItem.DynamicMenuItemAnimatorParam param = new DynamicMenuItem.DynamicMenuItemAnimatorParam();
                    param.lottieJson = extras.getString("lottieJson");
                    param.animatorIconUrl = extras.getString("animatorIcon");
                    // The animation plays once a badge id: the action view keeps the icon it played under this key.
                    param.animatorFinishKey = "menu_animator_finished_" + badgeId;
                    return param;
                };
            }
        };
    }
}
