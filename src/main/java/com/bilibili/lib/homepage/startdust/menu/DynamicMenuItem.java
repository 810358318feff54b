/*
 * Badge menu item whose behaviour comes from a BadgeProvider looked up through the global Router.
 * config.badgeId serves as the route, and the badge type, number, Lottie JSON and animator icon
 * are passed as extras. The provider's badge initializer and animation parameters are read once in
 * the constructor and returned to BadgeMenuItem. Selecting the item clears its badge view and
 * tells the provider the badge was consumed.
 */
package com.bilibili.lib.homepage.startdust.menu;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.view.MenuItem;

import app.player.ContextInitializer;

import com.bilibili.lib.router.Router;

public class DynamicMenuItem extends BadgeMenuItem {

    private BadgeProvider badgeProvider;
    @Nullable
    private ContextInitializer badge3;
    @Nullable
    private AnimatorParamProvider animatorProvider;

    public DynamicMenuItem(Context context, Config2 config2) {
        super(context, config2);
        badgeProvider = (BadgeProvider) Router.getGlobal()
                .withContext(context)
                .withExtra("badgeType", config2.badgeType)
                .withExtra("badgeNumber", config2.badgeNumber)
                .withExtra("lottieJson", config2.lottieJson)
                .withExtra("animatorIcon", config2.animatorIcon)
                .get(config2.badgeId);
        // Without a provider both fields stay null, so onCreateMenu will throw; hasBadgeProvider
        // lets callers check for this first.
        if(badgeProvider != null) {
            badge3 = badgeProvider.getBadge();
            animatorProvider = badgeProvider.getAnimatorProvider();
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        boolean isSelected = false;
        // Returns true only when the id matches and a provider exists; the view is reset before
        // the provider consumes the badge.
        if (item.getItemId() == getItemId()) {
            if (badgeProvider != null) {
                resetBadge(item);
                badgeProvider.consumeBadge();
                isSelected = true;
            }
        }
        return isSelected;
    }

    @Nullable
    @Override
    public ContextInitializer getBadgeDrawable() {
        return badge3;
    }

    @Override
    protected String getLogTag() {
        return "DynamicMenuItem";
    }

    @Override
    public int getItemId() {
        // Derived from the badge id, so two items with equal badge ids get the same menu id.
        return config.badgeId.hashCode();
    }

    public boolean hasBadgeProvider() {
        return badgeProvider != null;
    }

    @Nullable
    @Override
    public AnimatorParamProvider getAnimatorProvider() {
        return animatorProvider;
    }

    @Keep
    public static class DynamicMenuItemAnimatorParam {
       public String lottieJson;
       public String lottieFileName;
       public String animatorIconUrl;
       public String animatorFinishKey;
    }
}
