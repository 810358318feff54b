/*
 * A one-row list section showing the current user's header. The owner sets the user info. The
 * holder loads the background image and then, depending on login state, shows either the account's
 * avatar and name with explanatory texts, or a default avatar that opens the login screen. Two
 * constraint groups switch these sets of views together.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.support.constraint.Group;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.app.vip.module.VipUserInfo;
import com.bilibili.app.vip.router.VipRouter;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.image.ImageLoader;

public class VipUserInfoAdapter extends RenderableSection {
	private VipUserInfo userInfo;
	private int viewType;

	public VipUserInfoAdapter(int viewType) {
		super();
		this.viewType = viewType;
	}

	@Override
	public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
		return VipUserInfoViewHolder.create(parent);
	}

	@Override
	public Object getItem2(int index) {
		return userInfo;
	}

	@Override
	public int getCount5() {
		// Always one row, even before user info is set; bindData then draws nothing, because null
		// fails the type check.
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return viewType;
	}

	public void setUserInfo(VipUserInfo userInfo) {
		this.userInfo = userInfo;
	}

	static class VipUserInfoViewHolder extends RecyclerAdapterBase.ViewHolderBase {
		private TextView nicknameView;
		private ImageView avatarView;
		private ImageView backgroundView;
		private Group userInfoGroup;
		private Group defaultUserInfoGroup;
		private ImageView defaultAvatarView;
		private TextView explainView;
		private TextView tvExplainView;

		public static VipUserInfoViewHolder create(ViewGroup parent) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_layout_vip_user_info, parent, false);
			return new VipUserInfoViewHolder(itemView);
		}

		public VipUserInfoViewHolder(View itemView) {
			super(itemView);

			nicknameView = (TextView) itemView.findViewById(R.id.nickname);
			avatarView = (ImageView) itemView.findViewById(R.id.avatar);
			defaultAvatarView = (ImageView) itemView.findViewById(R.id.default_avatar);
			explainView = (TextView) itemView.findViewById(R.id.explain);
			tvExplainView = (TextView) itemView.findViewById(R.id.tv_explain);
			userInfoGroup = (Group) itemView.findViewById(R.id.user_info_group);
			defaultUserInfoGroup = (Group) itemView.findViewById(R.id.default_user_info);
			backgroundView = (ImageView) itemView.findViewById(R.id.background);
			// Referenced ids are set in code, so each group's visibility covers exactly these
			// views.
			userInfoGroup.setReferencedIds(new int[]{R.id.avatar, R.id.nickname, R.id.explain, R.id.tv_explain});
			defaultUserInfoGroup.setReferencedIds(new int[]{R.id.default_avatar, R.id.login_text});
		}

		@Override
		public void bindData(Object data) {
			Context context = itemView.getContext();
			if (data instanceof VipUserInfo) {
				VipUserInfo userInfo = (VipUserInfo) data;
				// The background loads for both logged-in and logged-out users.
				ImageLoader.getInstance().loadImage(userInfo.backgroundUrl, backgroundView);
				if (!BiliAccount.get(context).isLoggedIn()) {
					userInfoGroup.setVisibility(View.GONE);
					defaultUserInfoGroup.setVisibility(View.VISIBLE);
					Uri uri = Uri.parse("res://" + context.getPackageName() + "/" + R.drawable.ic_default_avatar);
					defaultAvatarView.setImageURI(uri);
					defaultAvatarView.setOnClickListener((view) -> {
						// Login opens with request code 200, from the activity found for the
						// holder's context.
						VipRouter.openLogin(ThemeUtils.findActivity(context), 200);
					});
				} else {
					userInfoGroup.setVisibility(View.VISIBLE);
					defaultUserInfoGroup.setVisibility(View.GONE);
					AccountInfo info = BiliAccount.get(context).getAccountInfo2();
					// The avatar and name are set only when account info is available; the explain
					// texts come from the section's user info either way.
					if (info != null) {
						ImageLoader.getInstance().loadImage(info.getAvatar(), avatarView);
						nicknameView.setText(info.getUserName());
					}

					explainView.setText(userInfo.userExplain);
					tvExplainView.setText(userInfo.tvUserExplain);
				}
			}
		}
	}
}
