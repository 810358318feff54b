/*
 * Clears a hybrid web view by calling loadUrl with an empty string once its fragment is no longer
 * alive.
 */
package app.player;

import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.bilibili.app.comm.hybrid.BiliWebView;

public class BiliWebViewHelper {
    public static void clearBiliWebView(@Nullable BiliWebView webView, Fragment fragment) {
        // The call is skipped on API level 22 devices of the checked brand, and when webView is
        // null.
        if (!FragmentUtils.isFragmentAlive(fragment) && !((Build.BRAND.contains("vivo") && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) || webView == null)) {
            webView.loadUrl("");
        }
    }
}
