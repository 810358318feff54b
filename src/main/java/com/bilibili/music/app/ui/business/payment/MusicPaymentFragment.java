/*
 * Lets the user pick one paid option, either buying a single song or one of three membership
 * cards, and pay for it. onViewCreated sets up the views and starts presenter.loadPayment;
 * showPaymentPage then fills in the option texts and selects a default. A tap on confirm calls
 * createOrder, and the reply flows back through startPayment, which hands the order to BiliPay. A
 * successful payment calls checkOrderState, and showPayDialog shows the result. The selection is
 * held in selectedSoldAudio and selectedCard, and at most one of them is non-null at a time.
 * progressDialog is shared across these steps, and each later step dismisses the dialog that the
 * step before it opened.
 */
package com.bilibili.music.app.ui.business.payment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import shared.AppResources;
import app.player.MusicRouter;
import app.player.NetworkMonitor;
import app.player.PageAnnotation;
import app.player.PayResultDialog;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.bilipay.BiliPay;
import com.bilibili.lib.bilipay.domain.cashier.channel.PaymentChannel;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.NetworkStateObserver;
import app.player.ToastUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.business.MusicOrderResult;
import com.bilibili.music.app.domain.business.OrderListPage;
import com.bilibili.music.app.domain.business.PaymentPage;
import com.bilibili.music.app.domain.business.remote.BusinessRemoteApi;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView;
import com.bilibili.music.app.ui.view.TextSpanHelper;
import com.bilibili.opd.app.bizcommon.context.KFCToolbarFragment;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import rx.Subscription;

