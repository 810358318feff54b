package app.player;

import java.util.Collections;
import java.util.Map;

/**
 * The teenagers mode pages' events: which button was clicked, which page was shown, which step
 * succeeded.
 */
public final class TeenagerModelStats {

    private static final String PREFIX = "main.teenagersmode.";

    private TeenagerModelStats() {
    }

    private static void click(String name, Map<String, String> extras) {
        EventReporter2.reportClick(false, PREFIX + name + ".click", extras);
    }

    private static void show(String name) {
        EventReporter2.reportExposure(false, PREFIX + name + ".show", null);
    }

    public static void clickOpen() {
        click("open", null);
    }

    public static void clickClose() {
        click("close", null);
    }

    public static void clickChangePswd() {
        click("change-password", null);
    }

    public static void clickLogoutUnlock() {
        click("logout-unlock", null);
    }

    public static void clickCurfewVerify() {
        click("curfew-verify", null);
    }

    public static void clickAntiAddictionVerify() {
        click("anti-addiction-verify", null);
    }

    /** The code names the step the link was on. */
    public static void reportFindPswdClick(String code) {
        click("find-password", Collections.singletonMap("from", code));
    }

    public static void reportCurfewShow() {
        show("curfew");
    }

    public static void reportAntiAddictionShow() {
        show("anti-addiction");
    }

    public static void reportOpenSuccess(String from) {
        click("open-success", Collections.singletonMap("from", from));
    }

    public static void reportChangePswdSuccess(String from) {
        click("change-password-success", Collections.singletonMap("from", from));
    }

    public static void reportCloseSuccess() {
        click("close-success", null);
    }

    public static void reportCurfewVerifySuccess() {
        click("curfew-verify-success", null);
    }

    public static void reportAntiAddictionVerifySuccess() {
        click("anti-addiction-verify-success", null);
    }

    public static void reportLogoutLimitSuccess() {
        click("logout-unlock-success", null);
    }
}
