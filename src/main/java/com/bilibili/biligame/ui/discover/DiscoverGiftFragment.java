/*
 * Shows every gift of one game, named by the "gameBaseId" argument, in a vertical list, and lets
 * the user open a gift or claim it. reload fetches the game's gift summary and hands it to the
 * section adapter. It also keeps the server timestamp that later decides whether a gift's code is
 * open yet. Click handlers are attached in onViewHolderCreated, with this fragment registered as
 * listener on the section adapter and on its nested adapter. Leaving for a detail or login page
 * sets a pending flag so onSafeResume reloads on return. Claims reported through updateText are
 * collected and returned to the host activity by getResultIntent.
 */
package com.bilibili.biligame.ui.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.AppResources6;
import app.player.ApiServiceFactory;
import app.player.CaptchaResultListener;
import app.player.ItemAdapter2;
import app.player.CallbackViewHolder;
import app.player.DownloadUtils;
import app.player.ExceptionLogger;
import app.player.GameNavigator;
import app.player.GiftActionListener;
import app.player.ListUtils;
import tv.danmaku.android.util.StringParseUtils;
import app.player.SafeClickListener;
import app.player.ToastUtils;

import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.api.BiligameGift;
import com.bilibili.biligame.api.BiligameGiftGameSummary;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.widget.ContentFragment;
import com.bilibili.biligame.widget.FragmentContainerActivity;
import com.bilibili.biligame.widget.dialog.GiftDialogLauncher;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.util.ArrayList;

