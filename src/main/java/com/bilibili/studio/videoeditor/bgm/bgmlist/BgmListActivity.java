/*
 * Hosts a bottom-sheet music picker. On creation it reads the caller type and song id from the
 * launching intent, starts the list and favourites loads, and adds a list fragment to the main
 * container. Tapping above the sheet or dragging it to hidden closes the activity. A second panel
 * over the list swaps in a tab detail or local-music fragment with show and hide animations. A
 * later intent carrying shoot parameters fetches the song's CDN address and, on success, hands the
 * song back as the activity result.
 */
package com.bilibili.studio.videoeditor.bgm.bgmlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import app.player.ToastHelper;
import app.player.BaseSheetFragment;
import app.player.LocalBgmSheetFragment;
import app.player.BgmManageSheet;
import app.player.BgmDetailFragment;
import app.player.FavBgmManager;
import app.player.MaterialRequests;
import app.player.PlaybackController;
import app.player.CommonReportParams;

import com.bilibili.api.BiliApiException;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.studio.videoeditor.R;
import com.bilibili.studio.videoeditor.bgm.Bgm;
import com.bilibili.studio.videoeditor.bgm.BgmDynamic;
import com.bilibili.studio.videoeditor.bgm.BgmTab;
import com.bilibili.studio.videoeditor.bgm.BgmListenedStore;
import com.bilibili.studio.videoeditor.bgm.BgmErrorMessages;
import com.bilibili.studio.videoeditor.bgm.bgmlist.net.BgmListProvider;
import com.bilibili.studio.videoeditor.widgets.EditorProgressDialog;
import android.support.design.widget.BottomSheetBehavior;

public class BgmListActivity extends FragmentActivity {

    /**
     * Defaults to -1 and is only replaced by the "bgm_activity_sid" extra, whose own default is
     * also -1.
     */
    private long bgmSid = -1L;

    private int callerType;

    public int getCallerType() {
        return callerType;
    }

    public long getBgmSid() {
        return bgmSid;
    }

    private CoordinatorLayout coordinatorContainer;

    private FrameLayout bottomSheetContainer;

    private FrameLayout detailContainer;

    private View backgroundView;

