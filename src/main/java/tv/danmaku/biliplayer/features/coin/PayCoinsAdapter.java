/*
 * Player adapter that runs paying coins to the current video. It checks login and account info,
 * shows a popup to pick the amount and a like option, then posts the payment and broadcasts the
 * result. Coined state lives in mIsCoined: it is seeded from player params on activity creation
 * and on video updates, and set by result events and successful payments. The landscape controller
 * reads that state through the CoinController callback. The popup is inflated once and refreshed
 * on each show. Before leaving for login or phone binding, the playing state is saved so
 * onActivityResult can resume playback.
 */
package tv.danmaku.biliplayer.features.coin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.player.DensityUtils;
import app.player.EventArgs;
import app.player.EventHub;
import app.player.EventReporter3;
import app.player.OverlayController;
import app.player.PlayerContext2;
import app.player.PlayerResources;
import app.player.PlayerRouting;

import bolts.Task;

import com.bilibili.api.BiliApiException;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.xpref.XprefManager;

import java.util.Random;
import java.util.concurrent.Callable;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.biliplayer.features.verticalplayer.PlayerPopupHelper;
import tv.danmaku.biliplayer.view.SidePanel;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Handles both clicks inside the coin popup and the player events registered in onAttached.
 */
public final class PayCoinsAdapter extends PlayerAdapter implements View.OnClickListener, EventHub.EventListener {
    private static final String TAG = "PayCoinsAdapter";

    /**
     * Created on the first showConfirmDialog and reused; the popup view fields below stay null
     * until then.
     */
    private PopupWindow mPlayerPayCoinsWindow;
    private TextView mCoinsTipsView;
    private Button mPayButton;
    private CheckBox mLikeCheck;
    private TextView mCoinsHelpView;
    /**
     * The two amount options: payACoin sends 2 coins only when m33View is selected, otherwise 1.
     */
    private TextView m22View, m33View;
    /**
     * Exposed to the landscape controller through isCoinChecked.
     */
    private boolean mIsCoined;

    /**
     * Stores the last like-checkbox state, read with default true when the popup opens.
     */
    private static final String PREF_KEY_PAYCOIN_IS_SYNC_LIKE = "pref_key_paycoin_is_sync_like";

    /**
     * Coin balance text captured by checkStatus and substituted into the popup's tips string.
     */
    private String               mConis;
    /**
     * Installed on each new DemandLandscapeController, so its coin button runs the same login
     * check and popup as the pay-coin event.
     */
    private DemandLandscapeController.CoinController mPayCoinActionCallback = new DemandLandscapeController.CoinController() {
        @Override
        public void onCoinClick(View view) {
            hideMediaControllersDelayed();
            if (checkStatus())
                showConfirmDialog();
        }

        @Override
        public boolean isCoinChecked() {
            return mIsCoined;
        }
    };

    public PayCoinsAdapter(@NonNull PlayerContext2 controller) {
        super(controller);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Without these registrations onEvent would receive none of the pay, result, video-update
        // or dismiss events.
        registerEvent(
                this,
                "DemandPlayerEventPayCoin",
                "DemandPlayerEventPayCoinResult",
                "BasePlayerEventOnVideoUpdate",
                "DemandPlayerEventDismissAllPopupWindow"
        );
    }

    @Override
    public void onMediaControllerChanged(OverlayController oldOverlay, OverlayController newOverlay) {
        super.onMediaControllerChanged(oldOverlay, newOverlay);
        // Other overlay types get no coin callback.
        if (newOverlay instanceof DemandLandscapeController) {
            ((DemandLandscapeController) newOverlay).setCoinController(mPayCoinActionCallback);
        }
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        readFromPlayParam();
    }

