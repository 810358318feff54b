/*
 * Shows a repost-deal dashboard made of counters, two chart tabs, a duration picker and a WebView
 * that draws a chart. onCreateView binds the views and click handlers, and initWebView prepares
 * the WebView. Each page show creates a DealInfoPresenter with this fragment as its view, and
 * refresh asks it for deal info and for stats over the current duration. Results arrive through
 * the view callbacks showDealResult and showStats. showStats stores the stats and calls
 * updateChart, which sends them with the current chartType to the chart page. The picker changes
 * duration and re-requests stats, while the tabs change chartType and redraw.
 */
package com.bilibili.bplus.following.deal.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.BaseFragment;
import app.player.DealInfoPresenter;
import app.player.ErrorReporter2;
import app.player.FollowingRouteHelper;
import app.player.CardRouter;
import app.player.Pair2;
import common.R;
import app.player.RepostDealContract;
import app.player.ThemeUtils;
import app.player.ToastHelper;

import com.alibaba.fastjson.JSON;
import com.bilibili.bplus.followingcard.net.entity.HistogramData;
import com.bilibili.bplus.followingcard.net.entity.RepostDealInfo;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.widget.BottomSheetItemAdapter;
import com.bilibili.bplus.followingcard.widget.recyclerView.DividerDecoration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RepostDealFragment extends BaseFragment implements RepostDealContract.RepostDealView {

    @Nullable
    private WebView webView;
    @Nullable
    private TextView chooseDate;
    @Nullable
    private TextView needRepostCount;
    @Nullable
    private TextView publishCount;
    @Nullable
    private TextView batteryGain;
    @Nullable
    private TextView batteryTotal;
    @Nullable
    private TextView showCount;
    @Nullable
    private TextView repostCount;
    @Nullable
    private TextView showTitle;
    @Nullable
    private TextView repostTitle;
    @Nullable
    private View showUnderline;
    @Nullable
    private View repostUnderline;
    @Nullable
    private View webLoading;
    @Nullable
    private DealInfoPresenter presenter;

    /**
     * Set by onPageFinished and cleared for each new view. It decides whether updateChart reloads
     * the chart page or pushes data into it through JS.
     */
    private boolean pageLoaded;
    /**
     * Number of days of stats requested from the presenter; it starts at 30 and the duration
     * picker sets it to 7 or 30.
     */
    private int duration = 30;
    /**
     * Series name sent to the chart inside HistogramData; switchTab sets "ev" for tab 0 and "rp"
     * for any other index.
     */
    private String chartType = "ev";
    /**
     * Last stats passed to showStats; while this is null, updateChart does nothing, so switching
     * tabs before the first result draws nothing.
     */
    @Nullable
    private List<RepostDealInfo.StatsBean> repostStats;

    /**
     * Attaches an empty arguments bundle; no code here reads arguments back.
     */
    public static RepostDealFragment newInstance() {
        Bundle bundle = new Bundle();
        RepostDealFragment fragment = new RepostDealFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_following_repost_deal, container, false);

        webView = view.findViewById(R.id.web_data);
        // Reset for every new view because its WebView has no finished page yet; without this,
        // updateChart would push data through JS into a page that is not loaded.
        pageLoaded = false;
        chooseDate = view.findViewById(R.id.choose_date);
        needRepostCount = view.findViewById(R.id.need_repost_count);
        publishCount = view.findViewById(R.id.publish_count);
        batteryGain = view.findViewById(R.id.battery_gain);
        batteryTotal = view.findViewById(R.id.battery_total);
        showCount = view.findViewById(R.id.show_count);
        repostCount = view.findViewById(R.id.repost_count);
        showTitle = view.findViewById(R.id.show_title);
        repostTitle = view.findViewById(R.id.repost_title);
        showUnderline = view.findViewById(R.id.show_underline);
        repostUnderline = view.findViewById(R.id.repost_underline);
        webLoading = view.findViewById(R.id.web_loading);

        final View repost = view.findViewById(R.id.to_repost);
        final View market = view.findViewById(R.id.to_market);
        final View showWrapper = view.findViewById(R.id.show_wrapper);
        final View repostWrapper = view.findViewById(R.id.repost_wrapper);

        if (chooseDate != null) {
            // Offers 7 then 30 days in that order, which must match the position switch in
            // showDurationDialog, where 0 sets 7 and 1 sets 30.
            chooseDate.setOnClickListener(v -> {
                final List<Pair2<Integer, String>> data = new ArrayList<>();
                if (getContext() != null) {
                    data.add(Pair2.of(-1, String.format(getContext().getString(R.string.following_duration), 7)));
                }
                data.add(Pair2.of(-1, String.format(getContext().getString(R.string.following_duration), 30)));
                showDurationDialog(data);
            });
        }

        // Both wrappers go through switchTab, which restyles the headers and redraws the chart
        // from the stored stats without a new request.
        showWrapper.setOnClickListener(v -> switchTab(0));
        repostWrapper.setOnClickListener(v -> switchTab(1));

        if (needRepostCount != null) {
            needRepostCount.setOnClickListener(v -> CardRouter.openUriBiliOnly(getContext(), "https://feed.example/repost/h5/index/#/list/published", 0));
        }

        if (publishCount != null) {
            publishCount.setOnClickListener(v -> CardRouter.openUriBiliOnly(getContext(), "https://feed.example/repost/h5/index/#/list/joined", 0));
        }

        repost.setOnClickListener(v -> {
            CardRouter.openUriBiliOnly(getContext(), "https://feed.example/repost/h5/index/#/publish", 0);
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("promotion_qzf_click").build());
        });

        // The cast requires the host activity to be FollowingDealActivity, whose market tab this
        // opens.
        market.setOnClickListener(v -> {
            if (getActivity() != null) {
                ((FollowingDealActivity) getActivity()).switchToMarketTab();
            }
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("promotion_qbt_click").build());
        });

        view.findViewById(R.id.detail).setOnClickListener(v -> FollowingRouteHelper.openChargeCenter(getContext()));

        // Must run after webView is bound above, since initWebView does nothing when webView is
        // null.
        initWebView();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only creates the presenter; loading starts in reportPageShow, which creates a presenter
        // again and then calls refresh.
        presenter = new DealInfoPresenter(this);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    protected void reportPageShow() {
        super.reportPageShow();
        presenter = new DealInfoPresenter(this);
        refresh();
    }

    @Override
    public void showDealResult(int needRepost, int published, String gain, String total) {
        if (needRepostCount != null && getContext() != null) {
            needRepostCount.setText(String.format(getContext().getString(R.string.need_repost_count), needRepost));
        }

        if (publishCount != null && getContext() != null) {
            publishCount.setText(String.format(getContext().getString(R.string.publish_count), published));
        }

        if (batteryGain != null) {
            batteryGain.setText(gain);
        }

        if (batteryTotal != null) {
            batteryTotal.setText(total);
        }
    }

    @Override
    public void showStats(int cc, int vc, @Nullable List<RepostDealInfo.StatsBean> stats) {
        if (showCount != null) {
            showCount.setText(String.valueOf(cc));
        }

        if (repostCount != null) {
            repostCount.setText(String.valueOf(vc));
        }

        repostStats = stats;
        updateChart();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        if (webView != null) {
            final WebSettings settings = webView.getSettings();
            settings.setLoadsImagesAutomatically(true);
            settings.setDefaultTextEncodingName("utf-8");
            settings.setDomStorageEnabled(true);
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportMultipleWindows(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (RepostDealFragment.this.webLoading != null) {
                        RepostDealFragment.this.webLoading.setVisibility(View.GONE);
                    }
                    pageLoaded = true;
                }
            });

            webView.setWebChromeClient(new WebChromeClient());
        }
    }

    @Override
    public void onResultCode(int code) {
        // code is resolved as a string resource id and shown as a toast; nothing is shown while no
        // context is attached.
        if (getContext() != null) {
            onResultMessage(getContext().getString(code));
        }
    }

    @Override
    public void onResultMessage(String message) {
        ToastHelper.showShort(getContext(), message);
    }

    /**
     * Returns true when the fragment is no longer attached or its activity is finishing or destroyed.
     */
    @Override
    public boolean isInvalid() {
        // Activity.isDestroyed exists only from API 17, so older devices check only attachment and
        // finishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return (!isAdded() || getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing());
        } else {
            return (!isAdded() || getActivity() == null || getActivity().isFinishing());
        }
    }

    @Override
    public void onDestroy() {
        // Loads a blank page before destroy, then clears the field so runnables posted by
        // updateChart find null and skip their load.
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Reloads both deal info and stats; requestStats below reloads only stats, which is all a
     * duration change needs.
     */
    private void refresh() {
        if (presenter != null) {
            presenter.loadDealInfo();
            presenter.loadRepostDealInfo(duration);
        }
    }

    private void requestStats() {
        if (presenter != null) {
            presenter.loadRepostDealInfo(duration);
        }
    }

    private void showDurationDialog(List<Pair2<Integer, String>> data) {
        // Builds the option list in a bottom sheet; the dialog itself is built and shown only
        // while an activity is attached.
        final BottomSheetItemAdapter adapter = new BottomSheetItemAdapter(getContext(), data);
        final View content = LayoutInflater.from(getContext()).inflate(R.layout.view_following_bottomsheet, null);
        final RecyclerView list = content.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        list.addItemDecoration(new DividerDecoration(getContext()));

        if (getActivity() != null) {
            final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
            dialog.setContentView(content);
            // The sheet container is the parent that BottomSheetDialog creates in setContentView,
            // so this must follow that call; on dismiss the sheet is reset to collapsed.
            final BottomSheetBehavior behavior = BottomSheetBehavior.from((View) content.getParent());
            dialog.setOnDismissListener(dialog1 -> behavior.setState(BottomSheetBehavior.STATE_COLLAPSED));
            ((TextView) content.findViewById(R.id.cancel)).setOnClickListener(v -> dialog.dismiss());

            adapter.setIndexListener(pos -> {
                // Position 0 sets 7 days and 1 sets 30; any other position keeps the old duration
                // but still relabels and re-requests. The chosen label goes into chooseDate so the
                // shown text matches the requested duration.
                final String selected = (String) ((Pair2) adapter.getItem(pos)).second;
                switch (pos) {
                    case 0:
                        duration = 7;
                        break;
                    case 1:
                        duration = 30;
                        break;
                    default:
                        break;
                }

                if (chooseDate != null) {
                    chooseDate.setText(selected);
                }
                requestStats();
                dialog.dismiss();
            });

            dialog.show();
        }
    }

    /**
     * The chosen header gets the secondary theme color and its underline, and the other gets the
     * card text color with its underline set INVISIBLE so the layout keeps its space; updateChart
     * then redraws with the new chartType.
     */
    private void switchTab(int index) {
        if (index == 0) {
            chartType = "ev";
            if (showTitle != null) {
                showTitle.setTextColor(ThemeUtils.getThemeColor(getContext(), R.color.theme_color_secondary));
            }

            if (repostTitle != null) {
                repostTitle.setTextColor(ThemeUtils.getThemeColor(getContext(), R.color.card_text));
            }

            if (showUnderline != null) {
                showUnderline.setVisibility(View.VISIBLE);
            }

            if (repostUnderline != null) {
                repostUnderline.setVisibility(View.INVISIBLE);
            }
        } else {
            chartType = "rp";
            if (repostTitle != null) {
                repostTitle.setTextColor(ThemeUtils.getThemeColor(getContext(), R.color.theme_color_secondary));
            }

            if (showTitle != null) {
                showTitle.setTextColor(ThemeUtils.getThemeColor(getContext(), R.color.card_text));
            }

            if (showUnderline != null) {
                showUnderline.setVisibility(View.INVISIBLE);
            }

            if (repostUnderline != null) {
                repostUnderline.setVisibility(View.VISIBLE);
            }
        }

        updateChart();
    }

    private void updateChart() {
        if (repostStats != null) {
            if (webView != null) {
                // Stops any page load in progress, so a load carrying older data does not finish
                // after this update.
                webView.stopLoading();
            }

            // The same JSON is used by both paths: when the page is not loaded, it is URL-encoded
            // into the data query of the chart page; once loaded, it becomes the second argument
            // of the chat_data_update callback.
            final String jsStr = JSON.toJSONString(new HistogramData(chartType, repostStats));
            // Once the chart page is loaded, push new data through JS; otherwise load the page with the data in its URL.
            if (pageLoaded) {
                // Single quotes turn the JSON text into a JS string literal for the callback.
                final String arg = "'" + jsStr + "'";
                // evaluateJavascript exists only from API 19, so older versions run the same
                // script as a javascript: URL posted to the view's thread.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    if (webView != null) {
                        webView.post(() -> {
                            if (webView != null) {
                                webView.loadUrl("javascript:window._bp_trends.callback('chat_data_update', " + arg + ")");
                            }
                        });
                    }
                } else {
                    if (webView != null) {
                        webView.evaluateJavascript("javascript:window._bp_trends.callback('chat_data_update', " + arg + ")", null);
                    }
                }
            } else {
                try {
                    // URLEncoder escapes quotes, braces and spaces so the JSON survives as a query
                    // value; UTF-8 is always supported, so the catch exists only because the
                    // checked exception must be handled.
                    final String url = "https://feed.example/repost/h5/chart/#/?data=" + URLEncoder.encode(jsStr, "UTF-8");
                    if (webView != null) {
                        // The null check is repeated inside the runnable because onDestroy can
                        // clear webView before the posted load runs.
                        webView.post(() -> {
                            if (webView != null) {
                                webView.loadUrl(url);
                            }
                        });
                    }

                } catch (UnsupportedEncodingException e) {
                    ErrorReporter2.report(e);
                }
            }
        }
    }
}
