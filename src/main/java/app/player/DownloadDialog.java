/*
 * A full-screen dialog with a transparent background that builds a VideoDownloadSheet lazily,
 * closes itself when the sheet is dismissed, and sends VIP purchase confirmation to a purchase
 * screen. The sheet is built in ensureSheet from whichever of onCreate or show runs first. It is
 * built only once until dismiss or clearSheet drops it. Pages picked in the VIP window are kept in
 * vipPages, so a later onBuySuccess call can start their download.
 */
package app.player;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

import com.bilibili.lib.router.Router;
import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.video.api.BiliVideoDetail;

/**
 * Hosts a VideoDownloadSheet. setData must come before show, because the sheet binds session and
 * detail, and dismiss uses session.
 */
public class DownloadDialog extends android.support.v7.app.AppCompatDialog {
	private VideoDownloadSheet bottomSheet;
	private DownloadHost session;
	private Activity activity;

	private List<SeasonEpisodeItem> vipPages;
	private BiliVideoDetail detail;
	private boolean fullHdEnabled;
	private boolean fullScreen;

	private VideoDownloadSheet.SheetListener sheetCallback = new VideoDownloadSheet.SheetListener() {
		@Override
		public void onShown() {
		}

		@Override
		public void onDismissed() {
			DownloadDialog.this.dismiss();
		}

		@Override
		public void onDownloadStarted(int priority) {
			// Only priority 10010 shows the prompt toast; downloads with any other priority start
			// without feedback here.
			if (priority == 10010) {
				ToastHelper.showShort(DownloadDialog.this.getContext(),
						DownloadDialog.this.getContext()
								.getString(AppResources.StringRes2.video_download_snack_prompt_unicom));
			}
		}
	};

	private DownloadDialog(@NonNull Activity activity) {
		super(activity);

		this.activity = activity;
	}

	public static DownloadDialog create(Activity activity) {
		return new DownloadDialog(activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ensureSheet();
	}

	/**
	 * The null check makes onCreate followed by show build the sheet once. bind copies session and
	 * detail at build time, so a setData call after that does not reach the existing sheet.
	 */
	private void ensureSheet() {
		if (this.bottomSheet == null) {
			bottomSheet = new VideoDownloadSheet(activity, 1);

			bottomSheet.bind(session, detail);
			bottomSheet.setSupportFullHDQuality(fullHdEnabled);
			bottomSheet.setBottomSheetViewListenerCallback(this.sheetCallback);
			bottomSheet.setVipBuyButtonClickListener(new VipQualityDialog.OnVipActionListener() {
				@Override
				public void onCancel(View buyWindow) {
					// Cancelling the VIP window calls show again; the sheet field is still set, so
					// ensureSheet builds nothing new.
					show();
				}

				@Override
				public void onConfirm(View buyWindow, List<SeasonEpisodeItem> items) {
					// These pages are remembered so onBuySuccess can download them once the
					// purchase has gone through.
					vipPages = items;

					Router.getGlobal()
							.withContext(activity)
							.withExtra("appId", "9")
							.withExtra("appSubId", detail == null ? "" :
									String.valueOf(detail.mAvid))
							.withRequestCode(514)
							.open("activity://main/vip-buy");
				}
			});
			// The sheet is shown on this dialog's own window.
			bottomSheet.onShow(getWindow(), fullScreen);
		}
	}

	@Override
	public void show() {
		super.show();
		ensureSheet();
	}

	@Override
	public void dismiss() {
		// Nulling the sheet makes the next show build a fresh one. Stopping the session's client
		// then ends every download it runs, so setData must have supplied a host first.
		super.dismiss();

		this.bottomSheet = null;
		session.getDownloadClient().stopAll();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The attributes object is changed in place to fill the screen, and the background is made
		// transparent so only the sheet's own views are visible.
		Window window = getWindow();
		if (window != null) {
			WindowManager.LayoutParams params = window.getAttributes();

			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;

			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	/**
	 * Unlike dismiss, this only drops the sheet reference and leaves downloads running; the next
	 * ensureSheet builds a new sheet.
	 */
	public void clearSheet() {
		if (this.bottomSheet != null) {
			this.bottomSheet = null;
		}
	}

	public void setData(DownloadHost host, BiliVideoDetail detail) {
		this.detail = detail;
		this.session = host;
	}

	public void setFullHdEnabled(boolean enable) {
		this.fullHdEnabled = enable;
	}

	public void onBuySuccess() {
		// The method does nothing unless a host is set and the sheet exists and is currently
		// shown, so a purchase result that arrives after the sheet closed starts nothing.
		if ((this.session == null) || (this.bottomSheet == null) || (!this.bottomSheet.isShown2())) {
			return;
		}
		ToastHelper.showShort(getContext(), getContext()
				.getString(AppResources.StringRes2.video_download_vip_buy_success));
		this.bottomSheet.startDownload(this.vipPages);
	}
}
