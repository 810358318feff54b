/*
 * Shows one action control for a game item and maps the game, switch settings and login state to
 * one of eight numbered states. bind() picks the state, clears whatever the previous state had
 * shown, and then shows the matching view: the shared text button, the download button, or a price
 * panel that is inflated on first use. The current state is kept in a field so that rebinding to
 * the same state only refreshes text. The bound game and download info are stored as view tags,
 * and onClick reads them back to call the listener method for the current state.
 */
package com.bilibili.biligame.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.GameStatusUtils;
import app.player.ListUtils;
import common.R;

import com.bilibili.biligame.api.BiligameHotGame;
import com.bilibili.biligame.helper.GameSwitchManager;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.lib.account.BiliAccount;

import java.text.NumberFormat;

public class GameActionButton extends FrameLayout implements View.OnClickListener {

    /**
     * Shared by every state except 2 and 5's price text; its text, background and color are
     * changed per state and undone in resetViews.
     */
    private Button actionButton;
    /**
     * Visible only in state 2; getText reads from it.
     */
    private DownloadActionButton downloadButton;
    /**
     * This and the other pay-panel fields stay null until the first bind into state 5 inflates the
     * stub.
     */
    private TextView discountRateText;
    private TextView discountPriceText;
    private View payView;
    private TextView priceText;
    private View payDivider;
    private View strikeoutView;

    // 0 detail, 1 open, 2 download, 3 book, 4 booked, 5 pay, 6 small game, 7 hidden
    private int state = -1;
    /**
     * When null, clicks are ignored.
     */
    private OnActionListener actionListener;

    public GameActionButton(@NonNull Context context) {
        super(context);
        init();
    }

