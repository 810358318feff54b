/*
 * Drives a ticket detail view over a list of screen ids, loading one screen per loadNext call.
 * HISTORY screens come from the network client; all other types come from the local store. The
 * constructor fills ticketIds with the given id, or, for OFFLINE with id 0, with every screen the
 * local store reports valid at the current time. loadNext advances index after each load, so
 * getMapUrl for local types looks up the id just loaded. refreshTicket and scheduleRetry form a
 * polling loop that re-fetches a screen until every ticket in it has a QR code.
 */
package com.mall.ui.ticket;

import android.text.TextUtils;

import app.player.HandlerFactory;
import common.R;
import app.player.StatisticsReporter;
import app.player.UiUtils;

import com.mall.base.BasePresenter;
import com.mall.base.SafeCallback;
import com.mall.domain.ticket.TicketApiClient;
import com.mall.domain.ticket.TicketBean;
import com.mall.domain.ticket.TicketLocalStore;
import com.mall.domain.ticket.TicketScreenBean;
import com.mall.domain.ticket.TicketScreenVoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TicketDetailPresenter extends BasePresenter implements IMallTicketDetailPresenter {
    private TicketDetailView detailView;
    private TicketDetailType detailType;
    /**
     * Position of the next id to load. Every loadNext call increments it, whether or not the load
     * succeeded.
     */
    private int index;
    private List<Long> ticketIds = new ArrayList<>();
    /**
     * Set only by HISTORY loads, and cleared at the start of each HISTORY response.
     */
    private TicketScreenBean currentScreen;
    private  TicketApiClient screenRepo;
    private  TicketLocalStore offlineRepo;
    /**
     * Never reset, so the limit of 150 retries applies across the presenter's whole lifetime.
     */
    private int retryCount = 0;

    public TicketDetailPresenter(TicketDetailView view,long screenId, TicketDetailType detailType) {
        super(view);
        screenRepo = new TicketApiClient();
        offlineRepo = new TicketLocalStore();
        this.detailView = view;
        this.detailView.showData(this);
        this.detailType = detailType;
        this.index = 0;
        if (detailType.equals(TicketDetailType.TDT_OFFLINE)){
            // A non-zero id selects just that screen. Id 0 loads all currently valid screens from
            // the store. If there are none, loading is dismissed and the count event still reports
            // 0.
            if (screenId != 0) {
                this.ticketIds.add(screenId);
            }else{
                List<TicketScreenBean> beans = offlineRepo.getValidScreenBeans(System.currentTimeMillis());
                if (beans.size() == 0) {
                    this.detailView.dismissLoading();
                } else {
                    for(TicketScreenBean bean : beans) {
                        this.ticketIds.add(bean.screenBean.screenId);
                    }
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("alertcount", String.valueOf(this.ticketIds.size()));
                StatisticsReporter.reportEvent(R.string.mall_statistics_ticket_offline_count, params);
            }
        } else {
            this.ticketIds.add(screenId);
        }
    }

    @Override
    public void setActive() {
        super.setActive();

    }

    public TicketDetailType getDetailType() {
        return this.detailType;
    }

    @Override
    public void removeTicket(Long ticketId) {
        // The ticket is marked as seen in the local store only. ticketIds, index and hasMore are
        // unchanged.
        offlineRepo.markSeen(ticketId);
    }

    @Override
    public List<Long> getScreenIds() {
        // Returns the presenter's own list, not a copy.
        return this.ticketIds;
    }

    /**
     * Any type other than HISTORY or NORMAL takes the offline path. Example with ids [A, B]: the
     * first call loads A and sets index to 1, the second loads B and sets it to 2. A third call
     * finds no id left and returns false, and index still rises to 3.
     */
    @Override
    public boolean loadNext() {
        boolean bResult;
        if (detailType.equals(TicketDetailType.TDT_HISTORY)) {
            bResult = loadHistory();
        } else  if (detailType.equals(TicketDetailType.TDT_NORMAL)) {
            bResult = loadNormal();
        }else {
            bResult = loadOffline();
        }
        index++;
        return bResult;
    }

    private boolean loadHistory() {
        boolean bResult = false;
        if (this.ticketIds.size() > index) {
            // Returns true as soon as the request is issued. The result reaches the view later,
            // through this callback.
            screenRepo.loadTicketScreenDetail(this.ticketIds.get(index), new SafeCallback<TicketScreenVoBean>(this) {
                @Override
                public void onSuccess2(TicketScreenVoBean screenVoBean) {
                    currentScreen = null;
                    if (screenVoBean != null) {
                        // For codeType 204, loading is dismissed and the history-unbuy toast is
                        // shown. No screen is displayed and currentScreen stays null.
                        if(screenVoBean.codeType == 204) {
                            detailView.dismissLoading();
                            detailView.showToast(UiUtils.getString(R.string.mall_ticket_history_unbuy));
                        } else {
                            if(screenVoBean.ticketScreenBean != null){
                                currentScreen = screenVoBean.ticketScreenBean;
                                detailView.showScreen(screenVoBean.ticketScreenBean, true);
                            } else {
                                detailView.showError();
                                detailView.dismissLoading();
                            }
                        }
                    }else {
                        detailView.showError();
                        detailView.dismissLoading();
                    }
                }

                @Override
                public void onError(Throwable error) {
                    detailView.showError();
                    detailView.dismissLoading();
                    currentScreen = null;
                }
            });
            bResult = true;
        }
        return bResult;
    }

    private boolean loadOffline() {
        boolean bResult = false;
        if (this.ticketIds.size() > index) {
            TicketScreenBean ticketBean = offlineRepo.findScreenBean(this.ticketIds.get(index));
            if (ticketBean != null) {
                detailView.showScreen(ticketBean,true);
                bResult = true;
            }else {
                detailView.showError();
                detailView.dismissLoading();
            }
        }else {
            detailView.hideLoading();
            detailView.dismissLoading();
        }
        return bResult;
    }

    /**
     * Unlike the offline path, a missing bean or running out of ids returns false without calling
     * the view.
     */
    private boolean loadNormal() {
        boolean bResult = false;
        if (this.ticketIds.size() > index) {
            TicketScreenBean screenBean = offlineRepo.findScreenBean(this.ticketIds.get(index));
            if (screenBean != null) {
                detailView.showScreen(screenBean,true);
                bResult = true;
            }
        }
        return bResult;
    }

    @Override
    public boolean hasMore() {
        return this.ticketIds.size() > index;
    }

    @Override
    public String getMapUrl() {
        // HISTORY reads the screen saved from the last network response. Other types query the
        // store again for the id at index-1, the one loadNext just used. Example: after two
        // loadNext calls, index is 2 and ids[1] is looked up. Before the first loadNext, or when
        // nothing is found, the result is an empty string.
        if (detailType.equals(TicketDetailType.TDT_HISTORY)) {
            if (currentScreen != null && currentScreen.screenBean != null) {
                return currentScreen.screenBean.mapUrl;
            }
        } else {
            if (index > 0 && this.ticketIds.size() >= index) {
                TicketScreenBean screenBean = offlineRepo.findScreenBean(this.ticketIds.get(index - 1));
                if (screenBean!=null && screenBean.screenBean != null) {
                    return screenBean.screenBean.mapUrl;
                }
            }
        }

        return  "";
    }

    /**
     * The refreshed screen is shown only when the response, its screen bean and a view are all
     * present and every ticket has a QR code. The screen is shown with isFirst false. Any other
     * success, and every error, schedules another attempt for the same screen.
     */
    public void refreshTicket(final long screenId) {
        if (screenRepo != null) {
            screenRepo.loadTicketScreenDetail(screenId, new SafeCallback<TicketScreenVoBean>(this) {

                @Override
                public void onSuccess2(TicketScreenVoBean screenVoBean) {
                    if (screenVoBean != null && screenVoBean.ticketScreenBean != null && !hasMissingQr(screenVoBean.ticketScreenBean.ticketBeans) && detailView != null) {
                        detailView.showScreen(screenVoBean.ticketScreenBean, false);
                    } else {
                        scheduleRetry(screenId);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    scheduleRetry(screenId);
                }

            });
        }
    }

    /**
     * Returns true at the first ticket whose qrCode is null or empty. An empty list returns false.
     * The list itself must not be null.
     */
    private boolean hasMissingQr(List<TicketBean> ticketBeans) {
        boolean bResult = false;
        for(int i = 0; i < ticketBeans.size(); i++) {
            TicketBean bean = ticketBeans.get(i);
            if (TextUtils.isEmpty(bean.qrCode)) {
                bResult = true;
                break;
            }
        }
        return bResult;
    }

    /**
     * Each call posts one refreshTicket after 4000 ms, until retryCount reaches 150. After that,
     * calls do nothing and polling stops. At most this is 150 × 4 s, about 10 minutes of waiting,
     * not counting request time.
     */
    public  void scheduleRetry(final long screenId) {
        int retry_threshold = 150;
        int retry_timeout = 4 * 1000;
        if (retryCount < retry_threshold) {
            retryCount++;
            HandlerFactory.postDelayed(2, new Runnable() {
                public void run() {
                    refreshTicket(screenId);
                }
            }, retry_timeout);
        }
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

}
