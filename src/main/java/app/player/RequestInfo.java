package app.player;

import android.support.annotation.Nullable;

import java.util.Map;

/** A request as its signing and reporting read it: where it goes and the pairs it carries. */
public interface RequestInfo {

    /** 1: described by its URL (UriRequestInfo), 2: by a map of parameters (MapRequestInfo). */
    int getType();

    @Nullable
    String getHost();

    @Nullable
    String getPath();

    Map<String, String> getParams();
}