    public GameActionButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameActionButton(@NonNull Context context,
                            @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public GameActionButton(@NonNull Context context,
                            @Nullable AttributeSet attrs,
                            int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor calls this once. It inflates the layout into this frame and listens for
     * clicks on the frame as a whole.
     */
    public void init() {
        inflate(getContext(), R.layout.biligame_action_button, this);
        actionButton = findViewById(R.id.btn_action);
        downloadButton = findViewById(R.id.btn_download);
        setOnClickListener(this);
    }

    /**
     * The old state is still in the field while the show methods run, so they can tell entering a
     * state from refreshing it. For example, binding state 3 twice sets the background only the
     * first time and the text both times. The field starts at -1, so the first bind always counts
     * as a change, and resetViews(-1) matches no case.
     */
    public void bind(BiligameHotGame game, DownloadInfo info) {
        int newState = getActionState(game);

        if (newState != state) {
            //recycle
            resetViews(state);
        }

        switch (newState) {
            case 0:
                showTextButton(R.string.biligame_action_detail_btn_text, 0);
                break;
            case 3:
                showBookButton();
                break;
            case 4:
                showBookedButton();
                break;
            case 7:
                hideButton();
                break;
            case 2:
                showDownloadButton(info, game.getPkgVer());
                break;
            case 5:
                showPayButton(game);
                break;
            case 6:
                showTextButton(R.string.biligame_action_small_game_btn_text, 6);
                break;
            case 1:
                showTextButton(R.string.biligame_open_text, 1);
                break;
        }
        // This must come after the switch, because the show methods compare against the old value.
        state = newState;
        // onClick reads these tags back instead of keeping its own fields.
        setTag(R.id.item_tag_game, game);
        setTag(R.id.item_tag_game_dowanload_info, info);

    }


    /**
     * The checks run in priority order, and the first one that matches decides the state. For
     * example, a game with purchaseType 1 that is not purchased, with the pay-down switch off,
     * gives 5. The same game, logged in and purchased, with the down-ban switch off, gives 2.
     */
    private int getActionState(BiligameHotGame game) {
        if (GameStatusUtils.isFromSourceFour(game)) {
            if (GameSwitchManager.isSmallGameBanned()) {
                return 7;
            } else {
                return 6;
            }
        }

        if (GameStatusUtils.isSourceTwo(game)) {
            return game.downloadStatus == 1 ? 1 : 0;
        }

        if (GameStatusUtils.isActiveStatus(game)) {
            return game.booked ? 4 : 3;
        }

        if (GameStatusUtils.isSourceThree(game)) {
            return 0;
        }

        if (!GameStatusUtils.isDownloadableSource(game)) {
            return 0;
        }

        if (game.purchaseType == 1) {
            //付费
            BiliAccount account = BiliAccount.getInstance(getContext());
            if (account.isLoggedIn() && game.purchased) {
                //已登陆且已购买
                if (GameSwitchManager.isDownBanEnabled()) {
                    return 0;
                } else {
                    return 2;
                }
            } else {
                //未登录或者未购买
                if (GameSwitchManager.isPayDownEnabled()) {
                    return 0;
                } else {
                    return 5;
                }
            }
        } else {
            //免费
            if (GameSwitchManager.isDownBanEnabled()) {
                return 0;
            } else {
                return 2;
            }
        }
    }


    /**
     * This undoes only what the previous state's show method changed. State 4 also restores white
     * text, because showBookedButton turned it gray. State 7 and -1 match no case.
     */
    private void resetViews(int lastState) {
        switch (lastState) {
            case 0:
            case 3:
            case 1:
                actionButton.setText("");
                actionButton.setVisibility(GONE);
                break;
            case 4:
                actionButton.setText("");
                actionButton.setTextColor(ContextCompat.getColor(actionButton.getContext(), R.color.white));
                actionButton.setVisibility(GONE);
                break;
            case 2:
                downloadButton.setVisibility(GONE);
                break;
            case 5:
                if (payView != null) {
                    payView.setVisibility(View.GONE);
                }
                break;
            case 6:
                actionButton.setText("");
                actionButton.setVisibility(GONE);
                break;
        }
    }

    /**
     * The state argument is the state being entered. Visibility and background are set only on
     * entry, while the text is set on every bind.
     */
    private void showTextButton(@StringRes int textRes, int state) {
        if (this.state != state) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setBackgroundResource(R.drawable.biligame_btn_blue_26);
        }
        actionButton.setText(textRes);
    }


    /**
     * INVISIBLE keeps the button's space in the layout, unlike GONE.
     */
    private void hideButton() {
        actionButton.setVisibility(View.INVISIBLE);
    }

    /**
     * On entry the text button is hidden. The download info and package version are handed to the
     * download button on every bind.
     */
    private void showDownloadButton(DownloadInfo downloadInfo, String pkgVer) {
        if (this.state != 2) {
            downloadButton.setVisibility(View.VISIBLE);
            actionButton.setVisibility(GONE);
        }
        downloadButton.setDownloadInfo(downloadInfo, pkgVer);
    }

    private void showBookButton() {
        if (state != 3) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setBackgroundResource(R.drawable.biligame_btn_blue_26);
        }
        actionButton.setText(R.string.biligame_book);
    }

    /**
     * Gray text is set on entry, and resetViews changes it back to white when leaving state 4.
     */
    private void showBookedButton() {
        if (state != 4) {
            actionButton.setTextColor(ContextCompat.getColor(actionButton.getContext(), R.color.biligame_black_99));
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setBackgroundResource(R.drawable.biligame_btn_gray);
        }
        actionButton.setText(R.string.biligame_book_already);
    }


