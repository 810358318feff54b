/*
 * Takes credentials and a validate flag; release is called during teardown.
 */
package tv.danmaku.bili.ui.login;

public interface LoginPresenter {
    void login(String username, String password, boolean validate);
    void release();
}
