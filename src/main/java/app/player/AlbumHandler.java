package app.player;

import android.content.Context;
import android.net.Uri;

import java.util.Locale;

public final class AlbumHandler extends BaseRouteHandler {
    @Override
    public boolean matches(int type, int subType) {
        return type == 11;
    }

    @Override
    public boolean isValid(RouteParams params) {
        // A targetId of zero or below is rejected because it would produce a link with no usable
        // album id.
        return params != null && params.targetId > 0;
    }

    @Override
    public void navigate(Context context, RouteParams params) {
        Uri albumUri = Uri.parse(String.format(Locale.US, "bilibili://album/%d", params.targetId));
        routeWithUri(context, albumUri, params);
    }
}
