/*
 * Drives the charge rank section of an author space page. It inflates a stubbed view on first use,
 * fills it with up to four ranked avatars and a count line, and opens a charge dialog from the
 * charge button. refreshCharge merges a new result with the stored one, gives it a default theme
 * if needed, transforms the theme and binds the list; refreshChargeWithoutList does the same merge
 * but opens the dialog instead. After a successful charge the rank is fetched again and comes back
 * through a weakly held callback. The constructor subscribes to sign-in and sign-out, so detach
 * must be called to unsubscribe and to make pending rank requests cancel.
 */
package tv.danmaku.bili.ui.author;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.CoinChargeHelper;
import app.player.RouteHelper;
import app.player.TeenagerModeManager;

import com.bilibili.comm.charge.api.ChargeRankItem;
import com.bilibili.comm.charge.api.ChargeRankResult;
import com.bilibili.comm.charge.api.ChargeRequests;
import com.bilibili.comm.charge.api.ChargeTheme;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.ui.BaseAppCompatActivity;
import com.bilibili.okretro.ApiCallback;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.author.api.BiliMemberCard;
import tv.danmaku.bili.utils.CountFormatter;

public class ChargeRankHelper implements View.OnClickListener, AccountListener {

    private BaseAppCompatActivity activity;
    private List<ImageView> rankAvatars = new ArrayList<>();
    /**
     * Author whose space is shown. It is compared with the signed-in account to pick the self-rank
     * wording, and it is sent with every report.
     */
    private long mid;
    private BiliMemberCard card;
    private Dialog chargeDialog;
    /**
     * Last merged rank result. Its theme is carried over to later results that arrive without one.
     */
    private ChargeRankResult chargeRankResult;
    private int sortType;
    /**
     * Passed to the dialog as fakeAvid. Only positive timestamps replace it, so reloads that pass
     * 0 keep the earlier value.
     */
    private long chargeTimestamp;

    /**
     * Read by ChargeRankCallback.isCancel. It becomes false in detach, and responses still pending
     * are then cancelled.
     */
    private boolean attached;
    private String tag;

    private ViewStub liveStub;
    private View chargeView;
    private View divider;
    private ViewGroup avatarLayout;
    private TextView changeDesc;
    private TextView holderText;
    private View chargeButton;

    /**
     * The helper starts attached and subscribes itself to account topics. detach is the only place
     * that undoes the subscription.
     */
    public ChargeRankHelper(BaseAppCompatActivity activity, long mid) {
        this.activity = activity;
        attached = true;
        this.mid = mid;
        BiliAccount.getInstance(activity).subscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
    }

    /**
     * Merge rule: with nothing stored, the argument is taken as is, even if null. Suppose the
     * stored result has theme T and a new result arrives with no theme: the new result adopts T
     * and replaces the stored one. A new result that has its own theme is not stored at this step,
     * but bindRankList stores it below.
     */
    public void refreshCharge(ChargeRankResult chargeRankResult, BiliMemberCard memberCard, long timestamp) {
        if (timestamp > 0) {
            this.chargeTimestamp = timestamp;
        }
        // A null card keeps the previous one. showChargeDialog and loadChargeRank both read
        // card.mMid, so a card must have arrived at least once before either runs.
        if (memberCard != null) {
            this.card = memberCard;
        }
        if (this.chargeRankResult == null) {
            this.chargeRankResult = chargeRankResult;
        } else if (chargeRankResult != null
                && chargeRankResult.chargeTheme == null
                && this.chargeRankResult.chargeTheme != null) {
            chargeRankResult.chargeTheme = this.chargeRankResult.chargeTheme;
            this.chargeRankResult = chargeRankResult;
        }
        // With no result given and none stored, nothing is inflated and the section stays hidden.
        if (this.chargeRankResult == null) {
            return;
        }
        // The default theme guarantees that transform always gets a non-null theme.
        if (this.chargeRankResult.chargeTheme == null) {
            this.chargeRankResult.chargeTheme = ChargeTheme.getDefaultCharge();
        }
        ChargeTheme.transform(this.chargeRankResult.chargeTheme);

        ensureChargeViews();
        // Binds the argument, not the merged field. A null argument returns early inside
        // bindRankList and leaves the list views as they were.
        bindRankList(chargeRankResult);
    }

