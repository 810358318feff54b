package app.player;

import android.content.Context;
import android.net.Uri;

import java.util.Locale;

public class MusicMenuHandler extends BaseRouteHandler {
    @Override
    public boolean matches(int type, int subType) {
        return type == 19;
    }

    @Override
    public boolean isValid(RouteParams params) {
        return params != null && params.targetId > 0;
    }

    @Override
    public void navigate(Context context, RouteParams params) {
        // "from=message" is added before buildUri appends the anchor and scene, so it always comes
        // first in the query. For example, targetId 7 gives ".../detail/7?from=message".
        Uri uri = Uri.parse(String.format(Locale.US, "bilibili://music/menu/detail/%d", params.targetId))
                .buildUpon()
                .appendQueryParameter("from", "message")
                .build();
        routeWithUri(context, uri, params);
    }
}
