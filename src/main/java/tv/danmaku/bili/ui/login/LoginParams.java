/*
 * Holds no state; newInstance only returns a new empty instance.
 */
package tv.danmaku.bili.ui.login;

public class LoginParams {

    public static LoginParams newInstance() {
        return new LoginParams();
    }

}
