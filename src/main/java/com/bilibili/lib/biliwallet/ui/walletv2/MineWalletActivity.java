/*
 * Hosts the wallet home screen: a category grid joined by a bill entry, a banner carousel and a
 * service grid, all filled from one panel result. onCreate builds the query parameters and views
 * and applies the theme, then creates the presenter, which hands itself back through onResult
 * before queryPanel runs. The presenter drives the screen through setupToolbar, hideLoading,
 * showPanel and showError. Clicks route through openSchema to the presenter and send a click
 * report. The panel is queried again after a pause and when the tips button is pressed.
 */
package com.bilibili.lib.biliwallet.ui.walletv2;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.player.ImageHelper;
import app.player.MineWalletPanelRepository;
import app.NightModeHelper;
import app.R;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.bilipay.ui.base.view.ToolbarActivity;
import com.bilibili.lib.bilipay.utils.AppUtils;
import app.player.ThemeManager;
import app.player.HashUtils2;
import com.bilibili.lib.bilipay.utils.ReportUtils;
import com.bilibili.lib.biliwallet.domain.bean.walletv2.MineWalletUserBillRecord;
import com.bilibili.lib.biliwallet.domain.bean.walletv2.QueryMineWalletPanelParam;
import com.bilibili.lib.biliwallet.domain.bean.walletv2.ResultMineWalletPanelBean;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.router.Router;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.magicasakura.widgets.TintView;

import java.util.HashMap;
import java.util.Map;

/**
 * 「我的钱包主页」
 *
 */
