/*
 * A one-row list section for a broadcast tip the user can dismiss. The section reports a row only
 * when the tip text has content that is not blank. Its holder shows the text, opens the tip's link
 * on tap and hides the row when the close icon is tapped. Hiding saves the row's size and
 * collapses it to zero; showing restores that saved size, so the two helpers work as a pair.
 */
package app.player;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.app.vip.module.VipBroadcastTipInfo;
import com.bilibili.app.vip.router.VipRouter;

public class VipTopBroadcastAdapter extends RenderableSection {
	private VipBroadcastTipInfo tipInfo;
	private int viewType;

	public VipTopBroadcastAdapter(int viewType) {
		super();
		this.viewType = viewType;
	}

	@Override
	public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_layout_vip_top_broadcast, parent, false);
		// The tip-show report fires whenever a holder is created, separately from the report made
		// on each bind below.
		VipReporter.reportTipShow();
		return new VipTopBroadcastViewHolder(view);
	}

	@Override
	public Object getItem2(int index) {
		return tipInfo;
	}

	@Override
	public int getCount5() {
		// A tip made only of whitespace counts as empty, so no row appears for it.
		return tipInfo == null || TextUtils.isEmpty(tipInfo.tip) || TextUtils.isEmpty(tipInfo.tip.trim()) ? 0 : 1;
	}

	@Override
	public int getItemViewType(int position) {
		return viewType;
	}

	public void setTipInfo(VipBroadcastTipInfo tipInfo) {
		this.tipInfo = tipInfo;
	}

	static class VipTopBroadcastViewHolder extends RecyclerAdapterBase.ViewHolderBase {
		private TextView titleView;
		private ImageView closeButton;
		/**
		 * The size the row had before it was hidden; showBroadcast puts it back.
		 */
		private int shownWidth;
		private int shownHeight;
		/**
		 * The tip object the user closed. It is compared by identity, so a new object with the
		 * same text shows again.
		 */
		private VipBroadcastTipInfo closedInfo;

		VipTopBroadcastViewHolder(View itemView) {
			super(itemView);

			titleView = (TextView) itemView.findViewById(R.id.text);
			closeButton = (ImageView) itemView.findViewById(R.id.close);
		}

		@Override
		public void bindData(Object data) {
			if (data instanceof VipBroadcastTipInfo) {
				VipBroadcastTipInfo info = (VipBroadcastTipInfo) data;
				if (TextUtils.isEmpty(info.tip) || TextUtils.isEmpty(info.tip.trim())) {
					hideBroadcast();
					return;
				}

				// A tip the user closed stays hidden when the list rebinds it.
				if (info != closedInfo) {
					showBroadcast();
				}
				// This report runs on every bind that has text, even while a closed tip stays
				// hidden.
				VipReporter.reportVipTipShow(info.tip);
				titleView.setText(info.tip);
				if (!TextUtils.isEmpty(info.link)) {
					itemView.setOnClickListener((v) -> {
						VipReporter.reportVipTipClick(info.tip);
						VipReporter.reportTipClick();
						VipRouter.openVipWeb(v.getContext(), info.link);
					});
				} else {
					// Clearing the listener keeps a recycled holder from opening a previous tip's
					// link.
					itemView.setOnClickListener(null);
				}

				closeButton.setOnClickListener((v) -> {
					VipReporter.reportVipTipCloseClick(info.tip);
					closedInfo = info;
					hideBroadcast();
				});
			} else {
				hideBroadcast();
			}
		}

		private void hideBroadcast() {
			RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
			if (layoutParams == null) {
				return;
			}

			// The size is saved only while the row is visible, so a second hide does not overwrite
			// it with the zeroed values.
			if (itemView.getVisibility() != View.GONE) {
				shownWidth = layoutParams.width;
				shownHeight = layoutParams.height;
			}
			itemView.setVisibility(View.GONE);
			// GONE together with zero width and height keeps the hidden row from taking space in
			// the list.
			layoutParams.height = 0;
			layoutParams.width = 0;
		}

		private void showBroadcast() {
			// A row that is already showing keeps its current size; only a hidden row is restored.
			if (itemView.getVisibility() != View.GONE) {
				return;
			}
			RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
			layoutParams.width = shownWidth;
			layoutParams.height = shownHeight;
			itemView.setLayoutParams(layoutParams);
			itemView.setVisibility(View.VISIBLE);
		}
	}
}
