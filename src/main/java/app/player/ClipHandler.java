package app.player;

import android.content.Context;
import android.net.Uri;

import java.util.Locale;

public final class ClipHandler extends BaseRouteHandler {
    @Override
    public boolean matches(int type, int subType) {
        // Accepts type 5 only. It must not overlap another handler, since RouteHandlers returns
        // the first match.
        return type == 5;
    }

    @Override
    public boolean isValid(RouteParams params) {
        return params != null && params.targetId > 0;
    }

    @Override
    public void navigate(Context context, RouteParams params) {
        // Locale.US keeps the id in ASCII digits, so targetId 42 ends the path with "/42".
        Uri clipUri = Uri.parse(String.format(Locale.US, "bilibili://clip/%d", params.targetId));
        routeWithUri(context, clipUri, params);
    }
}
