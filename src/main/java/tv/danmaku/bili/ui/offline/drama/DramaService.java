/*
 * Exposes the drama store's operations behind an interface. The adapter forwards each call
 * unchanged to a DramaManager, which makes its package-private methods usable wherever a listener
 * receives the service in onReady.
 */
package tv.danmaku.bili.ui.offline.drama;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.Pair2;

import java.util.ArrayList;

public interface DramaService {
    void putDrama(long dramaId, String dramaTitle, ArrayList<DramaVideo> dramaVideos);

    void removeVideo(long dramaId, long avid);

    @Nullable
    Pair2<DramaInfo, DramaVideo> findVideo(long avid);

    @NonNull
    ArrayList<Long> getVideoIds(long dramaId);

    /**
     * Holds no state of its own, so every call carries the manager's rules, including the need for
     * drama data to be loaded already.
     */
    class DramaServiceAdapter implements DramaService {
        private DramaManager manager;

        DramaServiceAdapter(DramaManager manager) {
            this.manager = manager;
        }

        @Override
        public void putDrama(long dramaId, String dramaTitle, ArrayList<DramaVideo> dramaVideos) {
            manager.putDrama(dramaId, dramaTitle, dramaVideos);
        }

        @Override
        public void removeVideo(long dramaId, long avid) {
            manager.removeVideo(dramaId, avid);
        }

        @Override
        @Nullable
        public Pair2<DramaInfo, DramaVideo> findVideo(long avid) {
            return manager.findVideo(avid);
        }

        @Override
        @NonNull
        public ArrayList<Long> getVideoIds(long dramaId) {
            return manager.getVideoIds(dramaId);
        }
    }
}
