/*
 * Bottom-sheet dialog that buys a medal for one target user, paid in either coin or silver.
 * Tapping a currency's icon or price label sets exchangeType and calls refreshBalance, which
 * redraws the balance text, icon and highlight from the cached coinBalance and silverBalance.
 * loadWallet fills those caches from the network and then redraws. It runs once at construction
 * and again through refreshIfPending after the user has opened the silver exchange page. The
 * exchange button checks the cached balance against the chosen currency's minimum before sending
 * the purchase, and notifies the listener on success.
 */
package com.bilibili.bplus.im.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AppResources9;
import app.player.InfoEyesLogger;
import app.player.LiveApiCallback;
import app.player.NumberFormatter;
import app.player.ThemeUtils;
import app.player.ToastHelper;

import com.bilibili.bilibililive.api.exceptions.LiveBiliApiException;
import com.bilibili.bplus.im.api.ImApi;
import com.bilibili.bplus.im.entity.Money;
import com.bilibili.bplus.im.router.RouteLauncher;
import com.bilibili.bplus.privateletter.utils.UriRouter;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.magicasakura.widgets.TintTextView;

public class MedalExchangeDialog extends BottomSheetDialog {

    public interface ExchangeListener {
        void onExchanged();
    }

    /**
     * Values for exchangeType. Coin is preselected in initView.
     */
    private static final int EXCHANGE_TYPE_COIN = 1;
    private static final int EXCHANGE_TYPE_SILVER = 2;
    /**
     * Compared with the cached balances. A coin balance of 19.5 shows a toast and sends nothing,
     * while 20.0 is allowed. The same applies to silver at 9899 versus 9900.
     */
    private static final double MIN_COIN_TO_EXCHANGE = 20.0;
    private static final int MIN_SILVER_TO_EXCHANGE = 9900;
    private TextView moneyText;
    private TextView silverExchangeText;
    private ImageView exchangeArrow;
    private ImageView coinButton;
    private ImageView silverButton;
    private TintTextView coinPriceText;
    private TintTextView silverPriceText;
    /**
     * Both balances start at zero until loadWallet succeeds, so an exchange tapped before the
     * wallet arrives is refused by the minimum checks.
     */
    private long silverBalance;
    private double coinBalance;
    /**
     * Set when the silver exchange page is opened, and cleared by refreshIfPending when it starts
     * the reload.
     */
    private boolean pendingRefresh = false;
    private int exchangeType;

    private ImageView currencyIcon;
    private ExchangeListener listener;
    private long userId;

    /**
     * initView runs inside the constructor, so the wallet request starts as soon as the dialog is
     * created, before it is shown.
     */
    public MedalExchangeDialog(@NonNull Context context, long userId) {
        super(context);
        this.userId = userId;
        initView();
    }

    public void setListener(ExchangeListener exchangeListener) {
        this.listener = exchangeListener;
    }

    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(AppResources9.LayoutRes2.dialog_get_medal, null);
        setContentView(rootView);