public class DiscoverGiftFragment extends ContentFragment
        implements CaptchaResultListener,ItemAdapter2.ItemListener,
        FragmentContainerActivity.ResultProvider,FragmentContainerActivity.TitleProvider  {

    /**
     * Request code handed to GameNavigator.openLogin when a logged-out user taps a claim button.
     */
    public static final int REQUEST_LOGIN = 100;

    private RecyclerView recyclerView;
    /**
     * Read once from the arguments in onSafeCreate. It is sent to the gift API, parsed as an int
     * to open the game page, and echoed in the result intent.
     */
    private String gameBaseId;
    private GiftSectionAdapter adapter;
    /**
     * Set after opening the game page or a gift detail page; onSafeResume reloads when it is true
     * and then clears it.
     */
    private boolean pendingRefresh;
    /**
     * Set after sending a logged-out user to login; onSafeResume uses it to reload only if the
     * user came back logged in.
     */
    private boolean pendingLogin;
    /**
     * Server time from the last successful response, compared with each gift's code start in the
     * claim handler.
     */
    private long serverTimestamp;
    /**
     * Values received through updateText, in arrival order, duplicates kept; created in
     * onSafeCreate before any callback can add to it.
     */
    private ArrayList<String> giftIds;
    /**
     * Set by updateText; getResultIntent returns null until it is true.
     */
    private boolean hasReceivedGift;
    /**
     * The most recent claim dialog, kept so onSafeDestroy can dismiss it; each new dialog replaces
     * the reference.
     */
    private GiftDialogLauncher dialog;

    @Override
    protected void onBindContentView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The cast holds because createContentView returns the RecyclerView built by
        // createRecyclerView.
        initView((RecyclerView) view,savedInstanceState);

    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createRecyclerView(inflater,container,savedInstanceState);
    }

    @Override
    protected boolean isReportEnabled() {
        return true;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle, or this dereference throws.
        gameBaseId=getArguments().getString("gameBaseId");
        giftIds=new ArrayList<>();
    }


    protected RecyclerView createRecyclerView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        recyclerView=(RecyclerView)inflater.inflate(AppResources6.LayoutIds.bili_app_layout_recyclerview,container,false);
        // Keeps focus from reaching any row or button inside the list.
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return recyclerView;
    }

    /**
     * The parameters go unused; initAdapter works on the recyclerView field, so createRecyclerView
     * must have run first.
     */
    protected void initView(@NonNull RecyclerView recyclerView, @Nullable Bundle savedInstanceState){
        initAdapter();
    }

    @Override
    public CharSequence getToolbarTitle(@NonNull Context context) {
        return context.getString(AppResources6.StringIds.biligame_all_gift_toolbar_title);
    }

    private void initAdapter(){
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        adapter=new GiftSectionAdapter();
        // Registers this fragment on both the section adapter and its nested adapter, so holders
        // of either kind reach onViewHolderCreated, where the click handlers are set.
        adapter.setListener(this);
        adapter.adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void reload() {
        super.reload();
        // Task slot 1 is replaced on each reload. The callback receives an untyped body, which
        // onSuccess casts to the gift summary response.
        replaceTask(1,ApiServiceFactory.createService(BiligameApiService.class).getDiscoverGiftAll(gameBaseId)).enqueue(new OkRetroGeneralCallback(){

            @Override
            public void onSuccess(Object o) {
                handleResponse((BiligameApiResponse<BiligameGiftGameSummary>)o);
            }

            public void handleResponse(BiligameApiResponse<BiligameGiftGameSummary> response) {
                try {
                    if(response.isSuccess()){
                        BiligameGiftGameSummary data=response.data;
                        if(data!=null){
                            // Content is shown only if the call succeeded, data is present, and
                            // its giftList has at least one entry; every other case shows the same
                            // network error text.
                            if(!(data.giftList==null || data.giftList.size()==0)){
                                adapter.setData(data);
                                // Stored only on this path, so a failed reload keeps the previous
                                // timestamp.
                                serverTimestamp = response.ts;
                                showContent();
                            }else{
                                showError(AppResources6.StringIds.biligame_network_error);
                            }
                        }else{
                            showError(AppResources6.StringIds.biligame_network_error);
                        }
                    }else{
                        showError(AppResources6.StringIds.biligame_network_error);
                    }

                } catch (Throwable e) {
                    // Anything thrown while handling the response is logged and not rethrown.
                    ExceptionLogger.logError(DiscoverGiftFragment.this,"",e);
                }

            }

            @Override
            public void onError(Throwable t) {
                showError(AppResources6.StringIds.biligame_network_error);
            }
        });
    }

    @Override
    public void onViewHolderCreated(CallbackViewHolder viewHolder) {
        // Listeners are attached once per holder when it is created, not on each bind, so each
        // handler reads the current data at click time.
        if(viewHolder instanceof GiftSectionAdapter.GiftAllViewHolder){
            ((GiftSectionAdapter.GiftAllViewHolder) viewHolder).itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    GameNavigator.openGameDetail(getContext(),StringParseUtils.parseInt(gameBaseId));
                    // Makes onSafeResume reload the list when this fragment comes back to the
                    // front.
                    pendingRefresh=true;
                }
            });
        }

        if (viewHolder instanceof GiftDetailAdapter.GiftViewHolder) {
            GiftDetailAdapter.GiftViewHolder holder=(GiftDetailAdapter.GiftViewHolder)viewHolder;
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // GiftDetailAdapter's bind stores the gift in this tag, so this is the gift
                    // the row shows now, not the one it showed when it was created.
                    BiligameGift gift=(BiligameGift) holder.itemView.getTag();
                    ReportHelper.getInstance(getContext()).setGaData("1190101").setModule("track-gift-list").reportClick();
                    GameNavigator.openGiftDetail(getContext(),gift.giftInfoId);
                    pendingRefresh=true;
                }
            });
            holder.getView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if(BiliAccount.getInstance(v.getContext()).isLoggedIn()){
                        // groupInfo is the summary the detail adapter held when this holder was
                        // built.
                        BiligameGiftGameSummary groupInfo=holder.groupInfo;
                        BiligameGift gift=(BiligameGift)holder.itemView.getTag();
                        ReportHelper.getInstance(getContext()).setGaData("1190102").setModule("track-gift-get").setValue(gift.gameBaseId).reportClick();
                        // A code that is not yet open at server time gets a toast instead of the
                        // claim dialog.
                        if(gift.isCodeBeginAfter(serverTimestamp)){
                            ToastUtils.showShort(getContext(),getString(AppResources6.StringIds.biligame_gift_early));
                        }else{
                            // The dialog gets the game's package name, whether that package is
                            // installed, and this fragment as its CaptchaResultListener.
                            dialog = new GiftDialogLauncher(getContext(),gift.giftInfoId,gift.gameBaseId,groupInfo.gameName,groupInfo.androidPkgName,DownloadUtils.isOtherPackageInstalled(getContext(),groupInfo.androidPkgName),DiscoverGiftFragment.this,new GiftActionListener() {
                                @Override
                                public void onGiftDownloadRequested(String gameId) {
                                    ReportHelper.getInstance(getApplicationContext()).setGaData("1190103").setModule("track-gift-dl").setValue(gameId).reportClick();
                                }

                                @Override
                                public void onGiftCodeCopied(String gameId) {
                                    ReportHelper.getInstance(getApplicationContext()).setGaData("1190104").setModule("track-gift-game").setValue(gameId).reportClick();
                                }

                            });
                            dialog.show();
                        }
                    }else{
                        // Not logged in: open login for a result, and let onSafeResume check the
                        // login state on return.
                        GameNavigator.openLogin(getActivity(),REQUEST_LOGIN);
                        pendingLogin=true;
                    }
                }
            });
        }
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // If only pendingLogin is set, it is cleared and the list reloads only if the user is now
        // logged in. If pendingRefresh is set, the list reloads regardless and pendingLogin is
        // left as it was. For example, with both true the list reloads and pendingRefresh becomes
        // false, while pendingLogin stays true, so the next resume runs the login check again.
        if(pendingRefresh || pendingLogin){
            if(pendingLogin && !pendingRefresh){
                pendingLogin=false;
                if(!BiliAccount.getInstance(getContext()).isLoggedIn()){
                    return;
                }
            }
            reload();
            pendingRefresh=false;
        }
    }

    @Override
    public void updateText(String gameId, String code) {
        // Records a claim: the second argument is appended to giftIds and passed to the section
        // adapter's filter. The null check covers calls that arrive before initAdapter.
        hasReceivedGift=true;
        giftIds.add(code);
        if(adapter!=null)adapter.filter(code);
    }

    @Override
    public void onRetry() {

    }

    @Override
    public Intent getResultIntent() {
        // A result is produced only after at least one gift was received, and only when the host
        // is a FragmentContainerActivity; otherwise null.
        if(hasReceivedGift && getActivity() instanceof FragmentContainerActivity){
            Intent intent=new Intent();
            intent.putExtra("gameBaseId",gameBaseId);
            // The "giftIds" extra is added only when the list has entries.
            if (!ListUtils.isListEmpty(giftIds)) {
                intent.putExtra("giftIds", giftIds.toArray(new String[giftIds.size()]));
            }
            return intent;
        }
        return null;
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Closes a claim dialog that may still be showing when the fragment goes away.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
