/*
 * Shows the splash as a muted video that fills its container, cropping whatever overflows.
 * bindImage drops the root view's first child and puts a TextureView at the bottom of the float
 * container. Once the surface is ready, a player is made on it and starts by itself when
 * preparation ends, and both are released when the surface goes. A layout listener reruns
 * adjustVideoLayout whenever the container's size changes.
 */
package tv.danmaku.bili.ui.splash;

import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.danmaku.bili.AppResources;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class TextureSplashView extends FloatSplashFragment {

  private Surface surface;
  private IjkMediaPlayer mediaPlayer;
  private TextureView textureView;

  /**
   * getView() must be a ViewGroup whose first child is the view being replaced.
   */
  @Override public void bindImage() {
    ((ViewGroup) getView()).removeViewAt(0);

    textureView = new TextureView(getContext());
    textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
      @Override public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Kept in a field so the destroy callback can release it.
        TextureSplashView.this.surface = new Surface(surface);
        mediaPlayer = new IjkMediaPlayer(getApplicationContext());
        // No start() call follows; with this option set, playback begins as soon as prepareAsync
        // completes.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);
        try {
          mediaPlayer.setDataSource(splash.videoUrl);
        } catch (java.io.IOException e) {
          // the clip can't be opened: nothing plays, and the surface's end releases the player
          return;
        }
        mediaPlayer.setVolume(0, 0);
        mediaPlayer.setSurface(TextureSplashView.this.surface);
        mediaPlayer.prepareAsync();
      }

      @Override public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

      }

      // Returning true lets the TextureView release the SurfaceTexture itself once the player and
      // Surface are gone.
      @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (TextureSplashView.this.surface != null) {
          TextureSplashView.this.surface.release();
          TextureSplashView.this.surface = null;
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

    FrameLayout container = (FrameLayout) getView().findViewById(AppResources.AppId.float_container);
    // Index 0 puts the video beneath the container's other children, so they draw over it.
    container.addView(textureView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    // Layouts that keep the same width and height skip the resize.
    container.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
      final int width = right - left;
      final int height = bottom - top;
      final int oldWidth = oldRight - oldLeft;
      final int oldHeight = oldBottom - oldTop;
      boolean sizeChanged = width != oldWidth || height != oldHeight;
      if (sizeChanged) {
        adjustVideoLayout(width, height);
      }
    });
  }

  /**
   * Example: a 1080x1920 container and a 1080x1080 video give scales of 1.0 and about 1.78, so the
   * view becomes 1920 wide and 420 pixels hang off each side.
   */
  private void adjustVideoLayout(int width, int height) {
    // scale the video to cover the container; the overflow is cut off by negative padding
    final float widthScale = width * 1.f / splash.videoWidth;
    final float heightScale = height * 1.f / splash.videoHeight;

    final View displayView = textureView;
    int childWidth = width;
    int childHeight = height;
    int paddingX = 0;
    int paddingY = 0;
    // Using the larger scale makes both sides at least as big as the container, which covers it
    // with no bars.
    if (widthScale > heightScale) {
      final float scaledHeight = splash.videoHeight * widthScale;
      // The +.5f rounds to the nearest pixel rather than truncating.
      paddingY = (int) ((scaledHeight - height) / 2.f + .5f);
      childHeight = (int) (scaledHeight + .5f);
    } else {
      final float scaledWidth = heightScale * splash.videoWidth;
      paddingX = (int) ((scaledWidth - width) / 2.f + .5f);
      childWidth = (int) (scaledWidth + .5f);
    }

    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) displayView.getLayoutParams();
    layoutParams.width = childWidth;
    layoutParams.height = childHeight;
    layoutParams.gravity = Gravity.CENTER;
    displayView.setLayoutParams(layoutParams);
    displayView.setPadding(-paddingX, -paddingY, -paddingX, -paddingY);
  }
}