    /**
     * A missing key defaults to not coined; with null params the previous value is kept.
     */
    private void readFromPlayParam() {
        PlayerParams params = getPlayerParams();
        if (params != null) {
            ParamsBundle pb = ParamsBundle.fromParams(params);
            mIsCoined = pb.getValue(
                    "bundle_key_player_param_coined",
                    false
            );
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2333 is the code passed to setSize from the bind-phone dialog, and 2335 is the one
        // posted with the login request. Playback resumes only if it was playing when that flow
        // began and is paused now.
        if ((requestCode == 2333
                || requestCode == 2335)
                && mIsPlaying && isPaused()) {
            resume();
            postDelay( () -> {
                hideMediaControllers();
            }, 100);
        }
    }

    /**
     * Playing state saved before leaving for login or phone binding, checked in onActivityResult.
     */
    private boolean mIsPlaying;

    /**
     * Needs both an activity and a root view; otherwise it returns without showing anything.
     */
    private void showConfirmDialog() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        ViewGroup rootView = getRootView();
        if (rootView == null) {
            return;
        }
        hideMediaControllers();
        // Inflation and listener wiring happen once. Later calls only refresh texts, selection and
        // checkbox state.
        if (mPlayerPayCoinsWindow == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(PlayerResources.layout.bili_player_layout_pay_coins, null);

            SidePanel sidePanel = (SidePanel) contentView.findViewById(PlayerResources.id.side);
            sidePanel.setTilte(PlayerResources.string.dialog_paycoins_title);
            mPayButton = (Button) contentView.findViewById(PlayerResources.id.pay);
            mCoinsTipsView = (TextView) contentView.findViewById(PlayerResources.id.total_coins);
            mCoinsHelpView = (TextView) contentView.findViewById(PlayerResources.id.coin_tips);
            mLikeCheck = (CheckBox) contentView.findViewById(PlayerResources.id.like_check);
            m22View = (TextView) contentView.findViewById(PlayerResources.id.pay_22);
            m33View = (TextView) contentView.findViewById(PlayerResources.id.pay_33);
            mLikeCheck.setOnClickListener(this);
            mCoinsHelpView.setOnClickListener(this);
            mPayButton.setOnClickListener(this);
            m22View.setOnClickListener(this);
            m33View.setOnClickListener(this);

            mPlayerPayCoinsWindow = PlayerPopupHelper.createPopupWindowWithView(
                    getCurrentScreenMode(),
                    contentView
            );
            mPlayerPayCoinsWindow.setContentView(contentView);
        }

        // Missing params or a missing key treat the video as non-original.
        boolean originalVideo = false;
        PlayerParams params = getPlayerParams();
        if (params != null) {
            originalVideo = ParamsBundle.fromParams(params).getValue(
                    "bundle_key_player_params_is_original_video",
                    false
            );
        }
        Random random = new Random();
        // nextInt(1000) returns 0 to 999, so the match happens with probability 1 in 1000 per
        // show.
        if (m22View != null) {
            // Rarely shows the alternative tip text
            if (random.nextInt(1000) == 233) {
                m22View.setText(PlayerResources.string.player_coin_tip1);
            } else {
                m22View.setText(PlayerResources.string.player_coin_tip2);
            }
        }

        if (m33View != null) {
            m33View.setText(PlayerResources.string.player_coin_tip3);
        }

        // Original videos offer both amounts with two coins preselected. Other videos show only
        // the one-coin option, preselected.
        if (originalVideo) {
            m22View.setVisibility(View.VISIBLE);
            m33View.setVisibility(View.VISIBLE);
            m22View.setSelected(false);
            m33View.setSelected(true);
        } else {
            m22View.setVisibility(View.VISIBLE);
            m33View.setVisibility(View.GONE);
            m22View.setSelected(true);
            m33View.setSelected(false);
        }

        // Episodes hide the like checkbox and clear it, so payCoin sends select_like 0; INVISIBLE
        // keeps its layout space. Other videos restore the saved preference, checked by default.
        if (getPlayerParams().isEpisode()) {
            mLikeCheck.setVisibility(View.INVISIBLE);
            mLikeCheck.setChecked(false);
        } else {
            mLikeCheck.setVisibility(View.VISIBLE);
            boolean isSyncLike = XprefManager.getSharedPreferences(getContext())
                    .getBoolean(PREF_KEY_PAYCOIN_IS_SYNC_LIKE, true);
            mLikeCheck.setChecked(isSyncLike);
        }

        // mConis is set by checkStatus before this point. It fills the format argument, and the
        // result is rendered as HTML.
        String tips = activity.getResources().getString(
                PlayerResources.string.dialog_paycoins_tips, mConis);
        mCoinsTipsView.setText(Html.fromHtml(tips));

        // Width stays -1 except in vertical fullscreen, where it is 380 scaled by screen density.
        int width = -1;
        if (PlayerScreenMode.VERTICAL_FULLSCREEN.equals(getCurrentScreenMode())) {
            width = (int) DensityUtils.scaleByDensity(activity, 380);
        }
        PlayerPopupHelper.showPopupWindowLimited(
                mPlayerPayCoinsWindow,
                getCurrentScreenMode(),
                rootView,
                width
        );
    }

