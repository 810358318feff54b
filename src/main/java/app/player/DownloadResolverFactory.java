package app.player;

import com.bilibili.videodownloader.model.VideoDownloadEntry;

/**
 * The downloads' resolvers: each entry resolves through the app's media resolver chain (the
 * playurl API), and a DASH index is downloaded as the resolver gave it.
 */
public class DownloadResolverFactory implements ResolverFactory2 {

    @Override
    public MediaResolver2 createTask(VideoDownloadEntry entry, ProgressCallback stat) {
        return new MediaResolver2.Builder().build();
    }

    @Override
    public DashIndexProcessor getIndexProcessor() {
        return (context, entry, raw) -> raw;
    }
}
