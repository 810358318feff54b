/*
 * Turns a route request into the Intent for a creator-center screen, chosen by the path of the uri
 * string carried in the request extras. act and resolve both delegate to buildIntent. It returns
 * null when there is no context or when the teenager restriction blocks "upper"; otherwise it
 * always yields an intent. When the app secret equals the android_i value, the transparent
 * activity is used without reading the uri. Paths are matched exactly after trimming, and an empty
 * or unmatched path falls back to the main creator-center screen.
 */
package app.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.studio.videoeditor.bgm.bgmlist.BgmListIntents;
import com.bilibili.upper.activity.ArchiveEntranceActivity;
import com.bilibili.upper.activity.ArchiveManagerActivity;
import com.bilibili.upper.activity.ArchiveTempActivity;
import com.bilibili.upper.activity.DraftManagerActivity;
import com.bilibili.upper.activity.UpperCenterMainActivity;
import com.bilibili.upper.activity.UpperTransparentActivity;
import com.bilibili.upper.contribute.up.ui.UperOpenUploadAuthActivity;

/**
 * 创作中心路由，根据uri的path返回对应的Intent
 */
public class UpperRouterHandler implements Action<Intent> {

    private final String platform = "android";
    private final String platformB = "android_b";
    /**
     * Compared with the configured app secret to pick the transparent-activity branch.
     */
    private final String platformI = "android_i";

    @Override
    public Intent act(RouteRequest2 request) {
        return resolve(request);
    }


    public Intent resolve(RouteRequest2 request) {
        return buildIntent(request);
    }

    @Nullable
    private Intent buildIntent(RouteRequest2 request) {
        Intent intent = null;
        // Without a context no Intent can be built, so null is returned.
        if (request.context != null) {
            // 青少年模式拦截
            if (TeenagerModeManager.getInstance().isRestricted("upper")) {
                // 禁止跳转相关功能
                ToastUtils.showShort(request.context, R.string.upper_teenager_limit_toast);
                return null;
            }

            if (platformI.equals(BiliConfig.getAppSecret())) {
                intent = new Intent(request.context, UpperTransparentActivity.class);
            } else {
                Bundle params = request.extras;
                // Extras are read without a null check and must carry the full uri under "uri".
                // Only its path, and for "/v/" its fragment, are inspected.
                Uri originalUri = Uri.parse(params.getString("uri"));

                Log.d("UpperRouterHandler", "---originalUri--" + originalUri);

                String path = originalUri.getPath();
                // A uri with no path opens the main screen instead of failing.
                if (TextUtils.isEmpty(path)) {
                    intent = UpperCenterMainActivity.createIntent(request.context);
                } else {
                    // Trailing slashes matter: a path of "/user_center/draft" does not match the
                    // draft case and falls to the default main screen.
                    switch (path.trim()) {
                        case "/user_center/archive_entrance/":
                            intent = ArchiveEntranceActivity.createIntent(request.context, originalUri.toString());
                            break;
                        case "/user_center/bgm_list/":
                            intent = BgmListIntents.createIntentWithParams(request.context, originalUri.toString());
                            break;
                        // The only case matched without a trailing slash; it passes the parsed Uri
                        // rather than its string form.
                        case "/user_center/open_launch_bili": {
                            intent = UperOpenUploadAuthActivity.createIntent(request.context, originalUri);
                        }
                        break;
                        case "/user_center/add_archive/":
                            intent = new Intent(request.context, ArchiveTempActivity.class)
                                    .putExtra("JUMP_PARAMS", originalUri.toString());
                            break;
                        case "/user_center/charge_center/": {
                            // The charge center ignores the incoming uri and opens a fixed web
                            // address through the main route launcher.
                            Uri chargeCenterUri = Uri.parse("https://member.example/studio/gabriel/elec-charge/bill");
                            intent = MainRouteLauncher.resolveUriIntent(request.context, chargeCenterUri, false);
                        }
                        break;
                        case "/user_center/draft/":
                            intent = DraftManagerActivity.createIntentFromUri(request.context, originalUri);
                            break;
                        case "/user_center/manuscript-list/":
                            intent = ArchiveManagerActivity.createIntent(request.context);
                            break;
                        case "/v/":
                            // The "/v/" path is split further by the uri fragment.
                            intent = resolveAudioIntent(originalUri.getFragment(), request);
                            break;

                        default:
                            intent = UpperCenterMainActivity.createIntent(request.context);
                            break;
                    }
                }
            }
        }
        return intent;
    }

    private Intent resolveAudioIntent(@Nullable String fragment, RouteRequest2 request) {
        if ("/audios".equals(fragment)) {
            // A fragment of exactly "/audios" opens the archive manager with type 2; any other
            // fragment, including null, opens the main screen.
            return ArchiveManagerActivity.createIntentWithType(request.context, 2);
        }

        return UpperCenterMainActivity.createIntent(request.context);
    }
}
