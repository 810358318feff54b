package com.bilibili.lib.biliwallet.ui.wallet;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.R;
import app.player.HashUtils2;
import app.player.WalletPanelRepository;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.bilipay.ui.base.view.ToolbarActivity;
import com.bilibili.lib.bilipay.utils.NumberFormatUtils;
import com.bilibili.lib.biliwallet.domain.bean.wallet.QueryWalletPanelParam;
import com.bilibili.lib.biliwallet.domain.bean.wallet.QueryWalletRecordParam;
import com.bilibili.lib.biliwallet.domain.bean.wallet.ResultWalletPanelBean;
import com.bilibili.lib.router.Router;

/**
 * The B-coin wallet: the balance that the payment server answers, and the way to the records.
 */
public class BcoinWalletActivity extends ToolbarActivity implements WalletPanelContract.WalletPanelView {

    private WalletPanelContract.WalletPanelPresenter presenter;
    private QueryWalletPanelParam queryParam;
    private TextView balanceView;

    @Override
    protected View createContentView(@NonNull ViewGroup parent) {
        View root = getLayoutInflater().inflate(R.layout.bilipay_activity_bcoin_wallet, parent);
        balanceView = (TextView) root.findViewById(R.id.bcoin_balance);
        root.findViewById(R.id.bcoin_records).setOnClickListener(v -> presenter.openRecords(this, recordQuery()));
        return root;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queryParam = new QueryWalletPanelParam();
        // An access key passed in the intent wins; else the signed-in user's.
        String accessKey = getIntent().getStringExtra("accessKey");
        if (TextUtils.isEmpty(accessKey)) {
            accessKey = (String) Router.getGlobal().call("action://main/account/access-key/");
        }
        queryParam.accessKey = accessKey;
        queryParam.platformType = 2;
        queryParam.sdkVersion = "1.1.9";
        queryParam.traceId = HashUtils2.md5(String.valueOf(System.currentTimeMillis()));
        queryParam.timestamp = System.currentTimeMillis();
        new WalletPanelPresenterImpl(this, new WalletPanelRepository(this)).reset();
        presenter.loadPanel(queryParam);
    }

    /** The records' query, handed to the records screen as its userInfo. */
    private String recordQuery() {
        QueryWalletRecordParam param = new QueryWalletRecordParam();
        param.accessKey = queryParam.accessKey;
        param.platformType = queryParam.platformType;
        param.sdkVersion = queryParam.sdkVersion;
        param.traceId = queryParam.traceId;
        param.timestamp = System.currentTimeMillis();
        param.pageSize = 20;
        return JSON.toJSONString(param);
    }

    @Override
    public void onResult(WalletPanelContract.WalletPanelPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showPanel(ResultWalletPanelBean resultWalletPanel) {
        balanceView.setText(NumberFormatUtils.formatCompactNumber(resultWalletPanel.totalBp, "0"));
    }

    @Override
    public void showError(Throwable error) {
        tipsView.showError();
    }

    /** The presenter calls this before each load: the page shows that it is loading. */
    @Override
    public void setupToolbar() {
        tipsView.showLoading();
    }

    @Override
    public void hideProgress() {
        tipsView.hide();
    }

    @Override
    protected void onTipsButtonClick(String from) {
        presenter.loadPanel(queryParam);
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.pay_bcoin_wallet_title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.cancel();
    }
}