public class MineWalletActivity extends ToolbarActivity
											implements View.OnClickListener, MineWalletContract.MineWalletView
{
	/**
	 * Assigned only through onResult, which the presenter's constructor calls; every query and
	 * schema open goes through it.
	 */
	private MineWalletContract.MineWalletPresenter	presenter;

	private QueryMineWalletPanelParam				queryParam;
	private View									rootView;

	private LinearLayout							categoryContainer;
	private RecyclerView							categoryRecycler;
	private MineWalletAdapter                       categoryAdapter;
	private GridLayoutManager						categoryLayoutManager;
	private TintView								categoryDivider;

	private RelativeLayout							billContainer;
	private ScalableImageView						billIcon;
	private ScalableImageView						billBackIcon;
	private TintTextView							billText;

	private LinearLayout							serviceContainer;
	private RecyclerView							serviceRecycler;
	private MineWalletAdapter                       serviceAdapter;

	private MineWalletBannerHolder					bannerHolder;
	private FrameLayout								bannerContainer;

	/**
	 * This field and the next two are copied from the latest panel result by showPanel and read
	 * later by the menu and bill click handlers.
	 */
	private String									moreServiceUrl;
	private int										walletRowSize;
	private MineWalletUserBillRecord				userBillRecord;
	/**
	 * Set in onCreateOptionsMenu; it is null until the menu is built, and while it is null
	 * showPanel skips the visibility update.
	 */
	private MenuItem								moreMenuItem;
	/**
	 * Records that onPause ran, so the next onResume reloads the panel; it starts false so the
	 * first resume after onCreate does not repeat the query already made there.
	 */
	private boolean									paused	= false;

	@Override
	protected View createContentView(@NonNull ViewGroup parent)
	{
		rootView = getLayoutInflater().inflate(R.layout.bilipay_activity_mine_wallet, parent);
		return rootView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The view setup steps must run before applyTheme, which uses categoryContainer, billIcon,
		// billBackIcon, bannerHolder and serviceContainer that these steps assign.
		initParam();
		initCategoryViews();
		initBillViews();
		initBannerViews();
		initServiceViews();
		applyTheme();

		// The local variable shadows the field. The field is filled because the presenter
		// constructor calls onResult(this), so this.presenter is non-null on the next line.
		MineWalletPresenterImpl presenter = new MineWalletPresenterImpl(this, new MineWalletPanelRepository(this));
		presenter.reset();
		this.presenter.queryPanel(queryParam);
	}

	private void initParam()
	{
		queryParam = new QueryMineWalletPanelParam();
		// Without an accessKey extra the key is fetched through the global router; with no intent
		// at all, accessKey stays unset.
		if (getIntent() != null)
		{
			String accessKey = getIntent().getStringExtra("accessKey");
			if (TextUtils.isEmpty(accessKey))
			{
				Router routerInstance = Router.getGlobal();
				accessKey = (String) routerInstance.call("action://main/account/access-key/");
			}
			queryParam.accessKey = accessKey;
		}
		queryParam.platformType = 2;
		queryParam.sdkVersion = "1.1.9";
		// The trace id is an MD5 of the current time in milliseconds, and timestamp reads the
		// clock a second time, so the two values can differ by the time between the reads.
		queryParam.traceId = HashUtils2.md5(String.valueOf(System.currentTimeMillis()));
		queryParam.timestamp = System.currentTimeMillis();
		queryParam.appName = AppUtils.getCurrentProcessName(this);
		queryParam.source = AppUtils.getCurrentProcessName(this);
	}

	private void initCategoryViews()
	{
		categoryContainer = (LinearLayout)rootView.findViewById(R.id.category_bill_container);
		categoryRecycler = (RecyclerView)rootView.findViewById(R.id.wallet_v2_category_recycler);
		categoryDivider = (TintView)rootView.findViewById(R.id.category_divider);

		// Five columns is only the starting span count; showPanel replaces it with walletRowSize
		// from the panel result.
		categoryLayoutManager = new GridLayoutManager(this, 5);
		categoryLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		categoryAdapter = new MineWalletAdapter(this, 0);
		categoryRecycler.setLayoutManager(categoryLayoutManager);
		categoryRecycler.setAdapter(categoryAdapter);
	}

	private void initBillViews()
	{
		billContainer = (RelativeLayout)rootView.findViewById(R.id.bill_container);
		billIcon = (ScalableImageView)rootView.findViewById(R.id.bill_icon);
		billBackIcon = (ScalableImageView)rootView.findViewById(R.id.bill_back);
		billText = (TintTextView)rootView.findViewById(R.id.bill_text);

		billContainer.setOnClickListener(this);

		ImageHelper.loadImageResource(R.drawable.bilipay_mine_wallet_bill_go_icon, billBackIcon);
	}

	private void initBannerViews()
	{
		bannerContainer = (FrameLayout) rootView.findViewById(R.id.banners_container);
		bannerHolder = new MineWalletBannerHolder(this, rootView);
	}

	private void initServiceViews()
	{
		serviceContainer = (LinearLayout)rootView.findViewById(R.id.wallet_service_container);
		serviceRecycler = (RecyclerView)rootView.findViewById(R.id.wallet_service_list);
		GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
		layoutManager.setOrientation(GridLayoutManager.VERTICAL);
		serviceAdapter = new MineWalletAdapter(this, 1);
		serviceRecycler.setLayoutManager(layoutManager);
		serviceRecycler.setAdapter(serviceAdapter);
	}

	/**
	 * A true result from ThemeManager.isNightMode() selects the night drawables and night
	 * icon treatment. The same check is made again in every holder's bind.
	 */
	private void applyTheme()
	{
		boolean supported = ThemeManager.isNightMode();
		categoryContainer.setBackgroundResource(
									supported ? R.drawable.bilipay_mine_wallet_category_bill_bg_night
												: R.drawable.bilipay_mine_wallet_category_bill_bg);
		if (supported)
		{
			NightModeHelper.getInstance().applyNight(billIcon);
			NightModeHelper.getInstance().applyNight(billBackIcon);
		}
		else
		{
			NightModeHelper.getInstance().applyDay(billIcon);
			NightModeHelper.getInstance().applyDay(billBackIcon);
		}
		bannerHolder.setNightMode(supported);
		serviceContainer.setBackgroundResource(
									supported ? R.drawable.bilipay_mine_wallet_wallet_service_bg_night
												: R.drawable.bilipay_mine_wallet_wallet_service_bg);
	}

	@Override
	public void setupToolbar()
	{
		// The presenter calls this at the start of each query; here it shows the tips view's
		// loading state.
		tipsView.showLoading();
	}

	@Override
	public void hideLoading()
	{
		tipsView.hide();
	}

	@Override
	protected void onTipsButtonClick(String from)
	{
		// Retries with the queryParam built in onCreate, whose traceId and timestamp are not
		// refreshed.
		loadPanel();
	}

	@Override
	public void showPanel(ResultMineWalletPanelBean resultPanelBean)
	{
		moreServiceUrl = resultPanelBean.moreService;
		walletRowSize = resultPanelBean.walletRowSize;
		userBillRecord = resultPanelBean.mMineWalletUserBillRecord;

		// The category grid is hidden when the list is null or empty or walletRowSize is 0. For
		// example, three categories with walletRowSize 0 stay hidden, while walletRowSize 4 shows
		// them in four columns.
		if (resultPanelBean.mMineWalletCategoryBeanList == null || resultPanelBean.mMineWalletCategoryBeanList.isEmpty()
													|| walletRowSize == 0)
		{
			categoryRecycler.setVisibility(View.GONE);
			categoryDivider.setVisibility(View.GONE);
		}
		else
		{
			categoryLayoutManager.setSpanCount(walletRowSize);
			categoryAdapter.setItems(resultPanelBean.mMineWalletCategoryBeanList);
			categoryRecycler.setVisibility(View.VISIBLE);
			categoryDivider.setVisibility(View.VISIBLE);
		}

		// The bill row needs a non-null record with both a URL and a name. Hiding it also hides
		// the divider, even when the category branch above made it visible.
		if (userBillRecord == null || TextUtils.isEmpty(userBillRecord.userBillRecordUrl)
									|| TextUtils.isEmpty(userBillRecord.userBillRecordName))
		{
			billContainer.setVisibility(View.GONE);
			categoryDivider.setVisibility(View.GONE);
		}
		else
		{
			ImageHelper.loadImage(userBillRecord.userBillRecordLogo, billIcon);
			billContainer.setVisibility(View.VISIBLE);
			billText.setText(userBillRecord.userBillRecordName);
		}

		// The outer container is hidden only when both the bill row and the category grid are
		// gone. For example, no categories and a bill record without a name hide it.
		if (billContainer.getVisibility() == View.GONE && categoryRecycler.getVisibility() == View.GONE)
		{
			categoryContainer.setVisibility(View.GONE);
		}
		else
		{
			categoryContainer.setVisibility(View.VISIBLE);
		}

		if (resultPanelBean.mMineWalletServicesBeanList == null || resultPanelBean.mMineWalletServicesBeanList.isEmpty())
		{
			serviceContainer.setVisibility(View.GONE);
		}
		else
		{
			serviceAdapter.setItems(resultPanelBean.mMineWalletServicesBeanList);
			serviceContainer.setVisibility(View.VISIBLE);
		}

		// An empty list hides the outer container here, and hideBanners hides the banner and its
		// night cover. A non-empty list is bound first, which makes the container visible, and
		// then shown.
		if ((resultPanelBean.mMineWalletBannersBeanList == null || resultPanelBean.mMineWalletBannersBeanList.isEmpty()))
		{
			bannerContainer.setVisibility(View.GONE);
			bannerHolder.hideBanners();
		}
		else
		{
			bannerHolder.bindBanners(resultPanelBean.mMineWalletBannersBeanList);
			bannerHolder.showBanners();
		}
		// The more entry is visible only when the result carries a non-empty moreService URL.
		if (moreMenuItem != null)
		{
			if (TextUtils.isEmpty(moreServiceUrl))
			{
				moreMenuItem.setVisible(false);
			}
			else
			{
				moreMenuItem.setVisible(true);
			}
		}
	}

	@Override
	public void showError(Throwable throwable)
	{
		tipsView.showError();
	}

	public void loadPanel()
	{
		presenter.queryPanel(queryParam);
	}

	public void openSchema(String schema)
	{
		presenter.openSchema(this, schema);
	}

	@Override
	protected String getToolbarTitle()
	{
		return getString(R.string.pay_new_wallet_title);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_mine_wallet, menu);
		// The first menu item is kept as the more entry so that showPanel can change its
		// visibility.
		moreMenuItem = menu.getItem(0);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.transaction_details)
		{
			// An empty moreServiceUrl is only logged by the presenter's openSchema, but the click
			// report is still sent.
			openSchema(moreServiceUrl);
			Map<String, String> map1 = new HashMap<>(1);
			map1.put("url", moreServiceUrl);
			ReportUtils.reportClick("app_mine_wallet_more", JSON.toJSONString(map1));
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResult(MineWalletContract.MineWalletPresenter presenter)
	{
		this.presenter = presenter;
	}

	/**
	 * The presenter is null only if construction never reached onResult.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (presenter != null)
		{
			presenter.cancel();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ReportUtils.reportPv("app_mine_wallet", "");
		// For example, the first onResume after onCreate only sends the page view report, while a
		// resume after onPause also reloads the panel.
		if (paused)
		{
			paused = false;
			loadPanel();
		}
	}

	@Override
	public void onClick(View v)
	{
		// userBillRecord is null until a panel result arrives, so a click before then does
		// nothing.
		if (v.getId() == R.id.bill_container && userBillRecord != null)
		{
			openSchema(userBillRecord.userBillRecordUrl);
			Map<String, String> map2 = new HashMap<>(1);
			map2.put("url", userBillRecord.userBillRecordUrl);
			ReportUtils.reportClick("app_mine_wallet_bill", JSON.toJSONString(map2));
		}
	}
}
