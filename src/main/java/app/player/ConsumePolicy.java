package app.player;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bilibili.base.BiliContext;

/** Events are uploaded only while a network is connected; offline they wait in the store. */
public final class ConsumePolicy {

    private ConsumePolicy() {
    }

    public static boolean canConsume() {
        Application app = BiliContext.getApplication();
        if (app == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
