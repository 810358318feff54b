package app.player;

import com.bilibili.videodownloader.model.VideoDownloadEntry;

/**
 * Supplies a resolver for each entry, plus the DASH index processor.
 */
public interface ResolverFactory2 {
    MediaResolver2 createTask(VideoDownloadEntry entry, ProgressCallback stat);

    DashIndexProcessor getIndexProcessor();
}
