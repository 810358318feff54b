/*
 * Renders each gift row of a list. The adapter hands holder creation to GiftViewHolder, which
 * inflates the row layout and caches its views once; bindGift then fills them from a
 * BiligameGiftDetail each time a row is bound. The bound gift is stored as the row's tag, so click
 * handlers attached elsewhere can read back the current item. Binding compares codeEndTime with
 * the device clock to choose the days-left text, whether the get button or the status icon shows,
 * and the text colour. After layout, it sizes the bottom view to the gift code's line count.
 */
package com.bilibili.biligame.ui.mine;

import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AppResources6.ColorRes2;
import app.player.AppResources6.DimenIds;
import app.player.AppResources6.IdRes2;
import app.player.AppResources6.LayoutIds;
import app.player.AppResources6.StringIds;
import app.player.ItemAdapter2;
import app.player.GameImageLoader;
import app.player.GameStatusUtils;

import com.bilibili.biligame.api.BiligameGiftDetail;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.text.SimpleDateFormat;

public class GiftAdapter extends BaseListAdapter {
    @Override
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Delegates to the typed factory, which returns the concrete GiftViewHolder type.
        return createViewHolder6(parent, viewType);
    }

    public GiftViewHolder createViewHolder6(ViewGroup parent, int viewType) {
        return GiftViewHolder.create(parent, this);
    }

    public static class GiftViewHolder extends ItemViewHolder {
        StaticImageView gameIcon;
        TextView gameName;
        TextView giftName;
        TextView giftCode;
        TextView giftDate;
        TextView getButton;
        TextView upToDateText;
        ImageView statusIcon;
        View bottomView;

        @Override
        public void bindItem(Object item) {
            bindGift((BiligameGiftDetail) item);
        }

        public static GiftViewHolder create(ViewGroup parent, ItemAdapter2 adapter) {
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // without adding it to the parent; the list attaches rows itself.
            return new GiftViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.biligame_mine_gift_item,
                            parent, false), adapter);
        }

        private GiftViewHolder(View itemView, ItemAdapter2 adapter) {
            super(itemView, adapter);
            gameIcon = itemView.findViewById(IdRes2.game_icon);
            gameName = itemView.findViewById(IdRes2.game_name);
            giftName = itemView.findViewById(IdRes2.gift_name);
            giftCode = itemView.findViewById(IdRes2.gift_code);

            upToDateText = itemView.findViewById(IdRes2.gift_up_to_date);
            giftDate = itemView.findViewById(IdRes2.gift_date);
            getButton = itemView.findViewById(IdRes2.gift_get);
            statusIcon = itemView.findViewById(IdRes2.gift_status);
            bottomView = itemView.findViewById(IdRes2.view_bottom);
        }

        public void bindGift(BiligameGiftDetail gift) {
            // The tag is how the fragment's click listeners find this row's gift. Those listeners
            // are set once per holder, while the bound item changes as rows are recycled.
            itemView.setTag(gift);
            GameImageLoader.loadImage(gift.gameIcon, gameIcon);
            gameName.setText(GameStatusUtils.joinNonEmpty(gift.gameName, gift.expandedName));
            giftName.setText(gift.name);
            giftCode.setText(gift.giftCode);

            // Deferred with post because getLineCount is only meaningful once the TextView has
            // been laid out with the new text. Exactly two lines selects the taller 146 dimension;
            // one line, or three or more, selects 126.
            giftCode.post(() -> {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bottomView.getLayoutParams();
                if (giftCode.getLineCount() == 2) {
                    layoutParams.height = (int) bottomView.getContext().getResources().getDimension(DimenIds.biligame_dip_146);
                } else {
                    layoutParams.height = (int) bottomView.getContext().getResources().getDimension(DimenIds.biligame_dip_126);
                }
                bottomView.setLayoutParams(layoutParams);
            });
            // A null or malformed codeEndTime is swallowed. The row then shows no countdown or
            // date, with the get button and the normal colours.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long endTime = sdf.parse(gift.codeEndTime).getTime();
                long currentTime = System.currentTimeMillis();
                // Both times are truncated to whole seconds before subtracting, so time is the
                // remaining seconds, negative once the end has passed. The pattern is parsed in
                // the default time zone.
                long time = endTime / 1000 - currentTime / 1000; // 剩余时间/s
                // 864000 s is ten days. Example: 3 days 2 hours left is 266400 s; 266400 / 86400 =
                // 3, plus 1 gives 4, so partial days round up, and even 1 s left shows 1.
                if (time < 864000L && time > 0) {
                    upToDateText.setText(giftDate.getContext().getString(
                            StringIds.biligame_gift_up_to_date, (int) (time / (24 * 60 * 60) + 1)));
                    getButton.setVisibility(View.VISIBLE);
                    statusIcon.setVisibility(View.GONE);
                    applyTextColor(ColorRes2.biligame_black_33);
                } else if (time <= 0) {
                    upToDateText.setText("");
                    getButton.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);
                    applyTextColor(ColorRes2.biligame_black_AA);
                } else {
                    upToDateText.setText("");
                    getButton.setVisibility(View.VISIBLE);
                    statusIcon.setVisibility(View.GONE);
                    applyTextColor(ColorRes2.biligame_black_33);
                }

                // Keeps only the date part and swaps its separators, so "yyyy-MM-dd HH:mm:ss"
                // becomes "yyyy.MM.dd".
                giftDate.setText(gift.codeEndTime.split(" ")[0].replace("-", "."));
            } catch (Throwable e) {
                // Every view the try block sets is reset here too, so a recycled holder shows
                // nothing from its previous gift.
                upToDateText.setText("");
                giftDate.setText("");
                getButton.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
                applyTextColor(ColorRes2.biligame_black_33);

            }
        }

        /**
         * One colour resource goes to the four main texts; upToDateText keeps whatever colour the
         * layout gives it.
         */
        private void applyTextColor(int resId) {
            gameName.setTextColor(itemView.getResources().getColor(resId));
            giftName.setTextColor(itemView.getResources().getColor(resId));
            giftCode.setTextColor(itemView.getResources().getColor(resId));
            giftDate.setTextColor(itemView.getResources().getColor(resId));
        }
    }
}
