/*
 * Draws one row of the charge display: up to four avatar images and a line of text. It shows
 * either a single ranked item (its avatar, its name followed by a colon, and its message) or a
 * summary of a whole result (several avatars and a coloured count of chargers).
 * setChargeRankResult stores the data, then binds avatars and text; the views are looked up once
 * while inflating.
 */
package tv.danmaku.biliplayer.features.endpage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import player.AppResources;
import app.player.CountFormatter6;
import app.player.SpannableHelper;
import app.player.ThemeUtils;

import com.bilibili.comm.charge.api.ChargeRankItem;
import com.bilibili.comm.charge.api.ChargeRankResult;
import com.bilibili.lib.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EndPageChargeLayout extends LinearLayout {
    private ChargeRankData rankData;
    TextView messageView;
    TextView nameView;
    /**
     * The avatar views found in init, in the order of the four ids.
     */
    List<ImageView> rankImages;

    /**
     * Each constructor sets either item or result; when binding, a set item takes precedence over
     * result.
     */
    public static final class ChargeRankData {
        @Nullable
        ChargeRankItem item;

        @Nullable
        ChargeRankResult result;

        ChargeRankData(@Nullable ChargeRankResult result) {
            this.result = result;
        }

        ChargeRankData(@Nullable ChargeRankItem item) {
            this.item = item;
        }

        /**
         * Zero when there is no result.
         */
        int getRankCount() {
            return result != null ? result.rankCount : 0;
        }

        boolean hasRankList() {
            return result != null && result.rankList != null && result.rankList.size() > 0;
        }
    }

    public EndPageChargeLayout(Context context) {
        this(context, null);
    }

    public EndPageChargeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EndPageChargeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);

        LayoutInflater.from(context).inflate(AppResources.Layouts.bili_player_layout_auto_scroll_item, this, true);
        findViews();
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setChargeRankResult(@NonNull ChargeRankData rankData) {
        this.rankData = rankData;
        // set avatars
        bindAvatars();
        // set name and message
        bindText();
    }

    private void bindAvatars() {
        if (rankData == null) {
            return;
        }

        // Slots 1 to 3 are hidden first so a row that showed a summary before does not keep its
        // extra avatars; slot 0 is left to the branches below.
        for (int i = 1; i < 4; ++i) {
            rankImages.get(i).setVisibility(GONE);
        }

        if (rankData.item != null) {
            ImageView img = rankImages.get(0);
            img.setVisibility(VISIBLE);
            // A single item uses only the first slot.
            ImageLoader.getInstance().loadImage(rankData.item.avatar, img);
        } else if (rankData.hasRankList()) {
            // Shows up to four avatars, so rankCount 10 shows 4. No more are shown than rankList
            // holds.
            int showCount = rankData.getRankCount() > 4 ? 4 : rankData.getRankCount();
            showCount = Math.min(showCount, rankData.result.rankList.size());
            for (int i = 0; i < showCount; ++i) {
                ImageView img = rankImages.get(i);
                img.setVisibility(VISIBLE);
                ChargeRankItem item = rankData.result.rankList.get(i);
                // A null item or avatar leaves the slot visible but loads no new image into it.
                if (item != null && item.avatar != null) {
                    ImageLoader.getInstance().loadImage(item.avatar, img);
                }
            }
        }
    }

    private void bindText() {
        if (rankData == null) {
            return;
        }

        if (rankData.item != null) {
            // The name is followed by a full-width colon so the message reads after it.
            String name = rankData.item.name + "：";

            nameView.setVisibility(VISIBLE);
            nameView.setText(name);
            messageView.setText(rankData.item.message);
        } else if (rankData.result != null) {
            // A summary shows no name, only the message line.
            nameView.setVisibility(GONE);

            // When rankCount is zero or the list is empty, the message text keeps whatever it
            // showed before.
            if (rankData.getRankCount() > 0 && rankData.hasRankList()) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                // The others prefix appears only when there are more chargers than the four
                // avatars can show.
                if (rankData.result.rankCount > 4) {
                    String othersLabel = getResources().getString(AppResources.Strings.endpage_have_others);
                    ssb.append(othersLabel);
                }

                ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(ThemeUtils.getThemeColor(getContext(), AppResources.Colors.pink));
                // The formatted count, with "0" as the fallback, and the person label are coloured
                // pink as one span, then the charger label follows; rankCount 10 gives the others
                // label, the pink count text, then the charger label.
                String chargeCount = CountFormatter6.formatCountOrDefault(rankData.result.rankCount, "0");
                String person = getResources().getString(AppResources.Strings.endpage_person);
                SpannableHelper.appendSpanned(chargeCount + person, foregroundSpan,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, ssb);
                ssb.append(getResources().getString(AppResources.Strings.endpage_charger));
                nameView.setVisibility(GONE);
                messageView.setText(ssb);
            }
        }
    }

    private void findViews() {
        // The order of these ids fixes each avatar's index in rankImages.
        int[] imgIds = {AppResources.Ids.charge_rank_1, AppResources.Ids.charge_rank_2,
                AppResources.Ids.charge_rank_3, AppResources.Ids.charge_rank_4};
        rankImages = new ArrayList<>(imgIds.length);
        for (int id : imgIds) {
            ImageView img = (ImageView) findViewById(id);
            if (img != null) {
                rankImages.add(img);
            }
        }

        messageView = (TextView) findViewById(AppResources.Ids.charge_msg);
        nameView = (TextView) findViewById(AppResources.Ids.charge_name);
    }
}
