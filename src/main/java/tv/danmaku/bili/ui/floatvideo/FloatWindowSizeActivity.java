/*
 * Lets the user choose one of three floating-window sizes with a sectioned seek bar and shows a
 * preview image at the chosen size. onCreate stops any floating live playback. computeWindowSizes
 * then fills the pixel tables, initPreview reads the saved index and sizes the preview, and
 * initSeekBar selects that index and listens for changes. This order matters because each step
 * reads fields that the step before it sets. On a change, the new index is saved under
 * "float_window_size", an update route is called, and the preview animates from the old size to
 * the new one.
 */
package tv.danmaku.bili.ui.floatvideo;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.bilibili.base.BiliContext;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.AppResources;

/**
 * 浮窗视频大小设置页面
 */
public class FloatWindowSizeActivity extends BaseToolbarActivity {

	/**
	 * Fractions of the screen width for the small, default and big sizes; their order must match
	 * SIZE_LABELS and the saved index.
	 */
	public static final float[] SIZE_RATIOS = { 0.476f, 0.588f, 0.769f };
	/**
	 * Resolved once, when the class is initialized, through the application context.
	 */
	public static final String[] SIZE_LABELS = {
			BiliContext
					.getApplication()
					.getString(
							AppResources.StringRes2.video_detail_float_window_size_text_small),
			BiliContext
					.getApplication()
					.getString(
							AppResources.StringRes2.video_detail_float_window_size_text_default),
			BiliContext
					.getApplication()
					.getString(
							AppResources.StringRes2.video_detail_float_window_size_text_big) };

	private ScalableImageView previewView;
	private SectionedSeekBar sizeSeekBar;
	private BiliPreferences settings;

	/**
	 * Pixel width and height of the preview for each entry of SIZE_RATIOS, filled by
	 * computeWindowSizes.
	 */
	private int[] windowWidths;
	private int[] windowHeights;
	/**
	 * Index of the size the preview currently shows; createResizeAnimator uses it as the start
	 * size, so it is changed only after the animator is built.
	 */
	private int selectedIndex;

	public static Intent newIntent(Context context) {
		return new Intent(context, FloatWindowSizeActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(AppResources.LayoutRes2.bili_app_activity_float_window_size);

		initToolbar();
		showBackButton();
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(AppResources.StringRes2.pref_title_float_window_size);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mToolbar.setElevation(0f);
		} else {
			getSupportActionBar().setElevation(0f);
		}

		previewView = (ScalableImageView) findViewById(AppResources.AppId.preview_view);
		sizeSeekBar = (SectionedSeekBar) findViewById(AppResources.AppId.seekbar);

		// 停止正在播放的浮窗直播
		Router.getGlobal().get("action://live/float-live/stop");

		computeWindowSizes();
		initPreview();
		initSeekBar();
	}

	private void initSeekBar() {
		sizeSeekBar.setSelectedSection(selectedIndex);
		sizeSeekBar.setOnSectionChangedListener(new SectionedSeekBar.OnSectionChangedListener() {

			@Override
			public void onSectionChanged(int index) {
				// Re-selecting the current section does nothing, so it causes no save, route call
				// or animation.
				if (index != selectedIndex) {
					settings.putInt("float_window_size", index);
					Router.getGlobal().get("action://live/float-live/update-window-size");
					createResizeAnimator(index).start();
					selectedIndex = index;
				}
			}
		});

		sizeSeekBar.setAdapter(new SectionedSeekBar.Adapter() {

			@Override
			public String getLabel(int index) {
				return String.valueOf(SIZE_LABELS[index]);
			}
		});
	}

	/**
	 * Builds a 300 ms set that runs the width and height animators together, from the current
	 * index's size to the target index's size; each update writes one dimension into the preview's
	 * layout params.
	 */
	private AnimatorSet createResizeAnimator(int index) {
		final AnimatorSet animatorSet = new AnimatorSet();
		ValueAnimator widthAnimator = ValueAnimator.ofInt(windowWidths[selectedIndex],
				windowWidths[index]);
		ValueAnimator heightAnimator = ValueAnimator.ofInt(windowHeights[selectedIndex],
				windowHeights[index]);

		widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = previewView.getLayoutParams();
				layoutParams.width = value;
				previewView.setLayoutParams(layoutParams);
			}
		});
		heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = previewView.getLayoutParams();
				layoutParams.height = value;
				previewView.setLayoutParams(layoutParams);
			}
		});

		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.setDuration(300);
		animatorSet.play(heightAnimator).with(widthAnimator);
		animatorSet.start();
		return animatorSet;
	}

	private void initPreview() {
		settings = BiliPreferences.getInstance(this);
		// Falls back to 1, the middle "default" size, when nothing has been saved.
		selectedIndex = settings.getInt("float_window_size", 1);

		// Posted so it runs after onCreate returns; it reads the size tables and selectedIndex,
		// which must already be set by then.
		previewView.post(new Runnable() {

			@Override
			public void run() {
				ViewGroup.LayoutParams layoutParams = previewView.getLayoutParams();
				layoutParams.height = windowHeights[selectedIndex];
				layoutParams.width = windowWidths[selectedIndex];
				FloatWindowSizeActivity.this.previewView.setLayoutParams(layoutParams);

				ImageLoader.getInstance().placeholder(
						AppResources.AppDrawable.ic_preview_float_window,
						FloatWindowSizeActivity.this.previewView);
			}
		});
	}

	private void computeWindowSizes() {
		windowWidths = new int[SIZE_RATIOS.length];
		windowHeights = new int[SIZE_RATIOS.length];

		final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		for (int i = 0; i < SIZE_RATIOS.length; ++i) {
			windowWidths[i] = (int) (metrics.widthPixels * SIZE_RATIOS[i]);
			// Height is the 16:9 share of the width plus one pixel; for a 1080-pixel-wide screen,
			// the small width is 514 and the height is (int)(514 / 16.0 * 9) + 1 = 290.
			windowHeights[i] = (int) ((windowWidths[i] / 16.0) * 9) + 1;
		}
	}
}
