package app.player;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.router.Router;

/**
 * 免流外部调用入口：
 * 外部模块使用createIntent、createTargetIntent方法进入免流服务。
 */
public class FreeDataIntents {

  @Nullable public static Intent createIntent(@NonNull Context context, int from,
      boolean jumpToCombine) {
    return buildIntent(context, from, jumpToCombine);
  }

  /**
   * Always sends both the from value and the invoke target, whereas buildIntent checks from first.
   */
  @Nullable public static Intent createTargetIntent(@NonNull Context context, String invokeTarget,
      int from) {
    return (Intent) Router.getGlobal()
        .withContext(context)
        .withExtra("freedata.bundle.key.from", from)
        .withExtra("freedata.bundle.key.invoke.target", invokeTarget)
        .createRoute("action://main/free-data-service")
        .execute();
  }

  @Nullable private static Intent buildIntent(@NonNull Context context, int from,
      boolean jumpToCombine) {
    // A from of zero or below counts as absent: the route is created with no extras, so
    // jumpToCombine is dropped as well.
    if (from > 0) {
      return (Intent) Router.getGlobal()
          .withContext(context)
          .withExtra("freedata.bundle.key.from", from)
          .withExtra("freedata.bundle.key.jump-to-combine", jumpToCombine)
          .createRoute("action://main/free-data-service")
          .execute();
    } else {
      return (Intent) Router.getGlobal().withContext(context)
          .createRoute("action://main/free-data-service").execute();
    }
  }
}
