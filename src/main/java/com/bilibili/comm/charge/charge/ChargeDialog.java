/*
 * Shows a bottom sheet where a signed-in user picks a charge tier or types a custom amount for an
 * author, then starts a payment order for it. The constructor reads the target ids and the rank
 * result from a Bundle. onCreate binds the views, fills the tier buttons and the rank summary from
 * chargeResult, and preselects tier 0. A tier click updates selectedNums and the prompt through
 * updatePrompt, while the custom tier switches the parent into edit mode, and confirmCustomNums
 * checks the input before leaving it. The pay button packs selectedNums and the stored ids into a
 * Bundle and hands it to ChargePayment.createOrder.
 */
package com.bilibili.comm.charge.charge;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.BiliChargeResources;
import app.player.RouteHelper;
import app.player.SpannableHelper;
import app.player.ThemeUtils;
import app.player.ToastHelper;
import app.player.ImageUrlProcessor;
import app.player.UrlBuilder;

import com.bilibili.comm.charge.api.ChargeElec;
import com.bilibili.comm.charge.api.ChargeRankItem;
import com.bilibili.comm.charge.api.ChargeRankResult;
import com.bilibili.comm.charge.api.ChargeTheme;
import com.bilibili.comm.charge.rank.VideoChargeRankActivity;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 充电对话框
 */
public class ChargeDialog extends SmoothTransPayDialog implements View.OnClickListener {

    /**
     * 从小到大，仅限于固定充电档位；自定义金额项始终放到最后
     */
    static final Comparator<ChargeElec> ELEC_COMPARATOR = new Comparator<ChargeElec>() {
        @Override
        public int compare(ChargeElec lhs, ChargeElec rhs) {
            // 自定义金额的数值调大，以便放到最后
            if (lhs.mIsCustomize) return 1;
            if (rhs.mIsCustomize) return -1;
            // Fixed tiers compare by mNums, so 10 against 50 gives a negative result and 10 sorts
            // first.
            return lhs.mNums - rhs.mNums;
        }
    };

    /**
     * Host activity, used for strings, routing and as the context handed to ChargePayment.
     */
    private FragmentActivity activity;

    private View chooseLayout;
    private View closeView, touchOutsideView;
    private LinearLayout optionsLayout;
    /**
     * The five fixed option rows collected by bindViews; highlightOption walks this list, while
     * bindElecOptions walks the children of optionsLayout.
     */
    private List<LinearLayout> optionLayouts = new ArrayList<>();
    private TextView promptView;
    private View rankBriefLayout;
    private ViewGroup rankAvatarLayout;
    /**
     * Four avatar slots in rank order; adjustContentHeight shows the first count of them and hides
     * the rest.
     */
    private List<ImageView> rankImages = new ArrayList<>();
    private TextView numInMonthView;
    private View rankNoneLayout;
    private ScalableImageView powerView;
    private TextView faqView;

    private View payRankView;
    private View payView;
    private View arrowRightView;

    private View chargeLayout;
    private View inputLayout;
    private EditText inputView;
    private View cancelView;
    private View confirmView;

