/*
 * Binds one up-player row: avatar, name, a verification badge with its description, and a watch
 * button styled by whether the player is watched. Both generic entry points end in
 * bind(BiligameUpPlayer): bind(Object) goes through refresh, and bindItem calls it directly.
 * updateActionButton can also be called alone to restyle only the button.
 */
package app.player;

import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.biligame.api.BiligameUpPlayer;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.lib.image.drawee.StaticImageView;

public class PlayerItemHolder extends BaseListAdapter.ItemViewHolder implements Bindable {

    public StaticImageView iconView;
    public TextView nameView;
    private TextView descView;
    private ImageView verifyIcon;

    public TextView actionButton;

    @Override
    public void bind(Object data) {
        refresh((BiligameUpPlayer) data);
    }

    @Override
    public void bindItem(Object data) {
        bind((BiligameUpPlayer) data);
    }

    /**
     * The caller chooses the layout, but it must contain every view id the constructor looks up.
     */
    public static PlayerItemHolder create(LayoutInflater inflater, @LayoutRes int layout,
                                          ViewGroup parent, ItemAdapter2 adapter) {
        View view = inflater.inflate(layout, parent, false);
        return new PlayerItemHolder(view, adapter);
    }

    private PlayerItemHolder(View view, ItemAdapter2 callback) {
        super(view, callback);

        iconView = (StaticImageView) view.findViewById(AppResources6.Ids.iv_user_icon);
        nameView = (TextView) view.findViewById(AppResources6.Ids.tv_name);
        descView = (TextView) view.findViewById(AppResources6.Ids.tv_desc);

        actionButton = (TextView) view.findViewById(AppResources6.Ids.btn_action);
        verifyIcon = (ImageView) view.findViewById(AppResources6.Ids.iv_verify);
    }

    public void bind(BiligameUpPlayer player) {
        GameImageLoader.loadImage(player.face, iconView);
        nameView.setText(player.name);

        // Verify types 0, 1 and 2 each show their own badge. Types 0 and 1 fall back to a fixed
        // string when the description is empty, type 2 shows the description as is, and any other
        // type hides the badge and shows only the description.
        if (player.verifyType == 0) {
            verifyIcon.setVisibility(View.VISIBLE);
            verifyIcon.setImageResource(AppResources6.DrawableIds.biligame_mine_verify_personal);
            if (!TextUtils.isEmpty(player.verifyDesc)) {
                descView.setText(player.verifyDesc);
            } else {
                descView.setText(AppResources6.StringIds.biligame_official_verify_personal);
            }
        } else if (player.verifyType == 1) {
            verifyIcon.setVisibility(View.VISIBLE);
            verifyIcon.setImageResource(AppResources6.DrawableIds.biligame_mine_verify_enterprise);
            if (!TextUtils.isEmpty(player.verifyDesc)) {
                descView.setText(player.verifyDesc);
            } else {
                descView.setText(AppResources6.StringIds.biligame_official_verify_company);
            }
        } else if (player.verifyType == 2) {
            verifyIcon.setVisibility(View.VISIBLE);
            verifyIcon.setImageResource(AppResources6.DrawableIds.biligame_mine_verify_special);
            descView.setText(player.verifyDesc);
        } else {
            descView.setText(player.verifyDesc);
            verifyIcon.setVisibility(View.GONE);
        }

        updateActionButton(player);

        // Tags are refreshed on every bind, so listeners attached once read the player currently
        // bound.
        iconView.setTag(player);
        nameView.setTag(player);
        actionButton.setTag(player);
    }

    /**
     * An unwatched player gets the blue outlined add-watch style and a watched one gets the gray
     * watched style. Text, color and background are all set each time, so a recycled view never
     * keeps the other state.
     */
    public void updateActionButton(BiligameUpPlayer player) {
        if (!player.watched) {
            actionButton.setTextColor(ContextCompat.getColor(actionButton.getContext(), AppResources6.ColorIds.biligame_blue_23AD));
            actionButton.setBackgroundResource(AppResources6.DrawableIds.biligame_shape_roundrect_stroke_blue_cornor_33);
            actionButton.setText(AppResources6.StringIds.biligame_watch_text_with_add);
        } else {
            actionButton.setTextColor(ContextCompat.getColor(actionButton.getContext(), AppResources6.ColorIds.biligame_black_99));
            actionButton.setBackgroundResource(AppResources6.DrawableIds.biligame_background_corner_gray);
            actionButton.setText(AppResources6.StringIds.biligame_mine_text_watched);
        }
    }

    public void refresh(BiligameUpPlayer player) {
        bind(player);
    }
}
