/*
 * Sends favorite, delete and report requests for a clip and reports each outcome to the listener
 * passed in, mostly as a string resource id through onResultCode. The API client singleton is
 * fetched once in the constructor. For favorites, the callbacks also update the video object that
 * was passed in, once the request answers. The start, stop and release hooks from
 * Callbacks.BaseListener have empty bodies here.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.bplus.clipvideo.core.api.ClipVideoPlayerApiClient;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideo;
import com.bilibili.okretro.OkRetroGeneralCallback;

public class ClipActionPresenter
    implements Callbacks.BaseListener {

  private Callbacks.IndexListener view;
  private ClipVideoPlayerApiClient clipApi;

  public ClipActionPresenter(Callbacks.IndexListener view) {
    this.view = view;
    clipApi = ClipVideoPlayerApiClient.getInstance();
  }

  /**
   * The type string selects the action: only "add" and "cancel" give feedback, and any other value
   * still sends the request but both callbacks stay silent. The id is cast to int, so only values
   * up to 2147483647 pass unchanged.
   */
  public void updateFavorite(long id, final String type, final ClipVideo video) {
    clipApi.collectVideo((int) id, type, new OkRetroGeneralCallback() {
      @Override
      public void onSuccess(Object data) {
        // Delegates to the Void overload; the cast succeeds only for a null payload.
        onSuccess((Void) data);
      }

      public void onSuccess(Void aVoid) {
        if (type.equals("add")) {
          view.onResultCode(AppResources7.StringIds.clip_collect_success);
          // The local isFav flag changes only after the server confirms, so a failed request
          // leaves it as it was.
          video.isFav = true;
        } else if (type.equals("cancel")) {
          view.onResultCode(AppResources7.StringIds.clip_uncollect_success);
          video.isFav = false;
        }
      }

      @Override
      public void onError(Throwable t) {
        if (type.equals("add")) {
          view.onResultCode(AppResources7.StringIds.clip_collect_fail);
        } else if (type.equals("cancel")) {
          view.onResultCode(AppResources7.StringIds.clip_uncollect_fail);
        }
      }
    });
  }

  /**
   * The position is captured when the request is made and is not looked up again when the answer
   * arrives; on success it is handed to onItemSelected.
   */
  public void deleteClip(long id, final int position) {
    clipApi.deleteVideo(id, new ApiCallback4() {
      @Override
      public void onResult(@Nullable Object data) {
        // The payload must be null or a String, or this cast throws.
        onDeleteSuccess((String) data);
      }

      public void onDeleteSuccess(@Nullable String data) {
        view.onItemSelected(position);
      }

      @Override
      public void onError(Throwable throwable) {
        view.onResultCode(AppResources7.StringIds.tip_delete_fail);
      }
    });
  }

  /**
   * The outcome reaches the listener only as a success or failure tip.
   */
  public void reportClip(int videoId, String msgStr, long other) {
    clipApi.reportVideo(videoId, msgStr, other, new ApiCallback4() {
      @Override
      public void onResult(@Nullable Object data) {
        onReportSuccess((String) data);
      }

      public void onReportSuccess(@Nullable String data) {
        view.onResultCode(AppResources7.StringIds.tip_report_succ);
      }

      @Override
      public void onError(Throwable throwable) {
        view.onResultCode(AppResources7.StringIds.tip_report_fail);
      }
    });
  }

  @Override
  public void onStart() {

  }

  @Override
  public void onStop() {

  }

  @Override
  public void onRelease() {

  }
}
