package app.player;

import java.util.ArrayList;

/** A download listener that also hears the packages whose downloads the service dropped from its cache. */
public interface PkgListObserver extends DownloadStatusListener {
    void onCacheRemove(ArrayList<String> pkgNames);
}
