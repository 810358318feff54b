/*
 * Gets a local file for an image URL. It first checks the image loader's disk cache; otherwise it
 * prefetches the URL into the disk cache and looks the file up again. A cache hit calls back
 * synchronously on the caller's thread, while the prefetch paths deliver onSuccess or onFailure
 * through the UI executor. When a callback is given, every path ends in one of the two.
 */
package app.player;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.lib.image.ImageLoader;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.util.concurrent.Executors;

/**
 * 图片文件加载
 */
public class ImageFileLoader {

  public interface ImageFileCallback {

    void onSuccess(@NonNull File file);

    void onFailure();
  }

  /**
   * Lets callers override only the callback they need; both defaults do nothing.
   */
  public abstract static class SimpleImageFileCallback implements ImageFileCallback {

    @Override public void onSuccess(@NonNull File file) {

    }

    @Override public void onFailure() {
    }
  }

  public static void loadFile(@Nullable final Activity activity, @Nullable final String url,
      @Nullable final ImageFileCallback callback) {
    File file = ImageLoader.getInstance().getFileForUrl(url);
    if (file != null && file.exists()) {
      if (callback != null) {
        callback.onSuccess(file);
      }
    } else if (activity != null && !TextUtils.isEmpty(url)) {
      DataSource<Void> dataSource =
          ImageRequestBuilder2.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(url), null);
      // Each fetch creates a new cached thread pool to run these subscriber callbacks.
      dataSource.subscribe(new BaseDataSubscriber<Void>() {
        @Override protected void onNewResultImpl(DataSource<Void> dataSource) {
          // Runs on a thread from that pool, so the polling below does not block the UI thread. In
          // the worst case it gives up after about 100 × 10 ms = 1 s.
          File cachedFile = ImageLoader.getInstance().getFileForUrl(url);
          //缓存文件可能尚未写入，最多重试100次，每次等待10ms
          for (int i = 0; i < 100 && cachedFile == null; i++) {
            try {
              Thread.sleep(10L);
            } catch (InterruptedException e) {
            }
            cachedFile = ImageLoader.getInstance().getFileForUrl(url);
          }
          // Copied into a final local because the lambda needs an effectively final variable.
          final File file = cachedFile;
          TaskExecutors2.getUiExecutor().execute(() -> {
            if (!activity.isFinishing()) {
            }

            if (file != null && file.exists()) {
              if (callback != null) {
                callback.onSuccess(file);
              }
            } else {
              if (callback != null) {
                callback.onFailure();
              }
            }
          });
        }

        @Override protected void onFailureImpl(DataSource<Void> dataSource) {
          TaskExecutors2.getUiExecutor().execute(() -> {
            if (!activity.isFinishing()) {
            }

            if (callback != null) {
              callback.onFailure();
            }
          });
        }
      }, Executors.newCachedThreadPool());
    } else {
      if (callback != null) {
        callback.onFailure();
      }
    }
  }
}
