/*
 * Hook that takes a download entry and its parsed DASH media index, and returns the index to use
 * in its place or throws ResolveException.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.DashMediaIndex;
import com.bilibili.videodownloader.model.VideoDownloadEntry;

public interface DashIndexProcessor {

    DashMediaIndex applyDashIndex(@NonNull Context context, @NonNull VideoDownloadEntry entry, @NonNull DashMediaIndex raw) throws ResolveException;
}