    private long authorId;
    private String authorName;
    private long avid;
    private long fakeAvid;
    private int from;
    private boolean showSuccess;
    private String callback;
    /**
     * Rank summary and theme, taken from the Bundle or from restored state; when it is null,
     * resetContentHeight binds neither the tiers nor the rank views.
     */
    private ChargeRankResult chargeResult;
    /**
     * Taken from the theme on the first bind and sorted in place; it stays null when chargeResult
     * is null.
     */
    @Nullable private List<ChargeElec> elecList;
    /**
     * Amount the pay button orders; updatePrompt sets it, it is 0 when there are no tiers, and any
     * value at or below 0 turns the pay click into a no-op.
     */
    private int selectedNums;
    /**
     * Passed through to the order; a nonzero value makes ChargePayment take the cross-process
     * payment path.
     */
    private int requestId;

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (start == 0 && s.length() >= 1 && s.charAt(0) == '0') {
                SpannableStringBuilder
                        .valueOf(s)
                        .delete(0, 1);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Confirm is enabled only while the trimmed input is non-empty; the range check waits
            // for confirmCustomNums.
            confirmView.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
        }
    };
    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Row index stored by bindElecOptions under this tag key, which matches the tier's
            // position in the sorted elecList.
            int index = (Integer) v.getTag(0x02000001);
            highlightOption(index);
            ChargeElec elec = (ChargeElec) v.getTag();
            // A missing tier is handled like the custom tier and opens the input.
            if (elec != null && !elec.mIsCustomize) {
                updatePrompt(elec);
            } else {
                // 自定义充电金额
                switchMode(true);
            }
        }
    };
    /**
     * Root content view, handed to the parent class as the bottom view.
     */
    private View contentView3;

    /**
     * Always returns the dialog, but shows it only when the activity is not finishing.
     */
    public static ChargeDialog createAndShow(FragmentActivity activity, Bundle args) {
        ChargeDialog dialog = new ChargeDialog(activity, args);
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Absent longs and ints in the Bundle default to 0, and showSuccess defaults to true.
     */
    public ChargeDialog(FragmentActivity activity, Bundle args) {
        super(activity);
        this.activity = activity;
        authorId = args.getLong("author_id", 0L);
        authorName = args.getString("authorName");
        avid = args.getLong("avid");
        fakeAvid = args.getLong("fake_avid");
        from = args.getInt("from");
        showSuccess = args.getBoolean("showSuccess", true);
        callback = args.getString("callback");
        // May be null, which leaves the tier and rank areas unbound in resetContentHeight.
        chargeResult = args.getParcelable("charge_rank");
        requestId = args.getInt("request_id");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restore only these four values are replaced, and a missing key yields -1 instead of
        // the constructor value.
        if (savedInstanceState != null) {
            from = savedInstanceState.getInt("charge_from", -1);
            avid = savedInstanceState.getLong("charge_avid", -1L);
            authorId = savedInstanceState.getLong("charge_mid", -1L);
            chargeResult = savedInstanceState.getParcelable("charge_result");
        }
        setContentView(BiliChargeResources.layout.bili_app_dialog_charge_pay);
        bindViews();
        resetContentHeight();
        // Preselects index 0, the smallest fixed tier after sorting; with no tiers selectedNums
        // becomes 0, so paying does nothing.
        selectOption(0);
    }

    /**
     * These getters hand the parent dialog its bottom, collapsed, content, input and expanded
     * views; they return null until bindViews runs in onCreate.
     */
    @Override
    protected View getBottomView() {
        return contentView3;
    }

    @Override
    protected View getCollapsedView() {
        return touchOutsideView;
    }

    @Override
    protected View getContentView() {
        return chargeLayout;
    }

    @Override
    protected EditText getInputField() {
        return inputView;
    }

    @Override
    protected View getExpandedView() {
        return inputLayout;
    }

    /**
     * Looks up each view once and wires this dialog as the click listener; it must run after
     * setContentView and before resetContentHeight, which writes into these views.
     */
    private void bindViews() {
        chooseLayout = findViewById(BiliChargeResources.id.charge_choose_layout);
        closeView = findViewById(BiliChargeResources.id.close);
        closeView.setOnClickListener(this);

        optionsLayout = findViewById(BiliChargeResources.id.charge_options_layout);
        optionLayouts.add((LinearLayout) findViewById(BiliChargeResources.id.charge_options_1));
        optionLayouts.add((LinearLayout) findViewById(BiliChargeResources.id.charge_options_2));
        optionLayouts.add((LinearLayout) findViewById(BiliChargeResources.id.charge_options_3));
        optionLayouts.add((LinearLayout) findViewById(BiliChargeResources.id.charge_options_4));
        optionLayouts.add((LinearLayout) findViewById(BiliChargeResources.id.charge_options_5));

        promptView = findViewById(BiliChargeResources.id.charge_prompt);

        rankBriefLayout = findViewById(BiliChargeResources.id.charge_rank_brief_layout);
        rankAvatarLayout = findViewById(BiliChargeResources.id.charge_rank_avatar_layout);
        rankImages.add((ImageView) findViewById(BiliChargeResources.id.charge_rank_1));
        rankImages.add((ImageView) findViewById(BiliChargeResources.id.charge_rank_2));
        rankImages.add((ImageView) findViewById(BiliChargeResources.id.charge_rank_3));
        rankImages.add((ImageView) findViewById(BiliChargeResources.id.charge_rank_4));
        numInMonthView = findViewById(BiliChargeResources.id.charge_num_in_month);
        rankNoneLayout = findViewById(BiliChargeResources.id.charge_rank_none_layout);
        powerView = findViewById(BiliChargeResources.id.power);
        faqView = findViewById(BiliChargeResources.id.faq);
        faqView.setOnClickListener(this);

        payRankView = findViewById(BiliChargeResources.id.charge_pay_rank);
        payRankView.setOnClickListener(this);
        payView = findViewById(BiliChargeResources.id.charge_pay);
        payView.setOnClickListener(this);
        arrowRightView = findViewById(BiliChargeResources.id.arrow_right);

        chargeLayout = findViewById(BiliChargeResources.id.charge_layout);
        inputLayout = findViewById(BiliChargeResources.id.input_layout);
        inputView = findViewById(BiliChargeResources.id.input);
        cancelView = findViewById(BiliChargeResources.id.cancel);
        cancelView.setOnClickListener(this);
        confirmView = findViewById(BiliChargeResources.id.confirm);
        confirmView.setOnClickListener(this);

        // Removing the watcher first keeps exactly one registered if binding runs again.
        inputView.removeTextChangedListener(inputWatcher);
        inputView.addTextChangedListener(inputWatcher);

        touchOutsideView = findViewById(BiliChargeResources.id.touch_outside);
        touchOutsideView.setOnClickListener(this);

        contentView3 = findViewById(BiliChargeResources.id.content_view);

        // Underlines the whole FAQ label; the click itself still goes through onClick.
        SpannableString str = new SpannableString(faqView.getText().toString());
        str.setSpan(new UnderlineSpan(), 0, str.length(), 0);
        faqView.setText(str);
        faqView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Fills the tier buttons and the rank summary from chargeResult, using the default theme when
     * the result carries none.
     */
    private void resetContentHeight() {
        if (this.chargeResult == null) {
            return;
        }

        ChargeTheme theme = this.chargeResult.chargeTheme;
        if (theme == null) {
            theme = ChargeTheme.getDefaultCharge();
        }

        powerView.setBackgroundResource(BiliChargeResources.drawable.ic_charge_power);

        // Only the first call takes the theme list, so later calls keep the current order and any
        // custom amount already set.
        if (elecList == null) {
            elecList = theme.list;
            if (elecList != null && !elecList.isEmpty()) {
                bindElecOptions();
            }
        }

        // A rankCount of zero or less, or a null or empty rankList, shows the empty-rank layout
        // and hides the link, the arrow, the avatars and the count.
        if (this.chargeResult.rankCount <= 0 || this.chargeResult.rankList == null || this.chargeResult.rankList.size() <= 0) {
            rankNoneLayout.setVisibility(View.VISIBLE);
            payRankView.setVisibility(View.GONE);
            arrowRightView.setVisibility(View.GONE);
            rankAvatarLayout.setVisibility(View.GONE);
            numInMonthView.setVisibility(View.GONE);
        } else {
            rankNoneLayout.setVisibility(View.GONE);
            payRankView.setVisibility(View.VISIBLE);
            arrowRightView.setVisibility(View.VISIBLE);
            rankAvatarLayout.setVisibility(View.VISIBLE);
            numInMonthView.setVisibility(View.VISIBLE);

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // Only four avatars fit, so a larger count gets the leading 等 marker; for example
            // rankCount 12 yields the marker, the highlighted formatted count with its suffix,
            // then the trailing text.
            if (this.chargeResult.rankCount > 4) {
                ssb.append("等");
            }
            int secondary = ThemeUtils.getColorById(getContext(), BiliChargeResources.color.theme_color_secondary);
            ForegroundColorSpan blue = new ForegroundColorSpan(secondary);
            // Only the count and its suffix take the secondary theme color.
            SpannableHelper.appendSpanned(CountFormatter.formatCount(this.chargeResult.rankCount, "0") + "人", blue, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, ssb);
            ssb.append("本月为TA充电");
            numInMonthView.setText(ssb);
            showRankAvatars();
        }
    }

    /**
     * Sorts elecList in place, then gives child i of optionsLayout the tier at elecList index i.
     * Option children beyond the size of the list are left unbound.
     */
    private void bindElecOptions() {
        if (elecList == null) {
            return;
        }

        Collections.sort(elecList, ELEC_COMPARATOR); // 保证按钮与充电金额匹配
        // Binds only as many rows as both the layout and the list have; with 5 rows and 3 tiers,
        // rows 3 and 4 get no tag or listener.
        final int len = Math.min(optionsLayout.getChildCount(), elecList.size());
        for (int i = 0; i < len; i ++) {
            View child = optionsLayout.getChildAt(i);
            if (child == null) {
                continue;
            }
            ChargeElec elec = elecList.get(i);
            child.setTag(elec);
            // Stores the row index that optionClickListener reads back.
            child.setTag(0x02000001, i);
            child.setOnClickListener(optionClickListener);
            // Each text child shows the tier title, and the first child of each frame gets a
            // battery icon chosen by row position.
            if (child instanceof LinearLayout) {
                final int count = ((LinearLayout) child).getChildCount();
                for (int j = 0; j < count; j ++) {
                    View view = ((LinearLayout) child).getChildAt(j);
                    if (view instanceof TextView) {
                        ((TextView) view).setText(elec.mTitle);
                    } else if (view instanceof FrameLayout) {
                        ScalableImageView imageView = (ScalableImageView) ((FrameLayout) view).getChildAt(0);
                        if (imageView != null) {
                            int resId;
                            // Rows 1 to 3 get their own icons; row 0 and any later row get the
                            // default icon.
                            switch (i) {
                                case 1: {
                                    resId = BiliChargeResources.drawable.ic_battery_120;
                                    break;
                                }
                                case 2: {
                                    resId = BiliChargeResources.drawable.ic_battery_450;
                                    break;
                                }
                                case 3: {
                                    resId = BiliChargeResources.drawable.ic_battery_800;
                                    break;
                                }
                                default: {
                                    resId = BiliChargeResources.drawable.ic_battery_default;
                                    break;
                                }
                            }
                            imageView.setBackgroundResource(resId);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void switchMode(boolean editing) {
        if (editing) {
            inputView.setHint(getContext().getString(BiliChargeResources.string.charge_battery_custom_number_hint, getCustomElec().mMinNums));
        }
        super.switchMode(editing);
    }

    @Override
    protected void onModeChanged(boolean editing) {
        super.onModeChanged(editing);
        // Asks payView to lay out again once the input closes.
        if (!editing) {
            payView.requestLayout();
        }
    }

    /**
     * Returns the first custom tier in elecList; without one, each call builds a new
     * ChargeElec(20), so a confirmed amount on that fallback survives only through selectedNums.
     */
    private ChargeElec getCustomElec() {
        ChargeElec customElec = null;
        if (elecList != null) {
            for (ChargeElec elec : elecList) {
                if (elec.mIsCustomize) {
                    customElec = elec;
                    break;
                }
            }
        }
        if (customElec == null) {
            customElec = new ChargeElec(20);
        }
        return customElec;
    }

    /**
     * 保存自定义充电金额
     */
    private void confirmCustomNums() {
        String inputText = inputView.getText().toString();
        ChargeElec customElec = getCustomElec();
        // Empty input, text outside the int range or a value below the minimum shows the limit
        // toast and stays in edit mode. parseInt throws NumberFormatException for the first two.
        Integer nums;
        try {
            nums = Integer.parseInt(inputText);
        } catch (NumberFormatException e) {
            nums = null;
        }
        if (nums == null || nums < customElec.mMinNums) {
            ToastHelper.showShort(getContext(), getContext().getString(BiliChargeResources.string.charge_min_limit, customElec.mMinNums));
            return;
        }

        // For example, input "30" with a minimum of 20 sets mNums to 30, sets selectedNums to 30
        // through updatePrompt, and then closes the input.
        customElec.mNums = nums;
        updatePrompt(customElec);

        switchMode(false);
    }

    /**
     * Asks for at most four avatars, so rankCount 9 requests 4.
     */
    private void showRankAvatars() {
        this.adjustContentHeight(Math.min(4, this.chargeResult.rankCount));
    }

    /**
     * Precondition: count is at most 4; no more than rankList holds are shown. Slots from count up
     * to 4 are hidden.
     */
    private void adjustContentHeight(int count) {
        if (count <= 0 || this.chargeResult == null || this.chargeResult.rankList == null) {
            return;
        }
        // Clamps to what the list holds; count 4 with 2 items shows slots 0 and 1 and hides slots
        // 2 and 3.
        count = Math.min(count, this.chargeResult.rankList.size());

        for (int i = 0; i < count; i ++) {
            ImageView iv = rankImages.get(i);
            iv.setVisibility(View.VISIBLE);
            ChargeRankItem item = this.chargeResult.rankList.get(i);
            // A null item or avatar leaves the slot visible with whatever image it already had.
            if (item != null && item.avatar != null) {
                // Requests a 60x60 WebP variant of the avatar URL.
                ImageLoader.getInstance().loadImage(ImageUrlProcessor.getInstance().buildUrl(UrlBuilder.UrlParams.createWebp(item.avatar, 60, 60, true)), iv);
            }
        }
        for (int i = count; i < 4; i ++) {
            ImageView iv = rankImages.get(i);
            iv.setVisibility(View.GONE);
        }
    }

    /**
     * Negative indexes are ignored; a valid index highlights its row and makes its tier the
     * selected amount.
     */
    private void selectOption(int index) {
        if (index < 0) {
            return;
        }

        highlightOption(index);

        // With no tiers the row stays highlighted but selectedNums is 0, so the pay click returns
        // early.
        if (this.elecList == null || this.elecList.isEmpty()) {
            this.selectedNums = 0;
            return;
        }

        updatePrompt(this.elecList.get(index));
    }

    /**
     * Marks only the row at index as selected across the five fixed rows; an out-of-range index
     * clears them all.
     */
    private void highlightOption(int index) {
        for (int i = 0; i < optionLayouts.size(); i ++) {
            LinearLayout child = optionLayouts.get(i);
            child.setSelected(i == index);
        }
    }

    /**
     * selectedNums is set before the view checks, so the amount is kept even when the prompt is
     * hidden or absent.
     */
    private void updatePrompt(ChargeElec elec) {
        if (elec == null) {
            return;
        }

        this.selectedNums = elec.mNums;

        if (this.promptView == null) {
            return;
        }

        String rmb = elec.getRmb();
        String exp = elec.getExP();
        // A zero price or a zero experience value hides the prompt instead of showing it.
        if ("0".equals(rmb) || "0".equals(exp)) {
            this.promptView.setVisibility(View.GONE);
            return;
        }

        this.promptView.setVisibility(View.VISIBLE);
        String text = activity.getString(BiliChargeResources.string.charge_prompt_section, elec.getRmb(), elec.getExP());

        int secondary = ThemeUtils.getColorById(this.getContext(), BiliChargeResources.color.theme_color_secondary);
        // Drops the alpha byte and formats six hex digits, so 0xFF23ADE5 becomes #23ADE5, which
        // then replaces the fixed color token in the prompt HTML.
        String secondaryHex = String.format("#%06X", (0xFFFFFF & secondary));
        text = text.replace("#f8f8ff", secondaryHex);

        this.promptView.setText(Html.fromHtml(text));
    }

    /**
     * Adds the four values that onCreate reads back under the same keys to the parent's state.
     */
    @Override
    public
    @NonNull
    Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        bundle.putInt("charge_from", from);
        bundle.putLong("charge_avid", avid);
        bundle.putLong("charge_mid", authorId);
        bundle.putParcelable("charge_result", chargeResult);
        return bundle;
    }

    /**
     * Dispatches the clicks wired in bindViews; the tier rows use optionClickListener instead.
     */
    @Override
    public void onClick(View v) {
        if (v == faqView) {
            RouteHelper.openUriResolver(activity, activity.getString(BiliChargeResources.string.charge_help));
        } else if (v == payRankView) {
            activity.startActivity(VideoChargeRankActivity.createIntent(activity, authorId, String.valueOf(avid), 0));
        } else if (v == payView) {
            // A signed-out user is sent to login and no order is made.
            if (!BiliAccount.getInstance(activity).isLoggedIn()) {
                RouteHelper.openLogin(activity);
            } else {
                if (this.selectedNums <= 0) {
                    return;
                }
                // Stays 0 unless the theme reports a network theme; OrderParams then replaces any
                // rate at or below 0 with 10.
                float rmbRate = 0F;
                if (chargeResult != null && chargeResult.chargeTheme != null && chargeResult.chargeTheme.showNetworkTheme()) {
                    rmbRate = chargeResult.chargeTheme.mRmbRate;
                }
                // The Bundle built here is what OrderParams parses, so its keys and values feed
                // the order request.
                RouteHelper.ChargeParamsBuilder builder = new RouteHelper.ChargeParamsBuilder();
                Bundle bundle = builder.authorId(authorId)
                        .authorName(authorName)
                        .avid(avid)
                        .fakeAvid(fakeAvid)
                        .elecCount(selectedNums)
                        .requestId(requestId)
                        .rmbRate(rmbRate)
                        .from(from)
                        .showSuccess(showSuccess)
                        .callback(callback)
                        .build();
                // Each click creates a new ChargePayment, and the dialog stays open while the
                // order runs.
                new ChargePayment(activity).createOrder(bundle);
            }
        } else if (v == closeView || v == touchOutsideView) {
            this.dismiss();
        } else if (v == cancelView) {
            // Cancel leaves edit mode without changing the selected amount.
            switchMode(false);
        } else if (v == confirmView) {
            confirmCustomNums();
        }
    }
}