    /**
     * Shown when the coin API fails with code -110. Confirming saves the playing state and calls
     * setSize with 2333, which onActivityResult matches on return.
     */
    private void showConfirmBindPhoneDialog() {
        View view = getRootView();
        if (view == null) {
            return;
        }
        String msg = view.getResources().getString(PlayerResources.string.dialog_bindphone_title);
        AlertDialog dialog = new AlertDialog.Builder(view.getContext(), PlayerResources.style.BPlayer_Theme_Player_AlertDialog)
                .setMessage(msg)
                .setNegativeButton(PlayerResources.string.dialog_bindphone_cancel, null)
                .setPositiveButton(PlayerResources.string.dialog_bindphone_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mPlayerController.getAdapterFactory() != null) {
                            mIsPlaying = isPlaying();
                            mPlayerController.getAdapterFactory().setSize(100,
                                    2333);
                        }
                        dialog.cancel();
                    }
                })
                .create();
        // Controls are hidden however the dialog closes, whether by cancel, confirm or dismissal.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideMediaControllers();
            }
        });
        dialog.show();
    }

    /**
     * Returns true only with a context, a logged-in account and non-null account info. Failure
     * paths open login and return false; success caches the coin balance for the popup text.
     */
    public boolean checkStatus() {
        Context context = getContext();
        if (context != null) {
            if (!BiliAccount.getInstance(context).isLoggedIn()) {
                showLoginActivity();
                return false;
            }

            AccountInfo info = BiliAccount.getInstance(context).getAccountInfo2();
            if (info == null) {
                // Account info is missing despite a login, so a toast is shown before sending the
                // user to login again.
                PlayerToastFactory.postShow(this,
                        PlayerToastFactory.createLeftToast(getContext().getString(PlayerResources.string.player_login_error_tip)));
                showLoginActivity();
                return false;
            }

            mConis = String.valueOf(info.getCoins());

            return true;
        }

        return false;
    }

    /**
     * With no adapter factory nothing is posted and mIsPlaying is left unchanged.
     */
    private void showLoginActivity() {
        if (mPlayerController.getAdapterFactory() != null) {
            mIsPlaying = isPlaying();
            postEvent(
                    "DemandPlayerEventRequestLogin",
                    2335
            );
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);
    }

    /**
     * Dispatches on the event name; unknown names are ignored.
     */
    @Override
    public void onEvent(String codeString, Object... args) {
        if ("DemandPlayerEventPayCoin".equals(codeString)) {
            if (checkStatus()) {
                showConfirmDialog();
            }
        } else if ("DemandPlayerEventPayCoinResult".equals(codeString)) {
            // Takes the first argument as a boolean. The adapter posts this event itself after a
            // successful payment, so it also arrives here.
            mIsCoined = EventArgs.getBoolean(0, args);
        } else if ("BasePlayerEventOnVideoUpdate".equals(codeString)) {
            readFromPlayParam();
        } else if ("DemandPlayerEventDismissAllPopupWindow".equals(codeString)) {
            if (mPlayerPayCoinsWindow != null) {
                mPlayerPayCoinsWindow.dismiss();
            }
        }
    }

    /**
     * Reports the click with the chosen amount before paying.
     */
    private void payACoin() {
        int coins = 1;
        if(m33View!= null && m33View.isSelected()) {
            coins = 2;
        }
        postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_coins_item_click", "click", String.valueOf(coins), "");
        // Pays toward the avid in the current video's resolve params.
        payCoin(getContext(), getPlayerParams().videoParams.getResolveParams().mAvid, coins);
    }

    /**
     * Returns silently without a context or when logged out. The like flag is read from mLikeCheck
     * at call time, so it relies on showConfirmDialog having created that view.
     */
    public void payCoin(Context context, long avid, final int multiply) {
        if (context == null || !BiliAccount.getInstance(context).isLoggedIn()) {
            return;
        }
        ServiceFactory.create(PayCoinService.class)
           .payCoins(
                    BiliAccount.getInstance(context).getAccessKey(),
                    avid,
                    BiliAccount.getInstance(context).getMid(),
                    multiply,
                    null,
                    mLikeCheck.isChecked() ? 1 : 0)
           .enqueue(new ApiCallback<PayCoinResult>() {
                @Override
                public boolean isCancel() {
                    return getContext() == null;
                }

                @Override
                public void onDataSuccess(@Nullable PayCoinResult result) {
                    // On success it marks the video coined and feeds extra event 10006 with the
                    // amount and like flag. It then shows a toast, sends a report, refreshes
                    // account info in the background and broadcasts the result event, which
                    // onEvent also receives.
                    mIsCoined = true;
                    feedExtraEvent(10006, true, multiply, result != null && result.like);
                    PlayerToastFactory.postShow(PayCoinsAdapter.this,
                            PlayerToastFactory.createLeftToast(getContext().getString(PlayerResources.string.player_coin_success)));
                    EventReporter3.create("000225", "coin_to_like_success", "click").send();
                    loadMyInfo(context);

                    postEvent(
                            "DemandPlayerEventPayCoinResult",
                            true,
                            multiply,
                            result != null && result.like
                    );
                }

                @Override
                public void onError(Throwable t) {
                    // Only API exceptions contribute a message, and code -110 also opens the
                    // bind-phone dialog. Any other failure, such as a network error, toasts just
                    // the prefix text.
                    String error = null;
                    if (t instanceof BiliApiException) {
                        error = t.getMessage();
                        if (((BiliApiException)t).mCode == -110){
                            showConfirmBindPhoneDialog();
                        }
                    }
                    BLog.e(TAG, error);
                    String tips = new StringBuilder()
                            .append(getContext().getString(PlayerResources.string.player_coin_failed_tip_prefix))
                            .append(TextUtils.isEmpty(error) ? "" : error)
                            .toString();
                    // Failures are fed to event 10006 with the amount and a like flag of false.
                    feedExtraEvent(10006, false, multiply, false);
                    PlayerToastFactory.postShow(PayCoinsAdapter.this, PlayerToastFactory.createLeftToast(tips));
                }
            });
    }

    /**
     * Refreshes account info on a bolts background thread. The task is not awaited, so any
     * exception stays inside the returned task.
     */
    public void loadMyInfo(final Context context) {
        Task.callInBackground(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        BiliAccount.getInstance(context)
                                .refreshAccountInfo();
                        return null;
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The popup closes right after the request is queued; the outcome arrives later as a
        // toast.
        if (v == mPayButton) {
            payACoin();

            if (mPlayerPayCoinsWindow != null)
                mPlayerPayCoinsWindow.dismiss();
        } else if(v == m22View) {
            // The two amount views act as a radio pair, exactly one selected.
            m22View.setSelected(true);
            m33View.setSelected(false);
        } else if(v == m33View){
            m22View.setSelected(false);
            m33View.setSelected(true);
        } else if(v == mCoinsHelpView) {
            if (getActivity() != null)
                PlayerRouting.CommonRouter.openFaq(getActivity());
        } else if (v == mLikeCheck) {
            // The click has already toggled the checkbox, so isChecked is the new state. The
            // report sends 0 for checked and 1 for unchecked, and the choice becomes the default
            // for later popups.
            boolean isChecked = ((CheckBox) v).isChecked();
            BLog.d(TAG, "sync like state:===" + isChecked);
            EventReporter3.create("000225", "coin_to_like_switch", "click", isChecked ? "0" : "1").send();
            XprefManager.getSharedPreferences(getContext())
                    .edit()
                    .putBoolean(PREF_KEY_PAYCOIN_IS_SYNC_LIKE, isChecked)
                    .apply();
        }
    }

}
