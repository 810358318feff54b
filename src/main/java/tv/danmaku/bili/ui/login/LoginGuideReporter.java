/*
 * Reports login-guide events through InfoEyesManager. Each static method fills a new InfoEvent
 * with a name and an action, URI-encodes both into a two-element array, and sends it under the
 * same event id with false as the first argument. The methods share no state.
 */
package tv.danmaku.bili.ui.login;

import android.net.Uri;

import com.bilibili.lib.infoeyes.InfoEyesManager;

/**
 *统计登录引导页面相关信息
 */
public class LoginGuideReporter {
    public static void reportGuideShow() {
        InfoEvent event = new InfoEvent();
        event.name = "login_guide_show";
        event.action = "show";
        InfoEyesManager.getInstance().report(false, "000225", event.toEncodedPairs());
    }

    public static void reportLoginClick() {
        InfoEvent event = new InfoEvent();
        event.name = "login_guide_login_click";
        event.action = "click";
        InfoEyesManager.getInstance().report(false, "000225", event.toEncodedPairs());
    }
    public static void reportRegisterClick() {
        InfoEvent event = new InfoEvent();
        event.name = "login_guide_register_click";
        event.action = "click";
        InfoEyesManager.getInstance().report(false, "000225", event.toEncodedPairs());
    }
    public static void reportSkipClick() {
        InfoEvent event = new InfoEvent();
        event.name = "login_guide_skip_click ";
        event.action = "click";
        InfoEyesManager.getInstance().report(false, "000225", event.toEncodedPairs());
    }
    public static void reportDisappearTimes() {
        InfoEvent event = new InfoEvent();
        event.name = "login_guide_disappear_times";
        event.action = "times";
        InfoEyesManager.getInstance().report(false, "000225", event.toEncodedPairs());
    }


    private static class InfoEvent {
        public String name;
        public String action;

        public String[] toEncodedPairs() {
            // The order is name then action, and Uri.encode escapes reserved characters, e.g. a
            // space becomes %20.
            return new String[]{Uri.encode(name), Uri.encode(action)};
        }
    }
}
