package tv.danmaku.bili.router;

import android.app.Application;
import android.support.annotation.NonNull;

import com.bilibili.lib.router.Router;

import com.bilibili.lib.router.ModuleAccountUi;
import com.bilibili.lib.router.ModuleAd;
import com.bilibili.lib.router.ModuleAuthinfo;
import com.bilibili.lib.router.ModuleAuthorspace;
import com.bilibili.lib.router.ModuleBangumi;
import com.bilibili.lib.router.ModuleBiliEnv;
import com.bilibili.lib.router.ModuleBiligame;
import com.bilibili.lib.router.ModuleBiliwallet;
import com.bilibili.lib.router.ModuleBplus;
import com.bilibili.lib.router.ModuleCharge;
import com.bilibili.lib.router.ModuleClip;
import com.bilibili.lib.router.ModuleColumn;
import com.bilibili.lib.router.ModuleComic;
import com.bilibili.lib.router.ModuleComment2;
import com.bilibili.lib.router.ModuleDblconfig;
import com.bilibili.lib.router.ModuleEmoticon;
import com.bilibili.lib.router.ModuleFeedback;
import com.bilibili.lib.router.ModuleFollowing;
import com.bilibili.lib.router.ModuleFreedatawrapper;
import com.bilibili.lib.router.ModuleHistory;
import com.bilibili.lib.router.ModuleIm;
import com.bilibili.lib.router.ModuleImageEditor;
import com.bilibili.lib.router.ModuleImagepicker;
import com.bilibili.lib.router.ModuleLive;
import com.bilibili.lib.router.ModuleLiveStreaming;
import com.bilibili.lib.router.ModuleMain;
import com.bilibili.lib.router.ModuleMall;
import com.bilibili.lib.router.ModuleMusic;
import com.bilibili.lib.router.ModulePainting;
import com.bilibili.lib.router.ModulePegasus;
import com.bilibili.lib.router.ModulePersoninfo;
import com.bilibili.lib.router.ModulePlaySet;
import com.bilibili.lib.router.ModulePreferences;
import com.bilibili.lib.router.ModuleQrcode;
import com.bilibili.lib.router.ModuleRank;
import com.bilibili.lib.router.ModuleRechargePay;
import com.bilibili.lib.router.ModuleRelation;
import com.bilibili.lib.router.ModuleSearch;
import com.bilibili.lib.router.ModuleShare;
import com.bilibili.lib.router.ModuleShareWrapper;
import com.bilibili.lib.router.ModuleSmallApp;
import com.bilibili.lib.router.ModuleTeenagersMode;
import com.bilibili.lib.router.ModuleTheme;
import com.bilibili.lib.router.ModuleUper;
import com.bilibili.lib.router.ModuleUriResolver;
import com.bilibili.lib.router.ModuleVip;

/**
 * Sets up the app's two routers: the global module router (com.bilibili.lib.router) and the
 * interceptor chain of com.bilibili.lib.blrouter, which ends with the web fallback.
 */
public final class RouterInitializer {

    private RouterInitializer() {
    }

    public static void init(@NonNull Application app) {
        Router.getGlobal().attach(app);
        com.bilibili.lib.blrouter.Router blRouter = com.bilibili.lib.blrouter.Router.INSTANCE;
        blRouter.init(app);
        blRouter.addInterceptor(new ExternalSchemeInterceptor());
        blRouter.addInterceptor(new SchemeInterceptor());
        blRouter.addInterceptor(new LocalRouteInterceptor());
        blRouter.addInterceptor(new UriResolveInterceptor());
        blRouter.addInterceptor(new UriResolveInterceptor2());
        blRouter.addInterceptor(new WebRouteInterceptor());
    }

    /**
     * The main process routes into every module.
     */
    @SuppressWarnings("unchecked")
    public static void registerDefaults() {
        Router.getGlobal().install(
                ModuleAccountUi.class,
                ModuleAd.class,
                ModuleAuthinfo.class,
                ModuleAuthorspace.class,
                ModuleBangumi.class,
                ModuleBiliEnv.class,
                ModuleBiligame.class,
                ModuleBiliwallet.class,
                ModuleBplus.class,
                ModuleCharge.class,
                ModuleClip.class,
                ModuleColumn.class,
                ModuleComic.class,
                ModuleComment2.class,
                ModuleDblconfig.class,
                ModuleEmoticon.class,
                ModuleFeedback.class,
                ModuleFollowing.class,
                ModuleFreedatawrapper.class,
                ModuleHistory.class,
                ModuleIm.class,
                ModuleImageEditor.class,
                ModuleImagepicker.class,
                ModuleLive.class,
                ModuleLiveStreaming.class,
                ModuleMain.class,
                ModuleMall.class,
                ModuleMusic.class,
                ModulePainting.class,
                ModulePegasus.class,
                ModulePersoninfo.class,
                ModulePlaySet.class,
                ModulePreferences.class,
                ModuleQrcode.class,
                ModuleRank.class,
                ModuleRechargePay.class,
                ModuleRelation.class,
                ModuleSearch.class,
                ModuleShare.class,
                ModuleShareWrapper.class,
                ModuleSmallApp.class,
                ModuleTeenagersMode.class,
                ModuleTheme.class,
                ModuleUper.class,
                ModuleUriResolver.class,
                ModuleVip.class
        );
    }
}
