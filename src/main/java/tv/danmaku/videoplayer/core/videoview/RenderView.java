/*
 * The view that displays video frames, behind a common interface. A RenderEventListener must be
 * set before start, and media players are then attached to and detached from it. PlayerFactory
 * creates instances, and TextureVideoView implements it on a TextureView.
 */
package tv.danmaku.videoplayer.core.videoview;

import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface RenderView {
    String getName();

    View getView();

    void setRenderEventListener(RenderEventListener listener);

    void start();

    void stop();

    void setVideoSize(int width, int height);

    void setSampleAspectRatio(int sarNum, int sarDen);

    void setVideoLayout(int layout);

    void setVideoRotation(int degree, int target);

    void setKeepScreen(boolean enable);

    void attachMediaPlayer(IMediaPlayer player);

    void detachMediaPlayer(IMediaPlayer player);
}
