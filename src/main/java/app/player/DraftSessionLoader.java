/*
 * Reads saved edit sessions and loads each one's video duration. Any duration strictly between
 * 9500 and 10000 is rounded up to 10000. The list is then passed to the listener on the calling
 * thread before the method returns; a null listener is skipped.
 */
package app.player;

import android.content.Context;

import com.bilibili.bplus.painting.edit.media.model.VideoClipEditSession;

import java.util.List;

public class DraftSessionLoader {
    public void readDrafts(Context context, final OnDraftsLoadedListener listener) {
        final List<VideoClipEditSession> sessions = VideoClipEditSession.readFromDraft(context);
        for (VideoClipEditSession session : sessions) {
            session.readVideoDuration();
            int videoDuration = session.getVideoDurationSeconds();
            // Only the open interval is adjusted: 9700 becomes 10000, while 9500 and 10000 stay as
            // they are.
            if (videoDuration > 9500 && videoDuration < 10000) {
                session.setVideoDurationSeconds(10000);
            }
        }

        if (listener != null) {
            listener.onDraftsLoaded(sessions);
        }
    }

    public interface OnDraftsLoadedListener {
        void onDraftsLoaded(List<VideoClipEditSession> sessions);
    }
}
