/*
 * Binds an official account row: avatar, name, verification icon and description, and the follow
 * button's followed or not-followed look. The account object is stored as the tag of both the
 * follow button and the row, so click handling elsewhere can read back which account was tapped.
 */
package app.player;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.biligame.api.bean.gamedetail.GameOfficialAccount;
import com.bilibili.lib.image.drawee.StaticImageView;

public class OfficialAccountViewHolder extends CallbackViewHolder implements Bindable {

    private StaticImageView avatarImage;
    private TextView nameText;
    private TextView verifyDescText;
    /**
     * Public so outside code can reach the follow button, for example to attach a listener or read
     * its tag.
     */
    public TextView followButton;
    private ImageView verifyIcon;

    public OfficialAccountViewHolder(View view, ItemAdapter2 callback) {
        super(view, callback);

        avatarImage = (StaticImageView) view.findViewById(R.id.iv_user_icon);

        nameText = (TextView) view.findViewById(R.id.tv_user_name);

        verifyDescText = (TextView) view.findViewById(R.id.tv_verify_desc);

        followButton = (TextView) view.findViewById(R.id.tv_follow);

        verifyIcon = (ImageView) view.findViewById(R.id.iv_verify_icon);
    }

    public void bindAccount(GameOfficialAccount data) {
        GameImageLoader.loadImage(data.face, avatarImage);

        // With no verifyInfo, the icon is cleared and the generic official-account text is used.
        if (data.verifyInfo != null) {
            String verifyDesc = data.verifyInfo.desc;
            // Types 0 and 1 set a personal or company label and append verifyInfo.desc after it.
            // For example, type 1 with a desc shows the company label followed by that desc. If
            // desc is empty, the label is replaced by the generic official-account text.
            if (data.verifyInfo.type == 0) {
                verifyDescText.setText(R.string.biligame_authentication_personal);
                verifyIcon.setImageResource(R.drawable.biligame_mine_verify_personal);
            } else if (data.verifyInfo.type == 1) {
                verifyDescText.setText(R.string.biligame_authentication_company);
                verifyIcon.setImageResource(R.drawable.biligame_mine_verify_enterprise);
            } else {
                // Any other verification type clears the icon and drops desc, which forces the
                // generic text below.
                verifyIcon.setImageDrawable(null);
                verifyDesc = "";
            }
            if (TextUtils.isEmpty(verifyDesc)) {
                verifyDescText.setText(R.string.biligame_game_office_account);
            } else {
                verifyDescText.append(verifyDesc);
            }
        } else {
            verifyIcon.setImageDrawable(null);
            verifyDescText.setText(R.string.biligame_game_office_account);
        }

        nameText.setText(data.uname);

        // Both branches set background, text and color, because a reused row may still show the
        // other follow state.
        if (data.followed) {
            followButton.setBackgroundResource(R.drawable.biligame_btn_gray);
            followButton.setText(R.string.biligame_mine_text_watched);
            followButton.setTextColor(ContextCompat.getColor(followButton.getContext(), R.color.biligame_black_99));
        } else {
            followButton.setBackgroundResource(R.drawable.biligame_btn_blue_26);
            followButton.setText(R.string.biligame_watch_text_with_add);
            followButton.setTextColor(ContextCompat.getColor(followButton.getContext(), R.color.bottom_tab_background));
        }
        // Tagging both views with the bound data lets click handlers identify the account without
        // holding a separate field.
        followButton.setTag(data);
        itemView.setTag(data);
    }

    @Override
    public void bind(Object data) {
        bindAccount((GameOfficialAccount) data);
    }
}
