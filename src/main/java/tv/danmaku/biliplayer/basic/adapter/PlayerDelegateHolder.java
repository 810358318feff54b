/*
 * Couples activity lifecycle delivery, inherited from ActivityCallbacks, with a nested Delegate
 * that hands out player factories, config, a pref accessor, adapter classes, a view provider and a
 * controller switcher. PlayerAdapter reaches this Delegate through getPlayerDelegate and reads
 * getPrefAccessor from it.
 */
package tv.danmaku.biliplayer.basic.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.ControllerProvider;
import app.player.DanmakuFactoryProvider;
import app.player.HandlerEntry;
import app.player.InterceptorFactory;
import app.player.MediaResolverFactory2;
import app.player.PlayerConfig3;
import app.player.PlayerFactory2;
import app.player.VideoGenerator;
import app.player.ResourceResolverFactory;

import java.util.List;

import tv.danmaku.biliplayer.basic.context.ConfigReader;

public interface PlayerDelegateHolder extends ActivityCallbacks {

    /**
     * Getters without annotations, such as getPrefAccessor and getViewProviderHolder, state no
     * nullability, unlike the annotated ones.
     */
    interface Delegate {

        @NonNull
        PlayerFactory2 getPlayerEventHandler();

        @Nullable
        DanmakuFactoryProvider getPlayerSession();

        @NonNull
        MediaResolverFactory2 getPlayerSetting();

        @Nullable
        InterceptorFactory getPlayerInfo();

        @Nullable
        PlayerConfig3 getPlayerConfig();

        ConfigReader getPrefAccessor();

        @Nullable
        ResourceResolverFactory getPlayerUi();

        /**
         * Lists PlayerAdapter subclasses as classes rather than instances.
         */
        List<Class<? extends PlayerAdapter>> getAdapterClasses();

        void setSize(int width, int height);

        boolean isOfflineMode();

        VideoGenerator getPlayerParamsSource();

        List<HandlerEntry> getMediaList();

        ViewProvider getViewProviderHolder();

        ControllerProvider getMediaControllerSwitcher();
    }

}
