/*
 * Reads the saved video clip edit sessions on the calling thread and passes the list to the
 * callback, but only when a callback is given.
 */
package app.player;

import android.content.Context;

import com.bilibili.bplus.clipvideo.ui.draft.VideoClipEditSession;

import java.util.List;

public class DraftLoader {
    public interface DraftCallback {
        void onDraftsLoaded(List<VideoClipEditSession> drafts);
    }

    public void loadDrafts(Context context, DraftCallback callback) {
        List<VideoClipEditSession> drafts = VideoClipEditSession.readFromDraft(context);
        if (callback != null) {
            callback.onDraftsLoaded(drafts);
        }
    }
}