        rootView.findViewById(AppResources9.Id.exchange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the check for the selected currency applies, and it reads the cached
                // balance rather than a fresh wallet.
                if (exchangeType == EXCHANGE_TYPE_COIN && coinBalance < MIN_COIN_TO_EXCHANGE) {
                    ToastHelper.showShort(getContext(), AppResources9.StringRes2.coin_too_low);
                    return;
                }

                if (exchangeType == EXCHANGE_TYPE_SILVER && silverBalance < MIN_SILVER_TO_EXCHANGE) {
                    ToastHelper.showShort(getContext(), AppResources9.StringRes2.silver_too_low);
                    return;
                }

                // The currency is sent as the string "metal" for coin and "silver" otherwise.
                ImApi.buyMedal2(userId, exchangeType == EXCHANGE_TYPE_COIN ? "metal" : "silver",
                        new LiveApiCallback<Void>() {
                            @Override
                            public void onError(Throwable e) {
                                // Any failure shows a short toast with the exception's message.
                                if (!(e instanceof LiveBiliApiException)) {
                                    ToastHelper.showShort(getContext(), e.getMessage());
                                } else {
                                    LiveBiliApiException ex = (LiveBiliApiException) e;
                                    ToastHelper.showShort(getContext(), ex.getMessage());
                                }
                            }

                            @Override
                            public void onSuccess(@Nullable Void dataList) {
                                // The listener is optional. The dialog itself neither reloads the
                                // balance nor dismisses after a successful purchase.
                                if (listener != null) {
                                    listener.onExchanged();
                                }
                            }
                        });
            }
        });

        rootView.findViewById(AppResources9.Id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // These views are looked up before the first refreshBalance call, which uses them without
        // null checks.
        silverExchangeText = (TextView) rootView.findViewById(AppResources9.Id.exchange_sliver);
        exchangeArrow = (ImageView) rootView.findViewById(AppResources9.Id.exchange_arrow);
        coinButton = (ImageView) rootView.findViewById(AppResources9.Id.coin);
        silverButton = (ImageView) rootView.findViewById(AppResources9.Id.silver);
        coinPriceText = (TintTextView) rootView.findViewById(AppResources9.Id.coin_price);
        silverPriceText = (TintTextView) rootView.findViewById(AppResources9.Id.silver_price);

        rootView.findViewById(AppResources9.Id.exchange_sliver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // reload the wallet once the user is back from the exchange page
                pendingRefresh = true;
                RouteLauncher.openExchangeSilver(getContext());
            }
        });

        // The icon and the price label for each currency run the same action, so there are two tap
        // targets per currency.
        coinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exchangeType = EXCHANGE_TYPE_COIN;
                refreshBalance();
            }
        });

        coinPriceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exchangeType = EXCHANGE_TYPE_COIN;
                refreshBalance();
            }
        });

        silverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exchangeType = EXCHANGE_TYPE_SILVER;
                refreshBalance();
            }
        });

        silverPriceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exchangeType = EXCHANGE_TYPE_SILVER;
                refreshBalance();
            }
        });

        rootView.findViewById(AppResources9.Id.guide_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InfoEyesLogger.reportShow("im_more_tips_click");
                UriRouter.openUri(getContext(), Uri.parse("http://link.example/h5/im/im-pink"));
            }
        });

        // refreshBalance returns early while moneyText is null. Both it and currencyIcon are
        // assigned before the first refreshBalance call.
        moneyText = (TextView) rootView.findViewById(AppResources9.Id.money);
        currencyIcon = (ImageView) rootView.findViewById(AppResources9.Id.ic_silver);

        // The root view only has a parent after setContentView has placed it in the dialog's sheet
        // container, so this lookup must follow that call.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) rootView.getParent());

        // The sheet state is set back to collapsed whenever the dialog is dismissed, so a later
        // show starts from that state.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        // Coin is drawn first with zero balances, and loadWallet redraws once the wallet arrives.
        exchangeType = EXCHANGE_TYPE_COIN;
        refreshBalance();
        loadWallet();
    }

    /**
     * Redraws the selection UI from exchangeType and the cached balances without any network call.
     */
    private void refreshBalance() {
        if (moneyText == null) {
            return;
        }

        boolean isCoin = exchangeType == EXCHANGE_TYPE_COIN;
        if (isCoin) {
            moneyText.setText(getContext().getString(AppResources9.StringRes2.my_coin_num,
                    coinBalance < 10000.0 ? String.format("%.2f", coinBalance)
                            : NumberFormatter.formatWCount2((int) coinBalance)));
            currencyIcon.setImageResource(AppResources9.DrawableRes2.ic_im_coins);
        } else {
            moneyText.setText(getContext().getString(AppResources9.StringRes2.my_sliver_num,
                    NumberFormatter.formatWan(silverBalance)));
            currencyIcon.setImageResource(AppResources9.DrawableRes2.ic_sliver);
        }

        // The silver exchange arrow and link show only while silver is selected. INVISIBLE keeps
        // their space in the layout.
        exchangeArrow.setVisibility(isCoin ? View.INVISIBLE : View.VISIBLE);
        silverExchangeText.setVisibility(isCoin ? View.INVISIBLE : View.VISIBLE);

        // The selected currency's price text gets the secondary theme color, and the other gets
        // the fixed coin text color.
        silverPriceText.setTextColor(isCoin ? getContext().getResources().getColor(AppResources9.ColorRes2.im_coin_text) : ThemeUtils.getThemeColor(getContext(), AppResources9.ColorRes2.theme_color_secondary));
        coinPriceText.setTextColor(isCoin ? ThemeUtils.getThemeColor(getContext(), AppResources9.ColorRes2.theme_color_secondary) : getContext().getResources().getColor(AppResources9.ColorRes2.im_coin_text));

        // The tinted border drawable is rebuilt on each call and given to the selected button,
        // while the other button gets the gray border.
        Drawable drawable = ThemeUtils.tintDrawable(getContext().getResources().getDrawable(AppResources9.DrawableRes2.corner_border_primary_solid_gray_1dp),
                ThemeUtils.getThemeColor(getContext(), AppResources9.ColorRes2.theme_color_secondary));

        coinButton.setBackgroundDrawable(isCoin ?
                drawable : getContext().getResources().getDrawable(
                AppResources9.DrawableRes2.corner_border_gray_solid_gray_1dp));

        silverButton.setBackgroundDrawable(isCoin ?
                getContext().getResources().getDrawable(
                        AppResources9.DrawableRes2.corner_border_gray_solid_gray_1dp) : drawable);
    }

    /**
     * Does nothing unless the silver exchange link was tapped since the last reload. The flag is
     * cleared once the request is sent, not when it succeeds, so a failed reload is not retried.
     */
    void refreshIfPending() {
        if (pendingRefresh) {
            loadWallet();
            pendingRefresh = false;
        }
    }

    private void loadWallet() {
        // The wallet is requested for the signed-in account's mid, not for userId.
        ImApi.getMyMoneyInfo2(BiliAccount.getInstance(getContext()).getMid(),
                new LiveApiCallback<Money>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSuccess(@Nullable Money money) {
                        // A null response or wallet leaves the cached balances and the screen
                        // unchanged, and errors are ignored the same way.
                        if (money == null || money.mWallet == null) {
                            return;
                        }
                        coinBalance = money.mWallet.mCoin;
                        silverBalance = money.mWallet.mSilver;
                        refreshBalance();
                    }
                });
    }


}
