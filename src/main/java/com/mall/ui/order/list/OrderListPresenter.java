/*
 * Loads the order list page by page for the selected tab, pushes each result to the page view, and
 * handles share, pay and order-status requests started from list items. requestOrders is the
 * single path for list loading: it cancels the previous list call and stores the new one under
 * REQUEST_LIST. Its callback replaces or extends orderList, updates totalCount, hasMore and
 * pageNum, then posts notice and count events on EventBus2. refreshList and canLoadMore drive
 * paging from the view, and the loading flag keeps refreshList from starting another page while
 * one is pending. The constructor registers with EventBus2, and setActive cancels all stored calls
 * and unregisters.
 */
package com.mall.ui.order.list;

import android.text.TextUtils;

import app.player.AccountServiceImpl;
import app.player.ApiCall;
import app.player.FormatUtils;
import app.player.MallStatisticsReporter;
import app.player.OrderListRepository;
import app.player.ResourceIds10.StringRes2;
import app.player.StatisticsReporter;

import com.alibaba.fastjson.JSON;
import com.mall.base.BaseModel;
import com.mall.base.BasePresenter;
import com.mall.base.EventBus2;
import com.mall.base.SafeCallback;
import com.mall.base.context.MallContext;
import com.mall.base.net.MallResponse;
import com.mall.base.net.RequestCallback;
import com.mall.domain.order.detail.OrderStatusUpdateInfo;
import com.mall.domain.order.list.bean.OrderCenterListBean;
import com.mall.domain.order.list.bean.OrderCenterListDataBean;
import com.mall.domain.order.list.bean.OrderListShareDataBean;
import com.mall.domain.order.list.event.UpdateCountEvent;
import com.mall.domain.order.list.event.UpdateNoticeEvent;
import com.mall.domain.order.pay.OrderPayInfoResponse;
import com.mall.domain.order.pay.UpdatePayInfo;

