package app.player;

import android.content.Context;
import android.net.Uri;

import java.util.Locale;

public final class VideoHandler extends BaseRouteHandler {
    @Override
    public boolean matches(int type, int subType) {
        if (subType < 0) {
            subType = 0;//负数子类型按0处理
        }
        return type == 1 && subType == 0;
    }

    @Override
    public boolean isValid(RouteParams params) {
        return params != null && params.targetId > 0;
    }

    @Override
    public void navigate(Context context, RouteParams params) {
        // Uses targetId, not episodeId, which is the same id that isValid checks.
        Uri videoUri = Uri.parse(String.format(Locale.US, "bilibili://video/%d", params.targetId));
        routeWithUri(context, videoUri, params);
    }
}
