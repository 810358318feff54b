/*
 * Sends three kinds of click event to InfoEyesManager, each on a bolts background task so the
 * caller's thread is not blocked. All three use the same event id and a false first flag. The
 * contribute click adds the task id, and the authentication click adds the account mid and the
 * provider id, each as a string.
 */
package app.player;

import android.content.Context;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.infoeyes.InfoEyesManager;

public class MythClickReporter {
    public static void reportContributeClick(int taskId){
        bolts.Task.callInBackground(() -> {
            InfoEyesManager.getInstance().report(false, "000225", "myth_contribute_button_click", "click", taskId + "");
            return null;
        });
    }

    public static void reportShootClick(){
        bolts.Task.callInBackground(() -> {
            InfoEyesManager.getInstance().report(false, "000225", "myth_shoot_click", "click");
            return null;
        });
    }

    public static void reportAuthenticationClick(Context context, int providerId){
        bolts.Task.callInBackground(() -> {
            InfoEyesManager.getInstance().report(false, "000225", "myth_contribute_authentication_click", "click", BiliAccount.getInstance(context).getMid() + "", providerId + "");
            return null;
        });
    }
}
