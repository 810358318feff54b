/*
 * Lists games tied to one operator id and game id, both taken as strings from the arguments built
 * by newArguments, 10 per page. The request comes from its own GameDetailApiService, and results
 * go to PageCountApiCallback. The base row listener is replaced by one that reports fixed track
 * ids under module track-detail instead of looking them up by class name. The detail, booking, pay
 * and login actions stay the same. The fragment is on the event bus from onSafeCreate until
 * releaseResources.
 */
package app.player;

import com.squareup.otto.Subscribe;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bilibili.biligame.api.BiligameHotGame;
import com.bilibili.biligame.api.bean.gamedetail.GameDetailApiService;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.ui.pay.PayDialog;
import com.bilibili.biligame.web.JavaScriptParams;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.biligame.widget.FragmentContainerActivity;
import com.bilibili.biligame.widget.GameListItemHolder;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.lib.account.BiliAccount;

import java.util.ArrayList;

public class OperatorGameFragment extends BaseGameListFragment implements FragmentContainerActivity.TitleProvider {

    private String operatorId;
    private String gameBaseId;

    @Override
    protected BaseListAdapter createAdapter() {
        return createAdapter3();
    }

    /**
     * These keys must match the ones read back in onSafeCreate.
     */
    public static Bundle newArguments(String operatorId, String gameBaseId) {
        Bundle bundle = new Bundle(2);
        bundle.putString("key_operator_id", operatorId);
        bundle.putString("key_game_base_id", gameBaseId);
        return bundle;
    }

    @Override
    protected boolean isReportEnabled() {
        return true;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.operatorId = arguments.getString("key_operator_id");
            // Without arguments both ids stay null.
            this.gameBaseId = arguments.getString("key_game_base_id");
        }
        GlobalEventBus.getInstance().register(this);
    }

    @Override
    protected ApiCall<?> createRequest(int page, int pageSize, boolean anonymous) {
        // The service is created for each request, no cache flag is set, and the anonymous flag
        // goes to the callback instead.
        GameDetailApiService apiService = ApiServiceFactory.createService(GameDetailApiService.class);
        ApiCall call = apiService.getOperatorGameList(operatorId, gameBaseId, page, pageSize);
        call.enqueue(new PageCountApiCallback(this, page, anonymous));
        return call;
    }

    @Override
    protected GameListAdapter createAdapter3() {
        // Overrides the 20-per-page size used by the other paged lists.
        return new GameListAdapter(10, this);
    }

    @Override
    public CharSequence getToolbarTitle(@NonNull Context context) {
        return context.getString(R2.string.biligame_operator_game_recommend);
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        GlobalEventBus.getInstance().unregister(this);
    }

    @Override
    public void onViewHolderCreated(CallbackViewHolder viewHolder) {
        if (viewHolder instanceof GameListItemHolder) {
            ((GameListItemHolder) viewHolder).setActionListener(new GameListItemHolder.GameActionListener() {
                @Override
                public void onDetailClick(BiligameHotGame game) {
                    // Only isFromSourceFour games report a detail click, but every click opens the
                    // detail page.
                    if (GameStatusUtils.isFromSourceFour(game)) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1520106")
                                .setModule("track-detail")
                                .setValue(String.valueOf(game.gameBaseId))
                                .reportClick();
                    }
                    GameNavigator.openHotGameWithSource(getContext(), game, getReportPageId());
                }

                @Override
                public void onBookClick(BiligameHotGame game) {
                    boolean isBook = GameStatusUtils.handleBooking(getContext(),
                            game,
                            OperatorGameFragment.this);
                    // The booking click is reported only when handleBooking returns true.
                    if (isBook) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1520102")
                                .setModule("track-detail")
                                .setValue(String.valueOf(game.gameBaseId))
                                .reportClick();
                    }
                }

                @Override
                public void onPayClick(BiligameHotGame game) {
                    // Same login gate as the base: logged-out users go to login with request code
                    // 100, which the base turns into a list reset, and pay success returns to the
                    // base's onPaySuccess.
                    if (BiliAccount.getInstance(getContext()).isLoggedIn()) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1520103")
                                .setModule("track-detail")
                                .setValue(String.valueOf(game.gameBaseId))
                                .reportClick();
                        PayDialog payDialog = new PayDialog(getContext(), game);
                        payDialog.setPayCallback(OperatorGameFragment.this);
                        payDialog.show();
                    } else {
                        GameNavigator.openLogin(getContext(), 100);
                    }
                }

                @Override
                public void onDownloadClick(BiligameHotGame game, DownloadInfo downloadInfo) {
                    // No report is sent when either the game or the download info is null; status
                    // 9 sends one track id, and any other status sends another.
                    if(downloadInfo!= null &&game!=null) {
                        if (downloadInfo.status == 9) {
                            ReportHelper.getInstance(getContext())
                                    .setGaData("1500104")
                                    .setModule("track-detail")
                                    .setValue(String.valueOf(game.gameBaseId))
                                    .reportClick();
                        } else {
                            ReportHelper.getInstance(getContext())
                                    .setGaData("1520101")
                                    .setModule("track-detail")
                                    .setValue(String.valueOf(game.gameBaseId))
                                    .reportClick();
                        }
                    }

                }
            });
        }
    }

    @Subscribe
    public void onEventNotify(ArrayList<JavaScriptParams.NotifyInfo> list) {
        // Hands notify lists to the base handling, where key-1 booking notices mark rows booked.
        handleNotify(list);
    }

    @Override
    protected int getReportPageId() {
        return 66020;
    }
}
