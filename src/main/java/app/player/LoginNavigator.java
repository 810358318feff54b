/*
 * Contract for opening the login screen from an activity or a support fragment, with a request
 * code for the result.
 */
package app.player;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * 用来跳转登录页面
 */
public interface LoginNavigator {
    void startLoginFromActivity(Activity activity, int requestCode);
    void startLoginFromFragment(Fragment fragment, int requestCode);

}
