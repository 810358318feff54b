/*
 * Actions a LoginPresenter can trigger: open verify, show a control dialog, open a web page.
 */
package tv.danmaku.bili.ui.login;

public interface LoginNavigator {

    void openVerify(String url);

    void showControlDialog(String url, String msg);

    void openWebPage(String url, String title);

}