@PageAnnotation(value = "payment")
public class MusicPaymentFragment extends KFCToolbarFragment implements View.OnClickListener,
                                    PayResultDialog.PayResultListener,  MusicPaymentContract.PaymentView  {
    /**
     * Opened in onClick and startPayment, and dismissed in startPayment, dismissLoading and
     * showPayDialog.
     */
    private TintProgressDialog progressDialog;
    private PayResultDialog payDialog;
    /**
     * Stays null until showPaymentPage runs; selectOption, updatePrice and the agreement link do
     * nothing until it is set.
     */
    @Nullable
    private PaymentPage paymentPage;

    private float selectedPrice;
    private PaymentPage.SoldAudio selectedSoldAudio;
    private PaymentPage.Card selectedCard;

    private MusicPaymentContract.Presenter presenter;
    private Subscription pageSubscription;

    /**
     * Optional song details; when songTitle is empty, bindSongInfo leaves the song header unbound
     * and showPayDialog does not send the single-song report.
     */
    long songId;
    String songCover;
    String songTitle;
    String songAuthor;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        setShowToolbarShadow(true);
        setTitle(getString(AppResources.string.music_payment_title));
        setupToolbar();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.music_fragment_payment, container, false);
    }

    /**
     * The views have to be looked up before bindSongInfo, updateTabVisibility and updatePayButton,
     * which all read them, and before loadPayment, whose reply writes to them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        songCoverView = (SimpleDraweeView) view.findViewById(AppResources.id.song_cover);
        songAuthorView = (TextView) view.findViewById(AppResources.id.song_author);
        songTitleView = (TextView) view.findViewById(AppResources.id.song_title);
        spacer = view.findViewById(AppResources.id.space1);
        
        payAgreementText = (TextView) view.findViewById(AppResources.id.pay_agreement);
        buySongLayout = (LinearLayout) view.findViewById(AppResources.id.layout_buy_song);
        monthVipLayout = (LinearLayout) view.findViewById(AppResources.id.layout_month_vip);
        halfYearVipLayout = (LinearLayout) view.findViewById(AppResources.id.layout_halfyear_vip);
        yearVipLayout = (LinearLayout) view.findViewById(AppResources.id.layout_year_vip);
        buySongTopText = (TextView) buySongLayout.findViewById(AppResources.id.top_text);
        buySongBottomText = (TextView) buySongLayout.findViewById(AppResources.id.bottom_text);
        monthVipTopText = (TextView) monthVipLayout.findViewById(AppResources.id.top_text);
        monthVipBottomText = (TextView) monthVipLayout.findViewById(AppResources.id.bottom_text);
        halfYearTopText = (TextView) halfYearVipLayout.findViewById(AppResources.id.top_text);
        halfYearBottomText = (TextView) halfYearVipLayout.findViewById(AppResources.id.bottom_text);
        yearVipTopText = (TextView) yearVipLayout.findViewById(AppResources.id.top_text);
        // This is the bottom text view of the year-card layout, and it receives the year card's
        // price.
        vipQuarterTitle = (TextView) yearVipLayout.findViewById(AppResources.id.bottom_text);
        payAgreementButton = (TextView) view.findViewById(AppResources.id.pay_agreement_btn);
        paymentAmountText = (TextView) view.findViewById(AppResources.id.payment_amount);
        payConfirmButton = (TextView) view.findViewById(AppResources.id.pay_confirm);

        loadingView = (LoadingErrorEmptyView) view.findViewById(AppResources.id.lee);
        titleSection = view.findViewById(AppResources.id.title1);
        bindSongInfo();
        setClickListeners();
        updateTabVisibility();
        updatePayButton();
        presenter = new PaymentPresenter(this, BusinessRemoteApi.getInstance());
        presenter.loadPayment();
        // skip(1) drops the first state the observer emits, so only later changes re-run
        // updatePayButton; the direct updatePayButton call above already covers the starting
        // state.
        pageSubscription = NetworkStateObserver.getInstance()
                                               .observeState()
                                               .skip(1)
                                               .subscribe(this::onUserStateChanged, RxErrorAction.create());
    }

    public void onUserStateChanged(int state) {
        updatePayButton();
    }

    /**
     * The network subscription is released before the views go, so a later state change cannot
     * touch a destroyed button.
     */
    @Override
    public void onDestroyView() {
        pageSubscription.unsubscribe();
        super.onDestroyView();
    }

    /**
     * 1 means single-song mode and shows the song header and buy-song option; any other value
     * hides them and leaves only the three membership cards.
     */
    int selectedTab = 0;

    private void updateTabVisibility() {
        boolean singlePayment = (selectedTab == 1);
        songCoverView.setVisibility(singlePayment ? View.VISIBLE : View.GONE);
        songTitleView.setVisibility(singlePayment ? View.VISIBLE : View.GONE);
        songAuthorView.setVisibility(singlePayment ? View.VISIBLE : View.GONE);
        titleSection.setVisibility(singlePayment ? View.VISIBLE : View.GONE);
        buySongLayout.setVisibility(singlePayment ? View.VISIBLE : View.GONE);
        spacer.setVisibility(singlePayment ? View.VISIBLE : View.GONE);
    }

    int songTitleMaxLines;
    private SimpleDraweeView songCoverView;
    private TextView songTitleView;
    private TextView songAuthorView;
    private View titleSection;
    private LinearLayout buySongLayout;
    private LinearLayout monthVipLayout;
    private LinearLayout halfYearVipLayout;
    private LinearLayout yearVipLayout;
    private View spacer;
    private TextView payAgreementText;
    private TextView buySongTopText;
    private TextView buySongBottomText;
    private TextView monthVipTopText;
    private TextView monthVipBottomText;
    private TextView halfYearTopText;
    private TextView halfYearBottomText;
    private TextView vipQuarterTitle;
    private TextView yearVipTopText;
    private TextView payAgreementButton;
    private TextView paymentAmountText;
    private TextView payConfirmButton;

    private LoadingErrorEmptyView loadingView;


    /**
     * The cover, title and author are bound only when a title is present, so a call without song
     * details leaves these views at their layout defaults.
     */
    private void bindSongInfo() {
        if (!TextUtils.isEmpty(songTitle)) {
            ImageLoader.INSTANCE.load(songCover, songCoverView);
            TextSpanHelper.setTextWithFlags(songTitleView, songTitle, songTitleMaxLines, false);
            songAuthorView.setText(songAuthor);
        }
    }

    private void setClickListeners() {
        payConfirmButton.setOnClickListener(this);
        monthVipLayout.setOnClickListener(this);
        halfYearVipLayout.setOnClickListener(this);
        yearVipLayout.setOnClickListener(this);
        buySongLayout.setOnClickListener(this);
        payAgreementButton.setOnClickListener(this);
    }

    /**
     * Every option layout, the confirm button and the agreement button share this listener, which
     * tells them apart by view id.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == payConfirmButton.getId()) {
            // A selected song takes priority. With neither a song nor a card selected, the method
            // returns before reporting or showing the progress dialog.
            if (selectedSoldAudio != null) {
                presenter.createOrder(selectedSoldAudio.goods_id, songId, selectedSoldAudio.sku_id, 1);
            } else if (selectedCard != null) {
                presenter.createOrder(selectedCard.goods_id, selectedCard.sku_id, selectedCard.sku_id, 1);
            } else {
                return;
            }
            // This runs only after an order request has been sent.
            DataStatistics.getInstance().reportEvent("buy_click_confirm");
            progressDialog = TintProgressDialog.show(getContext(), null, "正在创建订单...", true, false);
        } else if (viewId == monthVipLayout.getId()) {
            // The index passed here is the position in paymentPage.cards; buySongLayout passes 0
            // into soldAudios.
            selectOption(monthVipLayout, 0);
        } else if (viewId == halfYearVipLayout.getId()) {
            selectOption(halfYearVipLayout, 1);
        } else if (viewId == yearVipLayout.getId()) {
            selectOption(yearVipLayout, 2);
        } else if (viewId == buySongLayout.getId()) {
            selectOption(buySongLayout, 0);
        } else if (viewId == payAgreementButton.getId()) {
            // The agreement link opens only after the page data has loaded.
            if (paymentPage != null) {
                MusicRouter.open(getContext(), Uri.parse(paymentPage.rights_url), false);
            }
        }
    }

    /**
     * The view decides which list the index reads: buySongLayout reads soldAudios and the other
     * layouts read cards. Choosing one kind clears the other, and only the chosen layout is marked
     * selected.
     */
    private void selectOption(View view, int index) {
        if (paymentPage == null) {
            return;
        }
        View[] allOptions = { buySongLayout, monthVipLayout, halfYearVipLayout, yearVipLayout};
        if (view == buySongLayout) {
            selectedSoldAudio = paymentPage.soldAudios.get(index);
            selectedCard = null;
        } else {
            selectedCard = paymentPage.cards.get(index);
            selectedSoldAudio = null;
        }
        for (View option: allOptions) {
            option.setSelected(option == view);
        }
        // The price and the button state are refreshed after each change of selection, so the
        // amount shown and the button's enabled state match the new choice.
        updatePrice(view.getId());
        updatePayButton();
    }

    /**
     * The button is enabled only when the network is online and either a card or a song is
     * selected; when offline it is always disabled.
     */
    private void updatePayButton() {
        boolean connected = NetworkMonitor.getInstance().isOnlineNetwork();
        if (connected) {
            payConfirmButton.setEnabled(selectedCard != null || selectedSoldAudio != null);
        } else {
            payConfirmButton.setEnabled(connected);
        }
    }

    /**
     * Prices arrive in hundredths and are divided by 100, so 1800 is shown as 18.0; each layout
     * maps to a fixed list position, the same positions used by showPaymentPage.
     */
    private void updatePrice(int selectedId) {
        if (paymentPage == null) {
            return;
        }

        if (selectedId == buySongLayout.getId()) {
            selectedPrice = paymentPage.soldAudios.get(0).price/100.0f;
        } else if (selectedId == monthVipLayout.getId()) {
            selectedPrice = paymentPage.cards.get(0).price/100.0f;
        } else if (selectedId == halfYearVipLayout.getId()) {
            selectedPrice = paymentPage.cards.get(1).price/100.0f;
        } else if (selectedId == yearVipLayout.getId()) {
            selectedPrice = paymentPage.cards.get(2).price/100.0f;
        }
        paymentAmountText.setText(getString(AppResources.string.music_payment_amount, selectedPrice));
    }

    @Override
    public void onResult(MusicPaymentContract.Presenter presenter) {
    }

    @Override
    public void showOrderList(OrderListPage orderListPage, boolean clearOld) {
    }

    @Override
    public void showPaidSongs(List<SongDetail> songs, boolean clearOld) {
    }

    /**
     * Expects at least one sold audio and at least three cards, since positions 0 to 2 are read
     * without checks. After the texts are filled in, the first option of the current mode is
     * selected, which also sets the price and the button state.
     */
    @Override
    public void showPaymentPage(PaymentPage paymentPage) {
        this.paymentPage = paymentPage;
        PaymentPage.SoldAudio soldAudio = paymentPage.soldAudios.get(0);
        loadingView.hideAnimated();
        buySongTopText.setText(soldAudio.name);
        buySongBottomText.setText(getString(AppResources.string.music_payment_price, soldAudio.price/100.0f));
        monthVipTopText.setText(paymentPage.cards.get(0).name);
        monthVipBottomText.setText(getString(AppResources.string.music_payment_price, paymentPage.cards.get(0).price/100.0f));
        halfYearTopText.setText(paymentPage.cards.get(1).name);
        halfYearBottomText.setText(getString(AppResources.string.music_payment_price, paymentPage.cards.get(1).price/100.0f));
        yearVipTopText.setText(paymentPage.cards.get(2).name);
        vipQuarterTitle.setText(getString(AppResources.string.music_payment_price, paymentPage.cards.get(2).price/100.0f));
        payAgreementText.setText(paymentPage.note);
        selectOption(selectedTab == 1 ? buySongLayout: monthVipLayout, 0);
    }

    /**
     * The retry action calls refreshSongs, not loadPayment.
     */
    @Override
    public void showLoadError() {
        loadingView.showError(null, () -> {
            presenter.refreshSongs();
        });
    }

    @Override
    public void hideLoadError() {
        loadingView.showLoading(null);
    }

    /**
     * The order-creation dialog is dismissed before BiliPay is launched, and the account access
     * key is configured first so the payment request is made for the signed-in user.
     */
    @Override
    public void startPayment(MusicOrderResult order) {
        progressDialog.dismiss();
        BiliPay.configDefaultAccessKey(MusicContext.ensureTracker().createRouter()
                .getAccountService().getAccessToken().accessKey);
        // The order's payParamsDTO is serialised to a JSON string with fastjson and given to
        // BiliPay as its payment parameters.
        BiliPay.payment(this, JSONObject.toJSONString(order.payParamsDTO),
            (channel, code, msg, extrasCode, extrasMsg) -> {
                // Only success goes on to check the order, showing a new progress dialog that
                // showPayDialog or dismissLoading later closes; cancellation and every other code
                // only show a toast.
                if (code == PaymentChannel.PayStatus.SUC.code()) {
                    progressDialog = TintProgressDialog.show(getContext(), null, "查询订单状态...", true, false);
                    presenter.checkOrderState(order);
                } else if (code == PaymentChannel.PayStatus.FAIL_USER_CANCEL.code()) {
                    ToastUtils.show(getContext(),"取消支付", Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.show(getContext(),"支付失败", Toast.LENGTH_SHORT);
                }
            });
    }

    @Override
    public void dismissLoading() {
        progressDialog.dismiss();
    }

    /* update result to server */
    @Override
    public void showPayDialog(boolean onResult, MusicOrderResult orderResult) {
        // Assumes a progress dialog from the order-state check is showing. onResult true means the
        // order was confirmed: the selection is reported, with type 1 and the song id for a titled
        // song or type 2 and the card's goods id for a card. The dialog then shows the chosen
        // item.
        progressDialog.dismiss();
        if (onResult) {
            if (selectedSoldAudio != null && !TextUtils.isEmpty(songTitle)) {
                presenter.report(1, true, songId);
            } else if (selectedCard != null) {
                presenter.report(2, true, selectedCard.goods_id);
            }
            payDialog = PayResultDialog.showPayResult(getContext(), selectedCard, selectedSoldAudio, "" + orderResult.orderId);
        } else {
            // On failure the dialog gets no item details, only the order id.
            payDialog = PayResultDialog.showPayResult(getContext(), null, null, "" + orderResult.orderId);
        }
        // The listener is attached after the dialog is created in either branch, so onConfirm and
        // onCheckRights can both close this page.
        payDialog.setResultListener(this);
    }

    /**
     * Both callbacks set RESULT_OK and finish the page; only this one dismisses the dialog first.
     */
    @Override
    public void onConfirm() {
        payDialog.dismiss();
        getActivity().setResult(Activity.RESULT_OK);
        finishPage();
    }

    @Override
    public void onCheckRights() {
        getActivity().setResult(Activity.RESULT_OK);
        finishPage();
    }
}
