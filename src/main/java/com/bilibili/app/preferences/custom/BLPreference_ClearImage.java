package com.bilibili.app.preferences.custom;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;

import app.player.ErrorReporter2;
import app.player.ToastHelper;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.bilibili.app.preferences.PreferenceResources;
import com.bilibili.commons.io.FileIo;
import com.bilibili.lib.image.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import tv.danmaku.bili.widget.preference.BLPreference;

/**
 * 删除图片
 */
public class BLPreference_ClearImage extends BLPreference {
	private Handler handler = new Handler();
	private CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();

	public BLPreference_ClearImage(Context context) {
		super(context);
	}

	public BLPreference_ClearImage(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public BLPreference_ClearImage(Context context, AttributeSet attributeSet, int i) {
		super(context, attributeSet, i);
	}

	@Override protected void onClick() {
		super.onClick();
		// setEnabled(false) is undone only by the delayed runnable below, and only when getContext() is still
		// non-null at that point.
		setEnabled(false);
		
		
		// A null getContext() calls cancellationTokenSource.cancel(), and the token from that source is
		// also handed to the continuation.
		Task.callInBackground(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				if (getContext() == null) {
					cancellationTokenSource.cancel();
				} else {
					//图片缓存清理
					ImageLoader.getInstance().clear();

					//压缩缓存
					File compressDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
							.getAbsolutePath() + File.separator + "bili" + File.separator + ".compress");
					// Only an existing directory is deleted, so a missing one is not treated as an
					// error.
					if (compressDir.exists() && compressDir.isDirectory()) {
						try {
							FileIo.deleteDirectory(compressDir);
						} catch (IOException e) {
							ErrorReporter2.report(e);
							throw e;
						}
					}
				}
				return null;
			}
		}).continueWith(new Continuation<Void, Object>() {
			@Override
			public Object then(Task<Void> task) throws Exception {
				// The toast and setEnabled(true) wait 1000 ms on handler. getContext() is checked again because it
				// may be null by then.
				handler.postDelayed(new Runnable() {
					@Override public void run() {
						Context context = getContext();
						if (context == null) {
							cancellationTokenSource.cancel();
						} else {
							setEnabled(true);
							ToastHelper.showShort(context, PreferenceResources.string.toast_image_has_been_cleared);
						}
					}
				}, 1000);

				return null;
			}
		}, Task.UI_THREAD_EXECUTOR, cancellationTokenSource.getToken());
	}

	/**
	 * Cancels the source unless cancellationTokenSource.isCancellationRequested() already reports it as cancelled. Any
	 * exception from this is swallowed, so onDetached() does not throw from here.
	 */
	@Override
	public void onDetached() {
		super.onDetached();
		try {
			if (!cancellationTokenSource.isCancellationRequested()) {
				cancellationTokenSource.cancel();
			}
		} catch (Exception ignore) {
		}
	}
}
