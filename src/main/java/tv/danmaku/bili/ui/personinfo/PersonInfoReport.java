/*
 * Sends statistics for the personal info page through two reporters: button clicks go to
 * InfoEyesManager under a fixed event id with the action "click", and named events go to
 * EventReporter2. AccountInfoClicks holds the event names that callers pass in.
 */
package tv.danmaku.bili.ui.personinfo;

import app.player.EventReporter2;
import com.bilibili.lib.infoeyes.InfoEyesManager;

/**
 * Info eyes 统计上报类
 */
public class PersonInfoReport {

    /**
     * Every click shares the id "000225" and the "click" action, so the button string is the only
     * part that tells clicks apart.
     */
    public static void reportPersonInfoClick(String button) {
        InfoEyesManager.getInstance().report(false, "000225", button,
                "click");
    }

    public static void reportPersonInfoEvent(String event) {
        EventReporter2.report(false, event);
    }

    public static class AccountInfoClicks {
        public static String clickNickname    = "account_info_nickname_click";
        public static String clickQrcode      = "account_info_qrcode_click";
        public static String clickHead        = "account_info_head_click";
        public static String clickPendant     = "account_info_pendant_click";
        public static String clickGender      = "account_info_gender_click";
        public static String clickBirth       = "account_info_birth_click";
        public static String clickSignature   = "account_info_signature_click";
        public static String clickBack        = "account_info_back_click";

        public static String clickInviteCodeCreate   = "main.account-information.invite-code.create.click";
    }
}
