package app.player;

import android.content.Context;
import android.net.Uri;

import java.util.Locale;

public final class BangumiHandler extends BaseRouteHandler {
    @Override
    public boolean matches(int type, int subType) {
        return type == 1 && subType == 1;
    }

    @Override
    public boolean isValid(RouteParams params) {
        // Only episodeId is checked here, because navigate never reads targetId.
        return params != null && params.episodeId > 0;
    }

    @Override
    public void navigate(Context context, RouteParams params) {
        // %s formats the long the same way Long.toString does, so the id appears as plain decimal
        // digits.
        Uri epUri = Uri.parse(String.format(Locale.US, "https://www.bilibili.com/bangumi/play/ep%s", params.episodeId));
        routeWithUri(context, epUri, params);
    }
}