    /**
     * Same merge as refreshCharge, but it skips the list views and opens the charge dialog. That
     * path needs a card to have been set already.
     */
    public void refreshChargeWithoutList(ChargeRankResult result, BiliMemberCard memberCard, long timestamp) {
        if (timestamp > 0) {
            this.chargeTimestamp = timestamp;
        }
        if (memberCard != null) {
            this.card = memberCard;
        }
        if (this.chargeRankResult == null) {
            this.chargeRankResult = result;
        } else if (result != null
                && result.chargeTheme == null
                && this.chargeRankResult.chargeTheme != null) {
            result.chargeTheme = this.chargeRankResult.chargeTheme;
            this.chargeRankResult = result;
        }
        if (this.chargeRankResult == null) {
            return;
        }
        if (this.chargeRankResult.chargeTheme == null) {
            this.chargeRankResult.chargeTheme = ChargeTheme.getDefaultCharge();
        }

        ChargeTheme.transform(this.chargeRankResult.chargeTheme);

        showChargeDialog();
    }

    public void detach() {
        attached = false;
        BiliAccount.getInstance(activity).unsubscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
    }

    /**
     * Runs its body only once: afterwards chargeView is non-null, and a ViewStub can be inflated
     * only once. It also sets liveStub, which onRankLoaded checks to choose a refresh path.
     */
    private void ensureChargeViews() {
        if (chargeView == null) {
            liveStub = (ViewStub) activity.findViewById(AppResources.AppId.charge_stub);
            divider = activity.findViewById(AppResources.AppId.divider2);
            chargeView = liveStub.inflate();

            avatarLayout = (ViewGroup) chargeView.findViewById(AppResources.AppId.charge_avatar_layout);
            changeDesc = (TextView) chargeView.findViewById(AppResources.AppId.change_desc);
            holderText = (TextView) chargeView.findViewById(AppResources.AppId.holder);
            chargeButton = chargeView.findViewById(AppResources.AppId.charge);
            chargeButton.setOnClickListener(this);

            divider.setVisibility(View.VISIBLE);
            changeDesc.setOnClickListener(this);
            avatarLayout.setOnClickListener(this);

            // the charge module is disabled in this mode
            if (TeenagerModeManager.getInstance().getModuleState("charge") == 0) {
                chargeButton.setVisibility(View.GONE);
            }
            // The show event is reported only when the button survived the module-state check
            // above.
            if (chargeButton.getVisibility() == View.VISIBLE) {
                SpaceReportHelper.reportChargeShow(mid);
            }
            // Slots are added in rank order. loadRankAvatars fills them by position, so this order
            // decides which item goes into which image.
            rankAvatars.add((ImageView) avatarLayout.findViewById(AppResources.AppId.charge_rank_1));
            rankAvatars.add((ImageView) avatarLayout.findViewById(AppResources.AppId.charge_rank_2));
            rankAvatars.add((ImageView) avatarLayout.findViewById(AppResources.AppId.charge_rank_3));
            rankAvatars.add((ImageView) avatarLayout.findViewById(AppResources.AppId.charge_rank_4));
        }
    }

    /**
     * Stores the result and shows either the avatar list or the placeholder. The list branch needs
     * a positive rankCount and a non-empty list; otherwise the placeholder is shown. The report
     * value is "2" for the list and "1" for the placeholder.
     */
    private void bindRankList(ChargeRankResult result) {
        if (result == null) {
            return;
        }
        boolean selfRank = mid == BiliAccount.getInstance(activity).getMid();
        chargeRankResult = result;
        if (chargeRankResult.rankCount > 0
                && chargeRankResult.rankList != null
                && chargeRankResult.rankList.size() > 0) {
            holderText.setVisibility(View.GONE);
            avatarLayout.setVisibility(View.VISIBLE);
            changeDesc.setVisibility(View.VISIBLE);
            // The formatted count is placed into the string resource first. MessageFormat then
            // fills argument 0 with the raw rankCount and argument 1 with 1 if the viewer owns
            // this space, or 0 if not.
            String chargeText = CountFormatter
                    .formatCount(chargeRankResult.rankCount, "0");
            String desc = MessageFormat
                    .format(activity.getString(AppResources.StringRes2.space_charge_rank_fmt, chargeText), chargeRankResult.rankCount, selfRank ? 1 : 0);
            changeDesc.setText(desc);

            showRankAvatars();
            SpaceReportHelper.reportChargeListShow(mid, "2");
        } else {
            holderText.setVisibility(View.VISIBLE);
            avatarLayout.setVisibility(View.GONE);
            changeDesc.setVisibility(View.GONE);

            SpaceReportHelper.reportChargeListShow(mid, "1");
        }
    }

    private void showRankAvatars() {
        // Shows at most four avatars: rankCount 7 gives ranks {0,1,2,3} and rankCount 2 gives
        // {0,1}. The count comes from rankCount, capped by the list size.
        int rankCount = (chargeRankResult.rankCount > 4) ? 4 : chargeRankResult.rankCount;
        rankCount = Math.min(rankCount, chargeRankResult.rankList.size());
        int[] ranks = new int[rankCount];
        for (int i = 0; i < ranks.length; ++i) {
            ranks[i] = i;
        }
        loadRankAvatars(ranks);
    }