    /**
     * Set at the start of onDestroy and read by the request callback's isCancel, so a fetch still
     * in flight after teardown reports itself cancelled.
     */
    private boolean isDestroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the provider load, which receives callerType.
        readIntentExtras();
        BgmListProvider.getInstance().load(getApplicationContext(), callerType, getLoaderManager());
        FavBgmManager.getInstance().fetchFavBgmList();
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.layout_bili_bgm_list_activity);
        coordinatorContainer = (CoordinatorLayout) findViewById(R.id.bgm_list_container);
        bottomSheetContainer = (FrameLayout) findViewById(R.id.fl_bgm_list);
        detailContainer = (FrameLayout) findViewById(R.id.detail_container);
        backgroundView = findViewById(R.id.bgm_list_bg);
        BottomSheetBehavior.from(bottomSheetContainer).setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // 5: the sheet has been hidden
                if (newState == 5) {
                    finish();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // With the library's offsets, an expanded sheet (1) gives a fully transparent
                // background and a collapsed one (0) gives a fully opaque one.
                backgroundView.setAlpha(1 - slideOffset);
            }
        });
        // The animations must be loaded before showInDetailContainer or hideDetailContainer first
        // runs.
        loadAnimations(getApplicationContext());
        showBgmListFragment();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 若点击空白区域，则关闭BGM列表
        if (event.getY() < bottomSheetContainer.getY()) {
            // Only touches that no child view consumed reach this method, so taps on the sheet
            // itself are unaffected.
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getBgmListFragment().showBgmListTab();
    }

    @Override
    protected void onDestroy() {
        // Flagged first so the request callback sees the cancel state before the fragments and
        // stores are torn down.
        isDestroyed = true;
        getBgmListFragment().showBgmListTab();
        // commitNowAllowingStateLoss removes the list fragment synchronously, before the provider
        // and listened store are reset.
        getSupportFragmentManager().beginTransaction().remove(getBgmListFragment()).commitNowAllowingStateLoss();
        BgmListenedStore.getInstance().clear();
        BgmListProvider.getInstance().reset();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Guarded because finish can run before onCreate has assigned the container.
        if (coordinatorContainer != null) {
            coordinatorContainer.setBackgroundColor(Color.TRANSPARENT);
        }
        getBgmListFragment().showBgmListTab();
        // Every close path goes through here (hidden sheet, outside tap, successful fetch), so
        // playback is released once per close.
        PlaybackController.getInstance().release();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (!hasFragmentHandledBack()) {
            super.onBackPressed();
            // Reported only when no fragment handled the press and the default back behaviour has
            // run.
            CommonReportParams.reportMusicListBackClick(getCallerType());
        }
    }

    private boolean hasFragmentHandledBack() {
        // Fragments are checked only while the detail panel is visible. It returns true on the
        // first fragment whose isCollapsible or initAdapter returns true, and false otherwise.
        if (detailContainer.getVisibility() == View.VISIBLE) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseSheetFragment) {
                    if (((BaseSheetFragment) fragment).isCollapsible()) {
                        return true;
                    }
                } else if (fragment instanceof BgmDetailFragment) {
                    if (((BgmDetailFragment) fragment).initAdapter()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private Animation showAnimation;

    private Animation hideAnimation;

    private void loadAnimations(Context context) {
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_bgm_list_detail_sheet_show);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_bgm_list_detail_sheet_hide);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final String shootParams = intent.getStringExtra("key_bgm_list_shoot_params");
        final Bgm bgm = BgmUriParser.parseBgm(shootParams);
        // Parameters that do not parse into a valid song are ignored, and the picker stays open.
        if (BgmUriParser.isValidBgm(bgm)) {
            fetchBgmAndReturn(bgm, shootParams);
        }
    }

    private void fetchBgmAndReturn(final Bgm bgm, final String shootParams) {
        // The dialog is dismissed on both the success and error paths.
        final EditorProgressDialog progressDialog = EditorProgressDialog.show(this, false, null);
        MaterialRequests.fetchBgmDynamicForSong(getApplicationContext(), bgm.sid, new ApiCallback<BgmDynamic>() {
            @Override
            public void onDataSuccess(@Nullable BgmDynamic data) {
                progressDialog.dismiss();
                // A missing response or an empty CDN list closes the dialog but leaves the
                // activity open with no result set.
                if (data == null || data.cdns == null || data.cdns.size() <= 0) {
                    return;
                }
                // Only the first CDN entry is used as the play address.
                bgm.playurl = data.cdns.get(0);
                Intent intent = new Intent();
                intent.putExtra("key_bgm_shoot_param", shootParams);
                intent.putExtra("key_bgm_instance", (Parcelable) bgm);
                intent.putExtra("key_bgm_h5_to_editor", 256);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(Throwable t) {
                progressDialog.dismiss();
                // Other failure types are dropped without a message.
                if (t instanceof BiliApiException) {
                    ToastHelper.showShort(getApplicationContext(), BgmErrorMessages.getErrorMessage(((BiliApiException) t).mCode));
                }
            }

            @Override
            public boolean isCancel() {
                return isDestroyed;
            }
        });
    }

    private void showBgmListFragment() {
        BgmManageSheet bgmListFragment = getBgmListFragment();
        // If the fragment is already added it is only shown. Otherwise it is added under its tag
        // so that getBgmListFragment can find it again.
        if (bgmListFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().show(bgmListFragment)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, bgmListFragment, BgmManageSheet.tag)
                    .commitAllowingStateLoss();

        }
    }

    public void showBgmDetail(BgmTab bgmTab) {
        BgmDetailFragment fragment = getBgmDetailFragment();
        fragment.setBgmTab(bgmTab);
        showInDetailContainer(fragment, BgmDetailFragment.tag);
        // Reports the tab name after the detail panel has been requested.
        CommonReportParams.reportMusicListClassShow(bgmTab.name);

    }

    public void showSubPage() {
        showInDetailContainer(getSubPageFragment(), LocalBgmSheetFragment.TAG);
    }

    private void showInDetailContainer(Fragment fragment, String tag) {
        // Passes false to the list's selection refresh while a panel covers it;
        // hideDetailContainer passes true.
        getBgmListFragment().refreshBgmListSelection(false);
        // replace keeps at most one fragment in the detail container, so switching between the
        // detail and local-music pages swaps them.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.detail_container, fragment, tag)
                .commitAllowingStateLoss();
        detailContainer.startAnimation(showAnimation);
        detailContainer.setVisibility(View.VISIBLE);

    }

    public void hideDetailContainer() {
        getBgmListFragment().refreshBgmListSelection(true);
        detailContainer.startAnimation(hideAnimation);
        // The detail fragment stays attached; only its container is hidden, which also stops
        // hasFragmentHandledBack from consulting it.
        detailContainer.setVisibility(View.GONE);
    }

    private BgmDetailFragment getBgmDetailFragment() {
        BgmDetailFragment fragment = (BgmDetailFragment) getSupportFragmentManager().findFragmentByTag(BgmDetailFragment.tag);
        // Falls back to a fresh instance when none is registered under the tag; the new one is not
        // added until showInDetailContainer commits it.
        return fragment == null ? new BgmDetailFragment() : fragment;
    }

    private LocalBgmSheetFragment getSubPageFragment() {
        LocalBgmSheetFragment fragment = (LocalBgmSheetFragment) getSupportFragmentManager().findFragmentByTag(LocalBgmSheetFragment.TAG);
        return fragment == null ? new LocalBgmSheetFragment() : fragment;
    }

    private BgmManageSheet getBgmListFragment() {
        BgmManageSheet fragment = (BgmManageSheet) getSupportFragmentManager().findFragmentByTag(BgmManageSheet.tag);
        // A fresh instance here is not attached to the manager, so calls on it do not reach the
        // fragment shown on screen.
        return fragment == null ? new BgmManageSheet() : fragment;
    }

    private void readIntentExtras() {
        final Intent intent = getIntent();
        // Without a "caller" extra the caller type defaults to 2.
        callerType = intent.getIntExtra("caller", 2);
        bgmSid = intent.getLongExtra("bgm_activity_sid", -1);
    }
}
