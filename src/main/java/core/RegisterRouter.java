package core;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import tv.danmaku.bili.ui.account.register.RegisterActivity;

/**
 * Opens sign-up. From the sign-in screen it waits for the answer (request 1001): a finished
 * sign-up goes on to the quiz invitation there.
 */
public final class RegisterRouter {

    private RegisterRouter() {
    }

    public static void openRegister(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), RegisterActivity.class), 1001);
    }

    public static void openRegisterFromActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, RegisterActivity.class));
        }
    }
}