    /**
     * Shows the first ranks.length slots and hides the rest, out of four. For example, ranks {0,1}
     * shows slots 0 and 1 and hides 2 and 3. The length must not exceed four, or rankAvatars.get
     * would throw; showRankAvatars caps it.
     */
    private void loadRankAvatars(int[] ranks) {
        if (ranks == null || ranks.length <= 0) {
            return;
        }
        final int count = ranks.length;
        for (int i = 0; i < count; ++i) {
            ImageView avatar = rankAvatars.get(i);
            avatar.setVisibility(View.VISIBLE);
            ChargeRankItem chargeRankItem = null;
            if (chargeRankResult.rankList != null) {
                chargeRankItem = chargeRankResult.rankList.get(ranks[i]);
            }
            // A slot whose item or avatar URL is null is made visible but keeps whatever image it
            // last held.
            if (chargeRankItem != null && chargeRankItem.avatar != null) {
                ImageLoader.getInstance().loadImage(chargeRankItem.avatar, avatar);
            }
        }
        for (int i = count; i < 4; ++i) {
            ImageView avatar = rankAvatars.get(i);
            avatar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The button opens the charge dialog. The avatar row and the description line both open
        // the coin rank page for this author.
        if (v == chargeButton) {
            SpaceReportHelper.reportTotalClick(mid, "main.space-total.charge.0.click");
            showChargeDialog();
        } else if (v == avatarLayout || v == changeDesc) {
            CoinChargeHelper.openCoinRank(activity, mid);
            SpaceReportHelper.reportTotalClick(mid, "main.space-total.charge-list.0.click");
        }
    }

    /**
     * Builds the dialog arguments from the stored card, timestamp and merged result, so card must
     * be non-null. On a successful charge, the callback first asks for a fresh rank and then
     * closes the dialog.
     */
    private void showChargeDialog() {
        Bundle bundle = new RouteHelper.ChargeParamsBuilder()
                .authorId(card.mMid)
                .authorName(card.mName)
                .fakeAvid(chargeTimestamp)
                .from(2)
                .requestId(sortType)
                .showSuccess(true)
                .chargeRank(chargeRankResult)
                .build();
        chargeDialog = CoinChargeHelper.showCoinChargeDialog(activity, bundle, new CoinChargeHelper.EmptyChargeCallback() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                loadChargeRank();
                dismissChargeDialog();
            }
        });
    }

    /**
     * Clearing the field makes a second call do nothing.
     */
    private void dismissChargeDialog() {
        if (chargeDialog != null) {
            chargeDialog.dismiss();
            chargeDialog = null;
        }
    }

    /**
     * The query sends both the viewer's and the author's ids. The response goes through
     * ChargeRankCallback to onRankLoaded.
     */
    public void loadChargeRank() {
        ChargeRequests.queryUpRank(BiliAccount.getInstance(activity).getMid(), card.mMid, new ChargeRankCallback(this));
    }

    @Override
    public void onChange(Topic topic) {
        // Sign-in rebinds the stored result, once the views exist, so the self-rank wording
        // follows the new account.
        // Sign-out changes nothing here.
        switch (topic) {
            case SIGN_IN:
                if (chargeView != null) {
                    bindRankList(chargeRankResult);
                }
                break;
        }
    }

    void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Holds the helper weakly so a pending request does not keep it alive. isCancel is true once
     * the helper has been collected or detached.
     */
    private static class ChargeRankCallback extends ApiCallback<ChargeRankResult> {

        private WeakReference<ChargeRankHelper> ownerRef;

        ChargeRankCallback(ChargeRankHelper helper) {
            ownerRef = new WeakReference<>(helper);
        }

        @Override
        public boolean isCancel() {
            return ownerRef.get() == null || !ownerRef.get().attached;
        }

        @Override
        public void onError(Throwable t) {
            // Errors are only logged, and the section keeps its current state.
            BLog.d("AuthorSpaceChargeHelper", "onError" + t.getMessage());
        }

        @Override
        public void onSuccess(ChargeRankResult rankResult) {
            if (rankResult == null || ownerRef.get() == null) {
                return;
            }
            ownerRef.get().onRankLoaded(rankResult);
        }
    }

    /**
     * liveStub is set only after ensureChargeViews has inflated the list. In that case the list is
     * refreshed; otherwise refreshChargeWithoutList merges the result and opens the charge dialog
     * again.
     */
    private void onRankLoaded(ChargeRankResult rankResult) {
        if (liveStub != null) {
            refreshCharge(rankResult, null, 0);
        } else {
            refreshChargeWithoutList(rankResult, null, 0);
        }
    }

}
