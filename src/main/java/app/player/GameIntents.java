/*
 * Two static helpers get objects from the global Router. createDetailIntent passes a DownloadInfo
 * under "game.bundle.key.info" to the biligame detail action and casts the result to Intent.
 * createPendingIntent passes an existing Intent under "game.bundle.key.intent" and casts the
 * result to PendingIntent.
 */
package app.player;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.lib.router.Router;

/**
 * 通过路由创建游戏详情及通知使用的Intent。
 */
public class GameIntents {

  public static Intent createDetailIntent(@NonNull Context context, DownloadInfo downloadInfo) {
    return (Intent) Router.getGlobal()
        .withContext(context)
        .withExtra("game.bundle.key.info", downloadInfo)
        .get("action://biligame/detail");
  }

  public static PendingIntent createPendingIntent(@NonNull Context context, Intent intent) {
    return (PendingIntent) Router.getGlobal()
        .withContext(context)
        .withExtra("game.bundle.key.intent", intent)
        .get("action://biligame/notification/pending-intent");
  }
}
