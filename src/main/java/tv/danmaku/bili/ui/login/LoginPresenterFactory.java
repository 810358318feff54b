/*
 * Chooses LoginPresenter2 or LoginHelper based on the AppSettings.useNewLoginPresenter() flag,
 * passing both the activity and the navigator.
 */
package tv.danmaku.bili.ui.login;

import android.support.v4.app.FragmentActivity;

import tv.danmaku.bili.AppSettings;

public abstract class LoginPresenterFactory {
    public static LoginPresenter create(FragmentActivity activity, LoginNavigator navigator) {
        return AppSettings.useNewLoginPresenter() ? new LoginPresenter2(activity, navigator) : new LoginHelper(activity, navigator);
    }
}
