/*
 * Shows the charge panel, which has two pages. The info page holds the total and this month's
 * supporters with up to four avatars. The choose page holds up to five amount options plus a
 * custom-amount dialog. setParams supplies the source ids and a first ChargeRankResult, and bind
 * can push a new result or extra values later. Both go through updateRank, which picks the theme,
 * fills the options once and redraws the counts. Picking an option stores its count in
 * selectedCount and updates the price prompt. The pay button then writes that count and the
 * theme's rate into the shared params bundle and hands it to ChargePayment.
 */
package com.bilibili.comm.charge.charge;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.BiliChargeResources;
import app.player.RouteHelper;
import app.player.KeyboardUtils2;
import app.player.ToastHelper;
import app.player.SpannableHelper;
import app.player.ThemeUtils;

import com.bilibili.comm.charge.api.ChargeElec;
import com.bilibili.comm.charge.api.ChargeRankItem;
import com.bilibili.comm.charge.api.ChargeRankResult;
import com.bilibili.comm.charge.api.ChargeTheme;
import com.bilibili.comm.charge.rank.AuthorChargeRankFragment;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.ui.AdMarkWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tv.danmaku.android.util.StringParseUtils;

/**
 * Implements OnClickListener only for the amount option rows; the panel's fixed buttons use
 * clickListener instead.
 */