    /**
     * On the first entry the ViewStub is inflated and its children are looked up once. Later
     * entries only make payView visible again. Auto-size ranges are 6 to 9 sp in steps of 1 for
     * the original price, and 8 to 12 sp in steps of 2 for the discounted price.
     */
    private void showPayButton(BiligameHotGame game) {
        if (state != 5) {
            //state switch
            if (payView == null) {
                ViewStub viewStub = findViewById(R.id.vs_pay_button);
                payView = viewStub.inflate();
                discountPriceText = payView.findViewById(R.id.tv_discount_price);
                discountRateText = payView.findViewById(R.id.tv_discount_rate);
                priceText = payView.findViewById(R.id.tv_price);
                payDivider = payView.findViewById(R.id.view_pay_divider);
                strikeoutView = payView.findViewById(R.id.view_strikeout);

                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(priceText, 6, 9, 1, TypedValue.COMPLEX_UNIT_SP);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(discountPriceText, 8, 12, 2, TypedValue.COMPLEX_UNIT_SP);


            } else {
                payView.setVisibility(View.VISIBLE);
            }
            // The text button is shown blank with the blue background, and the price text comes
            // from the pay panel.
            actionButton.setText("");
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setBackgroundResource(R.drawable.biligame_btn_blue_26);
        }

        // With no discount, only the discounted price is shown. Otherwise the original price is
        // shown with a strikeout, plus the rate; for example, discount 20 gives "-20%".
        if (game.discount == 0) {
            payDivider.setVisibility(View.GONE);
            priceText.setVisibility(View.GONE);
            discountRateText.setVisibility(View.GONE);
            strikeoutView.setVisibility(View.GONE);
            discountPriceText.setVisibility(View.VISIBLE);
            discountPriceText.setText(
                    getContext().getString(
                            R.string.biligame_pay_price_format, NumberFormat.getInstance().format(game.discountPrice)));
        } else {
            discountRateText.setVisibility(View.VISIBLE);
            priceText.setVisibility(View.VISIBLE);
            payDivider.setVisibility(View.VISIBLE);
            strikeoutView.setVisibility(View.VISIBLE);
            String priceString = getContext().getString(
                    R.string.biligame_pay_price_format, NumberFormat.getInstance().format(game.price));

            // The strikeout width is set to the price string's width as measured with priceText's
            // paint, so the line spans the text.
            ViewGroup.LayoutParams layoutParams =  strikeoutView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = (int) priceText.getPaint().measureText(priceString);
                strikeoutView.setLayoutParams(layoutParams);
            }

            priceText.setText(priceString);

            discountPriceText.setText(
                    getContext().getString(
                            R.string.biligame_pay_price_format, NumberFormat.getInstance().format(game.discountPrice)));
            discountRateText.setText("-" + game.discount + "%");
        }
    }

    /**
     * Delegates to the download button's text, whatever the current state.
     */
    public String getText() {
        return downloadButton == null ? "" : downloadButton.getText();
    }


    @Override
    public void onClick(View view) {
        if (!ListUtils.allowCall()) {
            return;
        }
        if (actionListener == null) {
            return;
        }

        // Before the first bind the tag is null, the instanceof check fails, and the click is
        // dropped.
        Object object = getTag(R.id.item_tag_game);

        if (!(object instanceof BiligameHotGame)) {
            return;
        }

        final BiligameHotGame game = (BiligameHotGame) object;

        // States 6 and 7 also go to the detail callback. State 2 calls back only when the stored
        // info is a DownloadInfo. State -1 matches no case.
        switch (state) {
            case 0:
            case 1:
            case 6:
            case 7:
                actionListener.onDetailClick(game);
                break;
            case 2:
                object = getTag(R.id.item_tag_game_dowanload_info);
                if (object instanceof DownloadInfo) {
                    actionListener.onDownloadClick(game, (DownloadInfo) object);
                }
                break;
            case 3:
            case 4:
                actionListener.onBookClick(game);
                break;
            case 5:
                actionListener.onPayClick(game);
                break;
        }
    }

    public void setOnActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Each callback receives the game from the most recent bind.
     */
    public interface OnActionListener {
        void onDetailClick(BiligameHotGame game);

        void onDownloadClick(BiligameHotGame game, DownloadInfo downloadInfo);

        void onBookClick(BiligameHotGame game);

        void onPayClick(BiligameHotGame game);
    }

}
