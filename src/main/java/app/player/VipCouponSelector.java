package app.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.bilibili.app.vip.module.VipApiRequests;
import com.bilibili.app.vip.module.VipCouponGeneralInfo;
import com.bilibili.app.vip.module.VipCouponItemInfo;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.okretro.ApiCallback;

import tv.danmaku.bili.widget.LoadingImageView;

/**
 * The coupon selector that the buy panel opens for a package: its usable and disabled coupons, the
 * current one checked. Picking a coupon or "don't use a coupon" answers the panel; a locked
 * coupon's tap unlocks it and reloads the list.
 */
public class VipCouponSelector extends BaseToolbarActivity implements CouponAdapter.CouponListener {
    private CouponAdapter adapter;
    private LoadingImageView loadingView;
    private int packageId;
    private String currentToken;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_vip_coupon_selector);
        ensureToolbar();
        showBackButton();
        getSupportActionBar().setTitle(R.string.vip_coupon_select_title);
        Intent intent = getIntent();
        packageId = intent.getIntExtra("vip_package_id", 0);
        VipCouponItemInfo current = intent.getParcelableExtra("vip_coupon_item");
        currentToken = intent.getBooleanExtra("vip_do_not_use_coupon", false) || current == null
                ? null : current.couponToken;
        adapter = new CouponAdapter(this, true);
        RecyclerView list = findViewById(R.id.recyclerview);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        loadingView = findViewById(R.id.loading);
        findViewById(R.id.no_coupon).setOnClickListener(v -> answer(null, true));
        loadCoupons();
    }

    private void loadCoupons() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startLoading();
        VipApiRequests.fetchCouponList(BiliAccount.get(this).getAccessKey(), packageId,
                new ApiCallback<VipCouponGeneralInfo>() {
                    @Override
                    public void onDataSuccess(@Nullable VipCouponGeneralInfo info) {
                        loadingView.stopLoading();
                        if (info == null || !info.notEmpty()) {
                            loadingView.showEmptyTips();
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (info.usables != null) {
                            for (VipCouponItemInfo coupon : info.usables) {
                                coupon.selected = TextUtils.equals(coupon.couponToken, currentToken) ? 1 : 0;
                            }
                        }
                        adapter.setCouponInfo(info);
                    }

                    @Override
                    public void onError(Throwable t) {
                        loadingView.stopLoading();
                        loadingView.showError();
                    }

                    @Override
                    public boolean isCancel() {
                        return isFinishing();
                    }
                });
    }

    @Override
    public void onCouponClick(VipCouponItemInfo data) {
        answer(data, false);
    }

    @Override
    public void onCouponCodeSubmit(String code) {
        VipApiRequests.unlockCoupon2(code, BiliAccount.get(this).getAccessKey(), new ApiCallback<String>() {
            @Override
            public void onDataSuccess(@Nullable String data) {
                loadCoupons();
            }

            @Override
            public void onError(Throwable t) {
                ToastHelper.showShort(VipCouponSelector.this, R.string.vip_net_error);
            }

            @Override
            public boolean isCancel() {
                return isFinishing();
            }
        });
    }

    private void answer(VipCouponItemInfo coupon, boolean doNotUseCoupon) {
        setResult(RESULT_OK, new Intent().putExtra("vip_coupon_item", coupon)
                .putExtra("vip_do_not_use_coupon", doNotUseCoupon));
        finish();
    }
}