public class ChargePanel extends FrameLayout
        implements View.OnClickListener, AdMarkWidget {

    TextView titleBuy;
    TextView totalNum;
    TextView monthNum;
    TextView promptView;
    /**
     * rankBriefLayout and rankNoneLayout are shown one at a time: the first when the month has
     * ranked supporters, the second otherwise.
     */
    View rankBriefLayout;
    View rankNoneLayout;
    /**
     * infoLayout and chooseLayout are the two pages of the panel; the prepare and back buttons
     * switch between them.
     */
    View infoLayout;
    View chooseLayout;
    LinearLayout optionsLayout;
    TextView bubble;
    ScalableImageView powerImage;
    /**
     * Holds the four avatar views in rank order, so setChargeRankAvatars can index it from 0 to 3.
     */
    List<ImageView> rankAvatars = new ArrayList<>();

    /**
     * Five option rows in layout order, used only to mark which one is selected; setupElecLayout
     * binds data through optionsLayout's children instead.
     */
    List<LinearLayout> optionViews = new ArrayList<>();
    int from;
    long avid;
    long authorId;
    /**
     * Derived in setFromInfo: 1 when from is 1, otherwise 2.
     */
    int sourceType;
    /**
     * Latest result passed to updateRank; while it is null the bubble stays hidden and onPay uses
     * a rate of 0.
     */
    @Nullable
    ChargeRankResult rankResult;
    /**
     * Taken from the theme the first time updateRank finds a non-null list and then kept, so later
     * results do not rebuild the options.
     */
    @Nullable
    private List<ChargeElec> elecList;

    /**
     * Recreated on each initEditDialog call and attached to the dialog's positive button after
     * show.
     */
    @Nullable
    View.OnClickListener customConfirmListener;
    /**
     * Amount of the current option; at 0 a logged-in user's pay tap does nothing.
     */
    private int selectedCount;

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (start == 0 && s.length() >= 1 && s.charAt(0) == '0') {
                SpannableStringBuilder str = SpannableStringBuilder.valueOf(s);
                str.delete(0, 1);
            }
        }

        // Keeps the confirm button enabled only while the field holds more than whitespace, so
        // typing only spaces leaves it disabled.
        @Override
        public void afterTextChanged(Editable s) {
            if (editDialog != null) {
                editDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        }
    };

    @Nullable
    AlertDialog editDialog;

    @Nullable
    EditText editText;

    /**
     * Routes the panel's fixed buttons by view id; any other id is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == BiliChargeResources.id.charge_prepare) {
                onPrepare();
            } else if (id == BiliChargeResources.id.charge_pay_rank) {
                // authorId is 0 until setParams has run.
                Context context = getContext();
                context.startActivity(AuthorChargeRankFragment.createIntent(context, authorId));
            } else if (id == BiliChargeResources.id.back) {
                onBack();
            } else if (id == BiliChargeResources.id.faq) {
                onHelp();
            } else if (id == BiliChargeResources.id.charge_pay) {
                onPay();
            }
        }
    };

    /**
     * The bundle given to setParams, kept by reference: onPay and bind write extra keys into this
     * same object, and ChargePayment receives it.
     */
    @Nullable
    Bundle params;

    public ChargePanel(Context context) {
        this(context, null);
    }

    public ChargePanel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChargePanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into the panel itself so initViews can find the children; setBubbleVisibility
        // must run after initViews because it reads layout params of views found there.
        LayoutInflater.from(context).inflate(BiliChargeResources.layout.bili_app_layout_charge_pay, this);
        initViews();
        setBubbleVisibility(false);
    }

    private void initViews() {
        titleBuy = (TextView) findViewById(BiliChargeResources.id.title_buy);
        totalNum = (TextView) findViewById(BiliChargeResources.id.total_num);
        monthNum = (TextView) findViewById(BiliChargeResources.id.charge_num_in_month);
        promptView = (TextView) findViewById(BiliChargeResources.id.charge_prompt);

        rankBriefLayout = findViewById(BiliChargeResources.id.charge_rank_brief_layout);
        rankNoneLayout = findViewById(BiliChargeResources.id.charge_rank_none_layout);
        infoLayout = findViewById(BiliChargeResources.id.charge_info_layout);
        chooseLayout = findViewById(BiliChargeResources.id.charge_choose_layout);

        optionsLayout = (LinearLayout) findViewById(BiliChargeResources.id.charge_options_layout);

        // Added in rank order so avatar i shows rankList item i.
        rankAvatars.add((ImageView) findViewById(BiliChargeResources.id.charge_rank_1));
        rankAvatars.add((ImageView) findViewById(BiliChargeResources.id.charge_rank_2));
        rankAvatars.add((ImageView) findViewById(BiliChargeResources.id.charge_rank_3));
        rankAvatars.add((ImageView) findViewById(BiliChargeResources.id.charge_rank_4));
        optionViews.add((LinearLayout) findViewById(BiliChargeResources.id.charge_options_1));
        optionViews.add((LinearLayout) findViewById(BiliChargeResources.id.charge_options_2));
        optionViews.add((LinearLayout) findViewById(BiliChargeResources.id.charge_options_3));
        optionViews.add((LinearLayout) findViewById(BiliChargeResources.id.charge_options_4));
        optionViews.add((LinearLayout) findViewById(BiliChargeResources.id.charge_options_5));

        bubble = (TextView) findViewById(BiliChargeResources.id.bubble);
        powerImage = (ScalableImageView) findViewById(BiliChargeResources.id.power);

        findViewById(BiliChargeResources.id.charge_prepare).setOnClickListener(clickListener);
        findViewById(BiliChargeResources.id.charge_pay_rank).setOnClickListener(clickListener);
        findViewById(BiliChargeResources.id.back).setOnClickListener(clickListener);
        findViewById(BiliChargeResources.id.faq).setOnClickListener(clickListener);
        findViewById(BiliChargeResources.id.charge_pay).setOnClickListener(clickListener);
    }

    private void setFromInfo(int aFrom, long aAvid, long aAuthorId) {
        from = aFrom;
        avid = aAvid;
        authorId = aAuthorId;
        // from 1 maps to sourceType 1 and every other value to 2, e.g. from 3 gives 2.
        sourceType = from == 1 ? 1 : 2;
    }

    /**
     * Reads from, avid, author_id and a parcelable charge_rank; a missing charge_rank leaves the
     * panel as it is because updateRank returns early on null.
     */
    public void setParams(Bundle aParams) {
        params = aParams;
        setFromInfo(params.getInt("from"), params.getLong("avid"), params.getLong("author_id"));
        ChargeRankResult chargeRank = params.getParcelable("charge_rank");
        updateRank(chargeRank);
    }

    /**
     * The bubble is shown only when asked and the current result has a network theme with a
     * non-empty slogan. Shown: power image top 8dp, choose and info tops 20dp. Hidden: power top 0
     * and both others 12dp. Margins are written into the views' existing layout params objects.
     */
    private void setBubbleVisibility(boolean visible) {
        ViewGroup.MarginLayoutParams powerParams = (ViewGroup.MarginLayoutParams) powerImage.getLayoutParams();
        ViewGroup.MarginLayoutParams chooseParams = (ViewGroup.MarginLayoutParams) chooseLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams infoParams = (ViewGroup.MarginLayoutParams) infoLayout.getLayoutParams();
        int powerTop = 0;
        int chooseTop;
        int infoTop;
        if (visible && rankResult != null
                && rankResult.chargeTheme != null && rankResult.chargeTheme.showNetworkTheme()
                && !TextUtils.isEmpty(rankResult.chargeTheme.elecSlogan)) {
            bubble.setVisibility(View.VISIBLE);
            bubble.setText(rankResult.chargeTheme.elecSlogan);

            DisplayMetrics dm = getResources().getDisplayMetrics();
            powerTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm);
            chooseTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm);
            infoTop = chooseTop;
        } else {
            bubble.setVisibility(View.GONE);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            infoTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
            chooseTop = infoTop;
        }
        // 为气泡腾挪空间
        powerParams.topMargin = powerTop;
        chooseParams.topMargin = chooseTop;
        infoParams.topMargin = infoTop;
    }

    private void onPrepare() {
        showChoosePanel();
    }

    private void onBack() {
        showInfoPanel();
    }

    private void onHelp() {
        RouteHelper.openUriResolver(getContext(), getResources().getString(BiliChargeResources.string.charge_help));
    }

    /**
     * A logged-out user is sent to login. A logged-in user with a positive selectedCount gets an
     * order: elecCount and rmbRate go into params, the rate being 0 unless the current result has
     * a network theme. Nothing is ordered if params was never set. The context's activity is cast
     * to FragmentActivity for ChargePayment.
     */
    private void onPay() {
        Activity activity = ThemeUtils.findActivity(getContext());
        BiliAccount account = BiliAccount.getInstance(activity);
        if (!account.isLoggedIn()) {
            RouteHelper.openLogin(activity);
        } else if (selectedCount > 0) {
            float rate = 0;
            if (rankResult != null && rankResult.chargeTheme != null && rankResult.chargeTheme.showNetworkTheme()) {
                rate = rankResult.chargeTheme.mRmbRate;
            }

            if (params != null) {
                params.putInt("elecCount", selectedCount);
                params.putFloat("rmbRate", rate);
                FragmentActivity deActivity = (FragmentActivity) activity;
                new ChargePayment(deActivity).createOrder(params);
            }
        }
    }

    private void showInfoPanel() {
        setViewVisible(infoLayout, true);
        setViewVisible(chooseLayout, false);
        setViewVisible(promptView, false);
    }

    /**
     * Entering the choose page always reselects the first option, so an earlier pick is not kept.
     */
    private void showChoosePanel() {
        setViewVisible(chooseLayout, true);
        setViewVisible(infoLayout, false);
        selectElecByIndex(0);
    }

    private void setViewVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * A null result is ignored. Otherwise it becomes rankResult and drives, in order, the page
     * reset, the power image and bubble, the option rows, the total line, and the monthly line
     * with avatars.
     */
    private void updateRank(ChargeRankResult result) {
        if (result == null) {
            return;
        }
        rankResult = result;

        // Returns the panel to the info page once; clearing the flag stops a later bind of the
        // same object from doing it again.
        if (rankResult.isForcePackup) {
            showInfoPanel();
            rankResult.isForcePackup = false;
        }

        ChargeTheme theme = rankResult.chargeTheme;
        if (theme == null) {
            // A missing theme falls back to the default one, so the steps below always have a
            // theme.
            theme = ChargeTheme.getDefaultCharge();
        }

        boolean hasTheme = theme.showNetworkTheme();
        if (hasTheme) {
            String themeUrl = theme.elcFigure;
            setBubbleVisibility(true);

            // A figure that is not a network URL falls back to the bundled power drawable, set as
            // a background.
            if (URLUtil.isNetworkUrl(themeUrl)) {
                powerImage.setImageURI(Uri.parse(themeUrl));
            } else {
                powerImage.setBackgroundResource(BiliChargeResources.drawable.ic_charge_power);
            }
        } else {
            setBubbleVisibility(false);
            powerImage.setBackgroundResource(BiliChargeResources.drawable.ic_charge_power);
        }

        // An empty list still makes elecList non-null, so later results skip this step; only a
        // null list lets the next result try again.
        if (elecList == null) {
            elecList = theme.list;
            if (elecList != null && !elecList.isEmpty()) {
                setupElecLayout(hasTheme);
            }
        }

        // With a total, the title moves up 4dp and the line reads 已有N人为我充电 with N bold; e.g.
        // rankTotal 123456 gives N as 12.3万 via CountFormatter.
        if (result.rankTotal > 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm);
            ((RelativeLayout.LayoutParams) titleBuy.getLayoutParams()).topMargin = -px;
            totalNum.setVisibility(View.VISIBLE);
            SpannableStringBuilder chargeInfo = new SpannableStringBuilder();
            chargeInfo.append("已有");
            SpannableHelper.appendSpanned(CountFormatter.formatCount(result.rankTotal, "0") + "人", new StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, chargeInfo);
            chargeInfo.append("为我充电");
            totalNum.setText(chargeInfo);
        } else {
            ((RelativeLayout.LayoutParams) titleBuy.getLayoutParams()).topMargin = 0;
            totalNum.setVisibility(View.GONE);
        }

        // Needs both a positive count and a non-empty list. A count above 4, the number of avatar
        // slots, gets the prefix 等; e.g. 7 gives 等7人本月为我充电 with 7人 in the theme's secondary color.
        if (result.rankCount > 0 && result.rankList != null && result.rankList.size() > 0) {
            rankNoneLayout.setVisibility(View.GONE);
            rankBriefLayout.setVisibility(View.VISIBLE);
            // 更新头像和排名

            SpannableStringBuilder chargeInfo = new SpannableStringBuilder();
            if (result.rankCount > 4) {
                chargeInfo.append("等");
            }
            ForegroundColorSpan secondaryColorSpan = new ForegroundColorSpan(ThemeUtils.getAttrColor(getContext(), BiliChargeResources.attr.theme_color_secondary));
            SpannableHelper.appendSpanned(CountFormatter.formatCount(result.rankCount, "0") + "人", secondaryColorSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, chargeInfo);
            chargeInfo.append("本月为我充电");
            monthNum.setText(chargeInfo);

            refreshRankAvatars();
        } else {
            rankBriefLayout.setVisibility(View.GONE);
            rankNoneLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sorts elecList in place. That list is the theme's own list, so the theme sees the new order.
     * Child i of optionsLayout shows sorted entry i; children past the list's end are left unbound.
     */
    private void setupElecLayout(boolean hasTheme) {
        if (elecList != null) {
            Collections.sort(elecList, elecOrder);

            int childCount = optionsLayout.getChildCount();
            // Stops at whichever ends first, the children or the list; e.g. three entries bind
            // children 0 to 2.
            for (int index = 0; index < childCount && index < elecList.size(); index++) {
                View optionLayout = optionsLayout.getChildAt(index);
                if (optionLayout != null) {
                    ChargeElec chargeElec = elecList.get(index);
                    optionLayout.setTag(chargeElec);
                    // 记录选项下标，点击时读取
                    optionLayout.setTag(0x02000001, index);
                    optionLayout.setOnClickListener(this);
                    // TextView children get the title; FrameLayout children are expected to hold a
                    // ScalableImageView as their first child. Other child types are left alone.
                    if (optionLayout instanceof LinearLayout) {
                        int count = ((LinearLayout) optionLayout).getChildCount();
                        for (int innerIndex = 0; innerIndex < count; innerIndex++) {
                            View innerChild = ((LinearLayout) optionLayout).getChildAt(innerIndex);
                            if (innerChild instanceof TextView) {
                                ((TextView) innerChild).setText(chargeElec.mTitle);
                            } else if (innerChild instanceof FrameLayout) {
                                ScalableImageView icon = (ScalableImageView) ((FrameLayout) innerChild).getChildAt(0);
                                if (icon != null) {
                                    // A network icon is used only under a network theme. Otherwise
                                    // the position picks a bundled battery icon: positions 1, 2
                                    // and 3 each have their own, and 0 or any other position gets
                                    // the default.
                                    if (URLUtil.isNetworkUrl(chargeElec.mIcon) && hasTheme) {
                                        icon.setImageURI(Uri.parse(chargeElec.mIcon));
                                    } else {
                                        int resId;
                                        if (index == 1) {
                                            resId = BiliChargeResources.drawable.ic_battery_120;
                                        } else if (index == 2) {
                                            resId = BiliChargeResources.drawable.ic_battery_450;
                                        } else if (index == 3) {
                                            resId = BiliChargeResources.drawable.ic_battery_800;
                                        } else {
                                            resId = BiliChargeResources.drawable.ic_battery_default;
                                        }
                                        icon.setBackgroundResource(resId);
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Puts customizable entries last and orders the rest by ascending mNums, e.g. 20, custom, 5
     * sorts to 5, 20, custom.
     */
    static final Comparator<ChargeElec> elecOrder = new Comparator<ChargeElec>() {
        @Override
        public int compare(ChargeElec lhs, ChargeElec rhs) {
            if (lhs.mIsCustomize) {
                return 1;
            } else if (rhs.mIsCustomize) {
                return -1;
            }
            return lhs.mNums - rhs.mNums;
        }
    };

    /**
     * Caps rankCount at 4, the number of avatar views; setChargeRankAvatars then caps it again by
     * the list size.
     */
    private void refreshRankAvatars() {
        if (rankResult != null) {
            setChargeRankAvatars(Math.min(4, rankResult.rankCount));
        }
    }

    /**
     * No more than rankList holds are shown. Avatars past count are hidden. A null item or
     * avatar leaves that view's previous image in place.
     */
    private void setChargeRankAvatars(int count) {
        if (count > 0 && rankResult != null && rankResult.rankList != null) {
            count = Math.min(count, rankResult.rankList.size());
            for (int i = 0; i < count; i++) {
                ImageView imageView = rankAvatars.get(i);
                imageView.setVisibility(View.VISIBLE);
                ChargeRankItem rankItem = rankResult.rankList.get(i);
                if (rankItem != null && rankItem.avatar != null) {
                    ImageLoader.getInstance().loadImage(rankItem.avatar, imageView);
                }
            }
            // Hides the remaining slots up to the four avatar views.
            for (int i = count; i < 4; i++) {
                ImageView imageView = rankAvatars.get(i);
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the custom-amount dialog once and reuses it. The positive button gets no listener
     * here because onClick replaces its click handling after show, which keeps the dialog open
     * when the input is too small.
     */
    private void initEditDialog() {
        if (editDialog == null) {
            Activity activity = ThemeUtils.findActivity(getContext());
            View contentView = LayoutInflater.from(activity).inflate(BiliChargeResources.layout.bili_app_layout_charge_edit_dialog, null);
            editText = (EditText) contentView.findViewById(BiliChargeResources.id.edit_text);
            TextView titleView = (TextView) contentView.findViewById(BiliChargeResources.id.title);
            titleView.setText("自定义充电电量");

            editDialog = new AlertDialog.Builder(activity)
                    .setView(contentView)
                    .setNegativeButton(BiliChargeResources.string.charge_cancel, null)
                    .setPositiveButton(BiliChargeResources.string.charge_ensure, null)
                    .create();

            if (editText != null) {
                editText.addTextChangedListener(textWatcher);
            }
        }


        // Finds the first customizable entry in elecList, or uses a new ChargeElec(20) if there is
        // none. If the typed amount reaches that entry's mMinNums, its mNums is overwritten, so
        // the list keeps the custom amount. Below the minimum, a toast names it and the dialog
        // stays open.
        customConfirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = ThemeUtils.findActivity(getContext());
                ChargeElec customChargeOption = null;
                if (elecList != null) {
                    for (ChargeElec option : elecList) {
                        if (option.mIsCustomize) {
                            customChargeOption = option;
                            break;
                        }
                    }
                }
                if (customChargeOption == null) {
                    customChargeOption = new ChargeElec(20);
                }
                int minChargeCount = customChargeOption.mMinNums;
                // With no edit field the text is "0", which passes only when the minimum is 0 or
                // less.
                int currentCount = StringParseUtils.parseInt(editText != null ? editText.getText().toString() : "0");
                if (currentCount >= minChargeCount) {
                    customChargeOption.mNums = currentCount;
                    applyElec(customChargeOption);
                    KeyboardUtils2.hideSoftInput(activity, activity.getCurrentFocus(), 0);
                    if (editDialog != null) {
                        editDialog.dismiss();
                    }
                } else {
                    ToastHelper.showShort(activity, activity.getString(BiliChargeResources.string.charge_min_limit, minChargeCount));
                }
            }
        };
    }

    /**
     * Only option rows set up by setupElecLayout carry the index tag read here. A normal entry is
     * applied at once; a customizable one, or a row with no entry, opens the dialog with an empty
     * field.
     */
    @Override
    public void onClick(View v) {
        int index = (int) v.getTag(0x02000001);
        setElecOptionState(index);
        ChargeElec chargeElec = (ChargeElec) v.getTag();
        if (chargeElec != null && !chargeElec.mIsCustomize) {
            applyElec(chargeElec);
        } else {
            initEditDialog();
            if (editText != null) {
                editText.getText().clear();
            }
            if (editDialog != null) {
                editDialog.show();
                // dialog show 之后button才有效
                editDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(customConfirmListener);
                // Disabled because the field was just cleared; the text watcher enables it once
                // something is typed.
                editDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
        }
    }

    /**
     * Negative indexes are ignored. With no options, selectedCount becomes 0 and paying is
     * skipped; otherwise the entry at index is applied, which requires index to be inside
     * elecList.
     */
    private void selectElecByIndex(int index) {
        if (index < 0) {
            return;
        }
        setElecOptionState(index);
        if (elecList == null || elecList.isEmpty()) {
            selectedCount = 0;
        } else {
            applyElec(elecList.get(index));
        }
    }

    /**
     * Selects only the row at selectedIndex; an index outside 0 to 4 clears every row.
     */
    private void setElecOptionState(int selectedIndex) {
        int size = optionViews.size();
        for (int index = 0; index < size; index++) {
            optionViews.get(index).setSelected(index == selectedIndex);
        }
    }

    /**
     * Null is ignored. selectedCount takes mNums. The prompt is hidden when either the price or
     * the exp string is "0". Otherwise the prompt resource is formatted, its #f8f8ff color is
     * swapped for the theme's secondary color, and the text is rendered as HTML.
     */
    private void applyElec(ChargeElec chargeElec) {
        if (chargeElec != null) {
            selectedCount = chargeElec.mNums;
            if (promptView != null) {
                String rmb = chargeElec.getRmb();
                String exp = chargeElec.getExP();
                if ("0".equals(rmb) || "0".equals(exp)) {
                    promptView.setVisibility(View.GONE);
                } else {
                    promptView.setVisibility(View.VISIBLE);
                    String promptPattern = getResources().getString(BiliChargeResources.string.charge_fmt_prompt, chargeElec.getRmb(), chargeElec.getExP());
                    // Masking drops the alpha byte, so an ARGB 0xFF00A1D6 becomes #00A1D6.
                    String colour = String.format("#%06X", (0xffffff & ThemeUtils.getAttrColor(getContext(), BiliChargeResources.attr.theme_color_secondary)));
                    promptPattern = promptPattern.replace("#f8f8ff", colour);
                    promptView.setText(Html.fromHtml(promptPattern));
                }
            }
        }
    }

    /**
     * Takes key/value pairs; null or empty args do nothing and an odd count throws. charge_rank
     * with a ChargeRankResult redraws the panel. A fake_avid above 0 and a non-empty authorName
     * are stored in params, and both are dropped if setParams has not run. The fake_avid value is
     * cast to int, so it must be an Integer.
     */
    @Override
    public void bind(Object... args) {
        if (args == null || args.length == 0) {
            return;
        }
        if (args.length % 2 != 0) {
            throw new IllegalArgumentException("data must be couple. key1, value1, key2, value2....");
        }
        Object key = args[0];
        Object value = args[1];
        if ("charge_rank".equals(key)) {
            if (value instanceof ChargeRankResult) {
                updateRank((ChargeRankResult) value);
            }
        } else if ("fake_avid".equals(key)) {
            int fakeAvid = (int) value;
            if (fakeAvid > 0 && params != null) {
                params.putInt("fake_avid", fakeAvid);
            }
        } else if ("authorName".equals(key)) {
            String authorName = (String) value;
            if (!TextUtils.isEmpty(authorName) && params != null) {
                params.putString("authorName", authorName);
            }
        }
    }
}