import okhttp3.Call;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListPresenter extends BasePresenter implements
    OrderListContract.OrderListActionListener {

  // 订单列表记录
  private List<OrderCenterListBean> orderList;

  /**
   * Zero-based index of the last page requested. refreshList adds one before requesting, and a
   * failed or rejected load steps it back so the same page is asked for again.
   */
  private int pageNum;
  private int tabType;
  private int pageSize = 10;

  /**
   * Total reported by the server for the tab, compared with orderList.size() in canLoadMore. It is
   * set to 0 when page 0 comes back empty.
   */
  private long totalCount;

  private OrderListRepository requestManager;
  private OrderListContract.OrderListPageView pageView;
  /**
   * Calls keyed by purpose. Only REQUEST_LIST is stored here, and each new list request cancels
   * the old call before replacing the entry.
   */
  private Map<String, ApiCall> requests;
  /**
   * True while the last non-empty page held at least pageSize records.
   */
  private boolean hasMore;
  private boolean loadFailed = false;
  /**
   * Set when a list request starts and cleared by either callback. refreshList does nothing while
   * it is true.
   */
  private boolean loading = false;
  private AccountServiceImpl account;
  private String userId;
  private boolean shouldRefresh = false;

  /**
   * Binds itself to the view through showData, reads the current user id, then registers with
   * EventBus2. The registration is undone in setActive.
   */
  public OrderListPresenter(OrderListContract.OrderListPageView pageView) {
    super(pageView);
    requests = new HashMap<>();
    orderList = new ArrayList<>();
    hasMore = true;
    this.pageView = pageView;
    this.pageView.showData(this);
    requestManager = new OrderListRepository();
    loadAccount();
    EventBus2.getInstance().register(this);

  }

  /**
   * Resets paging and reloads the first page of the current tab with the loading view shown.
   */
  @Override
  public void setInactive() {
    pageNum = 0;
    requestOrders(tabType, 0, true, 0);
  }

  /**
   * Cancels only a stored call that is still running. A missing key or a finished call is left
   * alone.
   */
  private void cancelRequest(String requestKey) {
    if (requests.get(requestKey) != null) {
      if (requests.get(requestKey).isRunning()) {
        requests.get(requestKey).cancel();
      }
    }
  }

  /**
   * Cancels every stored call, whether running or not, and then unregisters from EventBus2.
   */
  @Override
  public void setActive() {
    super.setActive();
    for (Map.Entry<String, ApiCall> entry : requests.entrySet()) {
      ApiCall request = entry.getValue();
      if (request != null) {
        request.cancel();
      }
    }
    EventBus2.getInstance().unregister(this);
  }

  @Override
  public void setSelectedTab(int tabType) {
    this.tabType = tabType;
  }

  /**
   * type is not used. count becomes the page index for the currently selected tab.
   */
  @Override
  public void updateTabCount(int type, int count, boolean updateTotal) {
    loadPage(count, updateTotal, 0);
  }

  /**
   * reload is passed through to the repository unchanged.
   */
  public void loadPage(int count, boolean updateTotal, int reload) {
    pageNum = count;
    requestOrders(tabType, count, updateTotal, reload);
  }

  private static final String REQUEST_LIST = "REQUEST_LIST";

  private void requestOrders(final int type, final int innerPageNum,
      final boolean updateTotal, final int reload) {
    loading = true;
    if (updateTotal) {
      pageView.showLoading();
    }
    // An earlier list call that is still running is cancelled, so two page loads do not run at
    // once.
    cancelRequest(REQUEST_LIST);
    ApiCall result = requestManager.loadOrderList(new SafeCallback(this) {
      @Override
      public void onSuccess2(Object data) {
        handleList((OrderCenterListDataBean) data);
      }

      public void handleList(OrderCenterListDataBean data) {
        loading = false;
        loadFailed = false;

        // An empty result clears the list and shows the empty state only for page 0. An empty
        // later page leaves orderList, totalCount and hasMore as they were.
        if (data == null || data.vo == null || data.vo.list == null
            || data.vo.list.size() <= 0) {
          if (innerPageNum == 0) {
            pageView.showEmpty();
            orderList.clear();
            totalCount = 0;
            pageView.showOrderList(orderList);
          }
        } else {
          totalCount = data.vo.total;
          // Any codeType other than 1 is handled as a failed page. Page 0 clears the list and
          // offers retry, a later page only shows codeMsg as a toast, and in both cases pageNum is
          // stepped back.
          if (data.codeType != 1) {
            if (innerPageNum == 0) {
              orderList.clear();
              pageView.showRetry();
            } else {
              pageView.showToast(data.codeMsg);
            }
            pageNum--;
          } else {
            pageView.hideLoading();
            // Page 0 replaces the list and later pages append to it, so the view always receives
            // the full accumulated list.
            if (innerPageNum == 0) {
              orderList.clear();
            }
            orderList.addAll(data.vo.list);
            pageView.showOrderList(orderList);
          }
          // A full page means more may follow. With pageSize 10, a page of 10 gives true and a
          // page of 7 gives false.
          hasMore = data.vo.list.size() >= pageSize;
        }

        if (data != null && data.vo != null) {
          EventBus2.getInstance().post(new UpdateNoticeEvent(type, data.vo.notice));
        }
        // The count event is posted on every successful response, empty or not, using the
        // totalCount now held.
        EventBus2.getInstance().post(UpdateCountEvent.parseEventForSingleTab(type, totalCount, false));
      }

      @Override
      public void onError(Throwable data) {
        loadFailed = true;
        loading = false;
        // Only a failure of page 0 touches the list view. With nothing loaded, the retry view is
        // shown and loadFailed is reset, which also skips hideLoading below.
        if (innerPageNum <= 0) {
          pageView.loadOrderList();
          if (orderList.size() == 0) {
            pageView.showRetry();
            loadFailed = false;
          }
        }
        // Stepping back makes the next refreshList ask for the page that failed. This step never
        // takes pageNum below zero.
        if (pageNum > 0) {
          pageNum--;
        }
        if (loadFailed) {
          pageView.hideLoading();
        }
      }
    }, type, innerPageNum, pageSize, reload);
    // Stored once the call has started so that cancelRequest and setActive can reach it.
    requests.put(REQUEST_LIST, result);
  }

  /**
   * Looks up the account service through the router. userId stays null when the service or its
   * snapshot is missing.
   */
  private void loadAccount() {
    account = (AccountServiceImpl) MallContext.getInstance().createRouter().getService("account");
    if (account != null && account.getSnapshot() != null) {
      userId = String.valueOf(account.getSnapshot().mid);
    }
  }

  @Override
  public void refreshList() {
    // Ignored while a load is pending, so fast scrolling cannot skip a page. Otherwise it fetches
    // the next page without the full loading view.
    if (!loading) {
      pageNum = pageNum + 1;
      requestOrders(tabType, pageNum, false, 0);
    }
  }

  @Override
  public boolean canLoadMore() {
    // Needs both a short list and a full last page. For example, totalCount 25 with 20 loaded and
    // hasMore true gives true, but 25 loaded gives false.
    return !(orderList.size() >= totalCount) && hasMore;
  }

  @Override
  public void onConfirmReceipt(long orderId) {
  }


  public void shareOrder(String shareCode, int orderType) {
    if (!TextUtils.isEmpty(shareCode) && !shareCode.startsWith("http")) {
      shareCode = "https:" + shareCode;
    }
    pageView.showLoading(true);
    final String finalShareCode = shareCode;
    requestManager.loadShareDataByCode(new SafeCallback(this) {
      @Override
      public void onSuccess2(Object data) {
        handleShareData((OrderListShareDataBean) data);
      }

      public void handleShareData(OrderListShareDataBean data) {
        pageView.showLoading(false);
        // Sharing and both statistics reports happen only when the response carries a vo.
        // Otherwise the spinner is simply hidden.
        if (data != null && data.vo != null) {
          pageView.shareOrderList(data);
          HashMap<String, String> params = new HashMap<>();
          params.put("title", data.vo.title);
          params.put("url", data.vo.url);
          params.put("source", FormatUtils.intToString(orderType));
          MallStatisticsReporter.INSTANCE.trackPageView(StringRes2.mall_statistics_orderlist_share_v3, params, StringRes2.mall_statistics_orderlist_all_pv_v3);
          StatisticsReporter.reportEvent(StringRes2.mall_statistics_orderlist_share, params);
        }
      }

      @Override
      public void onError(Throwable data) {
        pageView.showLoading(false);

      }
    }, finalShareCode);
  }

  /**
   * Follows the same flow as shareOrder but looks up share data by order id, hands only the vo to
   * the view, and adds orderid to the tracking params.
   */
  public void shareOrderCoupon(final long orderId, final int orderType) {
    pageView.showLoading(true);
    requestManager.loadShareDataById(new SafeCallback(this) {
      @Override
      public void onSuccess2(Object data) {
        handleShareData((OrderListShareDataBean) data);
      }

      public void handleShareData(OrderListShareDataBean data) {
        pageView.showLoading(false);
        if (data != null && data.vo != null) {
          pageView.shareOrder(data.vo);
          HashMap<String, String> params = new HashMap<>();
          params.put("title", data.vo.title);
          params.put("url", data.vo.url);
          params.put("orderid", FormatUtils.longToString(orderId));
          params.put("source", FormatUtils.intToString(orderType));
          MallStatisticsReporter.INSTANCE.trackPageView(StringRes2.mall_statistics_orderlist_share_coupon_v3, params, StringRes2.mall_statistics_orderlist_all_pv_v3);
          StatisticsReporter.reportEvent(StringRes2.mall_statistics_orderlist_share_coupon, params);
        }
      }

      @Override
      public void onError(Throwable data) {
        pageView.showLoading(false);
      }
    }, orderId);
  }

  @Override
  public void onRefreshOrder(long orderId) {

  }

  /**
   * Forwards the same id to the view's cancelOrder.
   */
  @Override
  public void onEvaluateOrder(long orderId) {
    pageView.cancelOrder(orderId);
  }

  @Override
  public void onCancelOrder(long orderId) {
  }

  @Override
  public void onOpenUrl(String url) {
    pageView.openUrl(url);
  }

  /**
   * Only URLs starting with "http" are requested, through the repository's cancelOrder call.
   * Anything else shows a toast.
   */
  @Override
  public void onPayResult(final int orderType, String url, final String currency) {
    if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
      pageView.showLoading(true);
      requestManager.cancelOrder(url, new RequestCallback() {
        @Override
        public void onSuccess(String data) {
          // A null body leaves the spinner on. A body that parses to no data hides the spinner but
          // updates nothing.
          if (data != null) {
            pageView.showLoading(false);
            OrderPayInfoResponse response = JSON.parseObject(data, OrderPayInfoResponse.class);
            if (response != null && response.data != null) {
              // There are three outcomes. codeType -1001 on orderType 1 with blind-box info goes
              // to payWithBlindParam. orderType 1 with a currency and blind-box info updates along
              // with that info. Everything else gets a plain success update.
              if (response.data.codeType == -1001 && orderType == 1 && response.data.blindBoxCoinPayInfo != null) {
                pageView.payWithBlindParam(6, response.data.blindBoxCoinPayInfo);
              } else if (orderType == 1 && !TextUtils.isEmpty(currency) && response.data.blindBoxCoinPayInfo != null) {
                pageView.updatePayInfoWithBlind(new UpdatePayInfo().success(response.data), response.data.blindBoxCoinPayInfo);
              } else {
                pageView.updatePayInfo(new UpdatePayInfo().success(response.data));
              }
            }
          }
        }

        @Override
        public void onFailure(Call call, IOException data) {
          pageView.showLoading(false);
          pageView.updatePayInfo(new UpdatePayInfo().failed(data));
        }
      });
    } else {
      pageView.showToast("url 链接非法！");
    }
  }

  @Override
  public void onOpenPage(int resultCode, long requestCode, String message) {
  }

  @Override
  public void onDeleteOrder(long orderId) {
  }

  @Override
  public String getPageName() {
    return userId;
  }

  @Override
  public boolean hasMore() {
    return loadFailed;
  }

  /**
   * url must be non-null, because startsWith is called on it directly.
   */
  @Override
  public void onOpenScheme(String url) {
    if (!url.startsWith("http")) {
      pageView.showToast("url 链接非法！");
    } else {
      pageView.showLoading(true);
      requestManager.cancelOrder(url, new RequestCallback() {
        @Override
        public void onSuccess(String data) {
          pageView.showLoading(false);
          if (data != null) {
            // The parsed data is wrapped in a success OrderStatusUpdateInfo and posted on
            // EventBus2. If its obj is a BaseModel, its codeMsg is shown as a toast before
            // posting.
            MallResponse response = JSON.parseObject(data, MallResponse.class);
            if (response != null) {
              OrderStatusUpdateInfo info = new OrderStatusUpdateInfo().success(response.data);
              if (info.obj != null && info.obj instanceof BaseModel) {
                BaseModel obj = (BaseModel) info.obj;
                pageView.showToast(obj.codeMsg);
              }
              EventBus2.getInstance().post(info);
            }
          }
        }

        @Override
        public void onFailure(Call call, IOException data) {
          pageView.showLoading(false);
          // A failure is posted as a failed OrderStatusUpdateInfo rather than shown here.
          EventBus2.getInstance().post(new OrderStatusUpdateInfo().failed(data));
        }
      });
    }
  }

}
