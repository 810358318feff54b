/*
 * Plays the splash video muted on top of the image the base class binds. dismissSplash adds a
 * TextureView that spans the screen's width and keeps the video's aspect ratio, centered
 * vertically in the float container. When the surface is ready it creates a player that starts by
 * itself once prepared, and it releases the player and surface when the surface is destroyed.
 */
package tv.danmaku.bili.ui.splash;

import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import tv.danmaku.bili.AppResources;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoSplashView extends FloatSplashFragment {

  private Surface surface;
  private IjkMediaPlayer mediaPlayer;

  @Override public void bindImage() {
    // The base image is bound first, so the video view added afterward sits on top of it.
    super.bindImage();
    dismissSplash();
  }

  private void dismissSplash() {
    int width = getResources().getDisplayMetrics().widthPixels;
    // Example: a 1080-pixel screen and a 1280x720 video give 1080*720/1280 = 607.5, rounded to
    // 608.
    int height = (int) (1.0f * width * splash.videoHeight / splash.videoWidth + 0.5f);

    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER_VERTICAL);
    TextureView textureView = new TextureView(getContext());
    textureView.setLayoutParams(params);
    ((FrameLayout) getView().findViewById(AppResources.AppId.float_container)).addView(textureView);

    textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
      @Override public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        VideoSplashView.this.surface = new Surface(surface);
        mediaPlayer = new IjkMediaPlayer(getApplicationContext());
        // The player starts on its own when prepared, so start() is never called.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);
        try {
          mediaPlayer.setDataSource(splash.videoUrl);
        } catch (java.io.IOException e) {
          // the clip can't be opened: nothing plays, and the surface's end releases the player
          return;
        }
        mediaPlayer.setVolume(0, 0);
        mediaPlayer.setSurface(VideoSplashView.this.surface);
        mediaPlayer.prepareAsync();
      }

      @Override public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

      }

      // Returning true lets the TextureView release the SurfaceTexture once the player and Surface
      // are gone.
      @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (VideoSplashView.this.surface != null) {
          VideoSplashView.this.surface.release();
          VideoSplashView.this.surface = null;
        }
        if (mediaPlayer != null) {
          mediaPlayer.release();
          mediaPlayer = null;
        }
        return true;
      }

      @Override public void onSurfaceTextureUpdated(SurfaceTexture surface) {

      }
    });
  }
}
