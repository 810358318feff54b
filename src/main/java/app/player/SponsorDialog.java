/*
 * A bottom sheet where the user picks a bcoin amount, either a preset or a typed custom value, and
 * then confirms through SponsorListener.onSponsorClick. Callers set rankSummary and
 * operationActivities before showing; setUiBeforeShow reads them to draw the pendant, the activity
 * line and the rank avatars. createView wires the views and preselects the second preset, and that
 * selection runs selectBcoin, the shared path that fetches the points estimate in the background,
 * rewrites the prompt and recomputes the pendant threshold. Choosing the custom option swaps the
 * content for an input layout; confirming, cancelling, a hidden keyboard or dismissal swap it
 * back.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Task;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bangumi.data.common.api.BangumiApiResponse;
import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor;
import com.bilibili.bangumi.data.page.detail.BangumiPendant;
import com.bilibili.bangumi.data.page.detail.BangumiUniformApiService;
import com.bilibili.bangumi.data.page.detail.entity.BangumiOperationActivities;
import com.bilibili.bangumi.data.page.detail.entity.BangumiThreshold;
import com.bilibili.bangumi.data.page.sponsor.BangumiSponsorRankSummary;
import com.bilibili.bangumi.data.page.sponsor.BangumiSponsorRankUser;
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SponsorDialog extends BottomDialog<SponsorDialog> implements View.OnClickListener, WindowOrientationHelper.OrientationCallback {

    private BangumiSponsorRankSummary rankSummary;
    private BangumiOperationActivities operationActivities;

    private View inputLayout;
    private EditText input;

    private View contentLayout;
    private ImageView defaultLogo;
    private ImageView pendantImage;
    private ImageView avatarImage;

    private TextView pendantInfo;
    private TextView bcoinInfo;
    private TextView sponsorNum;
    private TextView pointInfo;
    private TextView faq;

    private View sponsorBtn;
    private View avatarLayout;
    private View rankAvatarLayout;
    private View rankNoneLayout;
    private List<ImageView> rankAvatars;
    private List<TextView> bcoinOptions;

    /**
     * Starts at 10. createView overwrites it by clicking the second preset, which also maps to 10.
     */
    private int selectedBcoin = 10;
    private SponsorListener listener;
    private final InputMethodManager inputMethodManager;
    private BangumiUniformApiService apiService;

    public interface SponsorListener {
        void onSponsorClick(int id);
        void onRankClick();
    }

    public SponsorDialog(Context context, @NonNull BangumiUniformApiService apiService) {
        super(context);
        this.apiService = apiService;
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (null != window) {
            // Clearing these flags lets the EditText take focus and receive the soft keyboard.
            // ADJUST_RESIZE shrinks the window when the keyboard appears, and STATE_HIDDEN keeps
            // the keyboard closed when the dialog opens.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // The helper reports keyboard visibility through onKeyboardShown and onKeyboardHidden;
            // a new one is created on every onStart.
            new WindowOrientationHelper(window).setListener(this);
        }
    }

    @Override
    public View createView() {
        View view = View.inflate(context, ResourceIds2.LayoutIds.bangumi_layout_dialog_sponsor, null);
        inputLayout = BangumiHelper.findView(view, ResourceIds2.Id.input_layout);
        input = BangumiHelper.findView(view, ResourceIds2.Id.input);
        BangumiHelper.findView(view, ResourceIds2.Id.cancel).setOnClickListener(this);
        BangumiHelper.findView(view, ResourceIds2.Id.confirm).setOnClickListener(this);
        BangumiHelper.findView(view, ResourceIds2.Id.close).setOnClickListener(this);

        contentLayout = BangumiHelper.findView(view, ResourceIds2.Id.content_layout);
        bcoinInfo = BangumiHelper.findView(view, ResourceIds2.Id.sponsor_bcoin_info);
        defaultLogo = BangumiHelper.findView(view, ResourceIds2.Id.sponsor_default_logo);
        avatarLayout = BangumiHelper.findView(view, ResourceIds2.Id.avatar_layout);
        avatarImage = BangumiHelper.findView(view, ResourceIds2.Id.avatar);
        pendantImage = BangumiHelper.findView(view, ResourceIds2.Id.pendant);
        bcoinOptions = new ArrayList<>();
        // The order of this list matters: index 1 is preselected below, and the last entry is
        // marked as selected when a custom amount is confirmed.
        bcoinOptions.add(((TextView) BangumiHelper.findView(view, ResourceIds2.Id.bcoin_option_1)));
        bcoinOptions.add(((TextView) BangumiHelper.findView(view, ResourceIds2.Id.bcoin_option_2)));
        bcoinOptions.add(((TextView) BangumiHelper.findView(view, ResourceIds2.Id.bcoin_option_3)));
        bcoinOptions.add(((TextView) BangumiHelper.findView(view, ResourceIds2.Id.bcoin_option_4)));
        bcoinOptions.add(((TextView) BangumiHelper.findView(view, ResourceIds2.Id.bcoin_option_5)));
        pendantInfo = BangumiHelper.findView(view, ResourceIds2.Id.sponsor_pendant_info);
        pointInfo = view.findViewById(ResourceIds2.Id.sponsor_point_info);
        pointInfo.setOnClickListener(this);
        sponsorNum = BangumiHelper.findView(view, ResourceIds2.Id.sponsor_num);

        rankAvatarLayout = BangumiHelper.findView(view, ResourceIds2.Id.rank_avatar_layout);
        rankNoneLayout = BangumiHelper.findView(view, ResourceIds2.Id.rank_none_layout);
        rankAvatarLayout.setOnClickListener(this);
        rankNoneLayout.setOnClickListener(this);
        rankAvatars = new ArrayList<>();
        rankAvatars.add(((ImageView) BangumiHelper.findView(view, ResourceIds2.Id.rank_1)));
        rankAvatars.add(((ImageView) BangumiHelper.findView(view, ResourceIds2.Id.rank_2)));
        rankAvatars.add(((ImageView) BangumiHelper.findView(view, ResourceIds2.Id.rank_3)));
        rankAvatars.add(((ImageView) BangumiHelper.findView(view, ResourceIds2.Id.rank_4)));

        sponsorBtn = BangumiHelper.findView(view, ResourceIds2.Id.sponsor_btn);
        sponsorBtn.setOnClickListener(this);

        // 更新bcoin选择框.
        for (int i = 0; i < bcoinOptions.size(); i++) {
            TextView optionView = bcoinOptions.get(i);
            optionView.setOnClickListener(optionClickListener);
            // performClick runs optionClickListener, which calls selectBcoin(v, 10). That is why
            // input, bcoinInfo and pendantInfo are all looked up before this loop.
            if (i == 1) {
                optionView.performClick();
            }
        }
        faq = BangumiHelper.findView(view, ResourceIds2.Id.faq);
        setupFaqLinks();
        return view;
    }

    public SponsorDialog setOperationActivities(BangumiOperationActivities operationActivities) {
        this.operationActivities = operationActivities;
        return this;
    }

    public SponsorDialog setRankSummary(BangumiSponsorRankSummary rankSummary) {
        this.rankSummary = rankSummary;
        return this;
    }

    @Override
    public void setUiBeforeShow() {
        BangumiPendant pendant = BangumiSeasonHelper.getFirstPendant(operationActivities);
        // The default logo and the avatar layout are mutually exclusive, depending on whether the
        // activities contain a pendant.
        defaultLogo.setVisibility(null == pendant ? View.VISIBLE : View.GONE);
        avatarLayout.setVisibility(null != pendant ? View.VISIBLE : View.GONE);

        if (rankSummary == null || rankSummary.sponsorActivity == null) {
            pointInfo.setVisibility(View.GONE);
        } else {
            // The activity line is shown only when it has a non-empty title; a tap on it opens
            // sponsorActivity.link.
            pointInfo.setVisibility(TextUtils.isEmpty(rankSummary.sponsorActivity.title) ? View.GONE : View.VISIBLE);
            pointInfo.setText(rankSummary.sponsorActivity.title);
        }

        if (null != pendant) {
            // The avatar gets a placeholder chosen at random between two portrait drawables; only
            // the pendant image is loaded from a URL.
            ImageLoader.getInstance().setPlaceholder(
                    com.bilibili.commons.RandomUtils.nextInt(0, 2) == 0 ? ResourceIds2.Drawable2.bangumi_sponsor_result_ic_portrait_22 : ResourceIds2.Drawable2.bangumi_sponsor_result_ic_portrait_33,
                    avatarImage);

            ImageLoader.getInstance().loadImageWithListener(pendant.getImage(), pendantImage, ImageLoadMonitor.INSTANCE);
        }
        // Without a summary, the rank layouts keep whatever visibility the inflated layout gives
        // them.
        if (rankSummary != null) {
            updateRankView();
        }
    }

    private void updatePendantInfo() {
        if (null == BangumiSeasonHelper.getFirstPendant(operationActivities)) {
            pendantInfo.setVisibility(View.GONE);
            return;
        }

        pendantInfo.setVisibility(View.VISIBLE);
        BangumiThreshold currentThreshold = getCurrentThreshold();
        if (null == currentThreshold) {
            // With no threshold reached, a fixed text is shown. Otherwise the text is formatted
            // with that threshold's bp and daysText, and the input hint is set.
            pendantInfo.setText(context.getResources().getString(ResourceIds2.Strings.bangumi_sponsor_layout_pendant_info));
        } else {
            pendantInfo.setText(context.getResources().getString(ResourceIds2.Strings.bangumi_sponsor_layout_pendant_info_dynamic, currentThreshold.bp, currentThreshold.daysText));
            input.setHint(context.getResources().getString(ResourceIds2.Strings.bangumi_sponsor_layout_pendant_info));
        }
    }

    /**
     * Returns the threshold with the largest bp that is not above selectedBcoin. With thresholds
     * at bp 10, 50 and 450, a selection of 60 yields the 50 entry and a selection of 5 yields
     * null. thresholds must be non-null whenever operationActivities is set.
     */
    private BangumiThreshold getCurrentThreshold() {
        BangumiThreshold result = null;

        if (operationActivities == null || operationActivities.thresholds.isEmpty()) {
            return null;
        }

        for (BangumiThreshold t : operationActivities.thresholds) {
            if (selectedBcoin >= t.bp && (result == null || result.bp < t.bp)) {
                result = t;
            }
        }

        return result;
    }

    /**
     * Every option is deselected first, so only the view passed in appears selected; for a custom
     * amount that view is the last option.
     */
    private void selectBcoin(View view, int bcoin) {
        selectedBcoin = bcoin;
        for (int i = 0; i < bcoinOptions.size(); i++) {
            bcoinOptions.get(i).setSelected(false);
        }
        view.setSelected(true);

        requestSponsorPoint();
        // The plain prompt is shown right away; the request above replaces it with the points
        // version when its answer arrives.
        updatePrompt(null);
        updatePendantInfo();
    }

    private void updatePrompt(String prompt) {
        if (selectedBcoin > 0) {
            bcoinInfo.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(prompt)) {
                // pay_bp_prompt is formatted with the amount as a string, while pay_bp_prompt1
                // takes the amount as an int followed by the points text.
                bcoinInfo.setText(ColorResolver.resolve(getContext().getString(ResourceIds2.Strings.pay_bp_prompt, String.valueOf(selectedBcoin))));
            } else {
                bcoinInfo.setText(ColorResolver.resolve(getContext().getString(ResourceIds2.Strings.pay_bp_prompt1, selectedBcoin, prompt)));
            }
        } else {
            bcoinInfo.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Presets map to 5, 10, 50 and 450. The fifth option, and any other id, leaves bcoin
            // at -1, which opens the custom input rather than selecting an amount.
            int bcoin = -1;
            int i = v.getId();
            if (i == ResourceIds2.Id.bcoin_option_1) {
                bcoin = 5;

            } else if (i == ResourceIds2.Id.bcoin_option_2) {
                bcoin = 10;

            } else if (i == ResourceIds2.Id.bcoin_option_3) {
                bcoin = 50;

            } else if (i == ResourceIds2.Id.bcoin_option_4) {
                bcoin = 450;

            } else if (i == ResourceIds2.Id.bcoin_option_5) {
                // custom amount, opens the input below.

            }
            if (bcoin > 0) {
                selectBcoin(v, bcoin);
            } else {
                toggleInput(true);
            }
        }
    };

    private void requestSponsorPoint() {
        if (selectedBcoin > 0) {
            // The request runs on a background thread and reads the "point" string from the JSON
            // result. The continuation runs on the UI thread, where the views may be touched.
            Task.callInBackground(() -> {
                JSONObject sponsorPoint = (JSONObject) BangumiApiResponse.extractResult(
                        apiService.getSponsorPoint(
                                BiliAccount.getInstance(getContext()).getAccessKey(),
                                selectedBcoin
                        ).execute());
                return sponsorPoint.getString("point");
            }).continueWith(task -> {
                // If the request fails, getResult is null, which updatePrompt treats the same as
                // having no points text.
                if (task.isCompleted()) {
                    updatePrompt(task.getResult());
                } else {
                    updatePrompt(null);
                }
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    private void updateRankView() {
        boolean hasRank = rankSummary.mTotalPayUsers > 0;
        // hasRank depends only on the total count. Avatars also need weekly payers and a non-empty
        // list; otherwise the "none" layout is shown, and with no payers at all both layouts are
        // hidden.
        boolean showAvatar = hasRank && rankSummary.mWeekPayUsers > 0 && rankSummary.mLists != null && !rankSummary.mLists.isEmpty();
        if (hasRank && showAvatar) {
            // show top avatars
            rankNoneLayout.setVisibility(View.GONE);
            rankAvatarLayout.setVisibility(View.VISIBLE);

            // Shows at most four avatars. A list of 6 shows 4; a list of 2 fills two ImageViews,
            // and the loop further down hides the other two.
            int top = rankSummary.mLists.size() > 4 ? 4 : rankSummary.mLists.size();
            // subList is backed by mLists, so replacing the last slot below also changes
            // rankSummary.mLists.
            List<BangumiSponsorRankUser> tops = rankSummary.mLists.subList(0, top);
            // When the user ranks below fourth, the last avatar slot shows the user's own avatar.
            // If no account info is available, the new user object keeps its default mAvatar.
            if (null != rankSummary.myRank && rankSummary.myRank.mRank > 4) {
                BangumiSponsorRankUser user = new BangumiSponsorRankUser();
                AccountInfo accountInfo = BiliAccount.getInstance(getContext()).getAccountInfo2();
                if (accountInfo != null) {
                    user.mAvatar = accountInfo.getAvatar();
                }
                tops.set(tops.size() - 1, user);
            }

            int i = 0;
            for (; i < tops.size(); i++) {
                BangumiSponsorRankUser rankUser = tops.get(i);
                ImageView imageView = rankAvatars.get(i);
                imageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImageWithListener(rankUser.mAvatar, imageView, ImageLoadMonitor.INSTANCE);
            }

            for (; i < rankAvatars.size(); i++) {
                rankAvatars.get(i).setVisibility(View.GONE);
            }

            SpannableStringBuilder sb = SpannableStringBuilder.valueOf("");
            // The count prefix appears only with more than 4 weekly payers, for example 12 gives
            // "等12人" in front of the fixed sentence.
            if (rankSummary.mWeekPayUsers > 4) {
                sb.append("等" + rankSummary.mWeekPayUsers + "人");
            }
            sb.append("七日内承包了这部番");
            sponsorNum.setText(sb);
        } else if (hasRank) {
            // rank none
            rankNoneLayout.setVisibility(View.VISIBLE);
            rankAvatarLayout.setVisibility(View.GONE);
        } else {
            // rank hide
            rankNoneLayout.setVisibility(View.GONE);
            rankAvatarLayout.setVisibility(View.GONE);
        }
    }

    private void setupFaqLinks() {
        SpannableStringBuilder b = SpannableStringBuilder.valueOf("");
        // Two clickable spans joined by "/"; each one opens a link whose address comes from a
        // string resource.
        SpannableHelper.appendSpanned("用户须知", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BangumiRouter.openUri(getContext(), context.getResources().getString(ResourceIds2.Strings.bangumi_sponsor_instructions_link));
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, b);
        b.append("/");
        SpannableHelper.appendSpanned("B币用户协议", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BangumiRouter.openUri(getContext(), context.getResources().getString(ResourceIds2.Strings.bangumi_pay_license_link));
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, b);
        faq.setText(b);
        // Without LinkMovementMethod, the ClickableSpans would not receive taps.
        faq.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void toggleInput(boolean isInput) {
        if (isInput) {
            inputLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            input.requestFocus();
            showInput();
        } else {
            inputLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            // Closing the input clears the typed text, so the next time it opens it starts empty.
            input.setText(null);
            input.clearFocus();
            hideInput();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // These are separate if statements, not else-if; since each compares against a different
        // id, at most one branch runs per click.
        if (i == ResourceIds2.Id.sponsor_btn) {
            if (listener != null) {
                listener.onSponsorClick(selectedBcoin);
            }
        }

        if (i == ResourceIds2.Id.rank_avatar_layout || i == ResourceIds2.Id.rank_none_layout) {
            if (null != listener) {
                listener.onRankClick();
            }
        }

        if (i == ResourceIds2.Id.close) {
            dismiss();
        }

        if (i == ResourceIds2.Id.cancel) {
            toggleInput(false);
        }

        if (i == ResourceIds2.Id.confirm) {
            ThemeUtils.hideSoftInput(getContext());
            // bcoin stays 0 when parsing fails, for example on empty text or "abc". A parsed value
            // of 0 or below, such as "-5", is also rejected with the toast.
            int bcoin = 0;
            try {
                bcoin = Integer.parseInt(input.getText().toString());
            } catch (NumberFormatException e) {
                ErrorReporter2.report(e);
            }
            if (bcoin > 0) {
                // A valid custom amount goes through the same selectBcoin path as the presets,
                // with the last option marked as selected, and then the input closes.
                selectBcoin(bcoinOptions.get(bcoinOptions.size() - 1), bcoin);
                toggleInput(false);
            } else {
                ToastHelper.showShort(context, "请输入有效的承包金额~");
            }
        }
        if (i == ResourceIds2.Id.sponsor_point_info) {
            if (rankSummary != null && rankSummary.sponsorActivity != null && !TextUtils.isEmpty(rankSummary.sponsorActivity.link)) {
                BangumiRouter.openUri(getContext(), rankSummary.sponsorActivity.link);
            }
        }
    }

    @Override
    public void onKeyboardShown(int visibleHeight) {
    }

    @Override
    public void onKeyboardHidden(int visibleHeight) {
        // Hiding the keyboard while the input is showing cancels the custom entry and returns to
        // the content view.
        if (inputLayout.getVisibility() == View.VISIBLE) {
            toggleInput(false);
        }
    }

    @Override
    public void onDismissed() {
        super.onDismissed();
        // Restores the content view, so the dialog does not reopen on the input layout.
        if (inputLayout.getVisibility() == View.VISIBLE) {
            toggleInput(false);
        }
    }

    protected final void hideInput() {
        inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0, null);
    }

    protected final void showInput() {
        inputMethodManager.showSoftInput(input, 0, null);
    }

    public void setListener(SponsorListener listener) {
        this.listener = listener;
    }
}
