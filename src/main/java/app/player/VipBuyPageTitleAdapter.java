/*
 * A one-row list section that shows a title with an optional subtitle. The owner sets the title
 * info, and the section reports a row only when that info has a non-empty title. The row uses the
 * view type given at construction. Its holder inflates the header layout and binds the title and
 * subtitle into it.
 */
package app.player;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.app.vip.module.VipBuyPageTitleInfo;

public class VipBuyPageTitleAdapter extends RenderableSection {

	private VipBuyPageTitleInfo titleInfo;
	private int viewType;

	public VipBuyPageTitleAdapter(int viewType) {
		super();
		this.viewType = viewType;
	}

	@Override
	public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
		return VipBuyPageTitleViewHolder.create(parent);
	}

	@Override
	public Object getItem2(int index) {
		return titleInfo;
	}

	@Override
	public int getCount5() {
		// The count is zero when no info is set or its title is null or empty, so a header without
		// a title takes no space.
		return titleInfo == null || TextUtils.isEmpty(titleInfo.title) ? 0 : 1;
	}

	@Override
	public int getItemViewType(int position) {
		return viewType;
	}

	public void setTitleInfo(VipBuyPageTitleInfo titleInfo) {
		this.titleInfo = titleInfo;
	}

	static class VipBuyPageTitleViewHolder extends RecyclerAdapterBase.ViewHolderBase {
		private TextView titleView;
		private TextView subTitleView;

		VipBuyPageTitleViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.text1);
			subTitleView = (TextView) itemView.findViewById(R.id.text2);
		}

		public static VipBuyPageTitleViewHolder create(ViewGroup parent) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_layout_vip_header_title, parent, false);
			return new VipBuyPageTitleViewHolder(itemView);
		}

		@Override
		public void bindData(Object data) {
			if (data instanceof VipBuyPageTitleInfo) {
				titleView.setText(((VipBuyPageTitleInfo) data).title);
				// An empty subtitle collapses its view with GONE so the title sits alone; a
				// recycled holder bound to a row that has a subtitle makes it visible again.
				if (TextUtils.isEmpty(((VipBuyPageTitleInfo) data).subTitle)) {
					subTitleView.setVisibility(View.GONE);
				} else {
					subTitleView.setVisibility(View.VISIBLE);
					subTitleView.setText(((VipBuyPageTitleInfo) data).subTitle);
				}
			}
		}
	}
}
