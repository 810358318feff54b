/*
 * Runs ticket search and giveaway requests through the API client and turns the responses into
 * view calls. Each request shows loading first, and each callback path hides it again. A search
 * counts as found only when the result carries a non-empty uid. A giveaway reads a success flag
 * and an optional message from the raw JSON body.
 */
package com.mall.ui.ticket;

import android.text.TextUtils;
import android.util.Log;

import app.player.ErrorReporter2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mall.base.BasePresenter;
import com.mall.base.SafeCallback;
import com.mall.domain.ticket.TicketApiClient;
import com.mall.domain.ticket.TicketVoSearchBean;

public class TicketSearchPresenterImpl extends BasePresenter implements TicketSearchPresenter {
    public TicketSearchView searchView;
    private  TicketApiClient searchRepo;

    public TicketSearchPresenterImpl(TicketSearchView view) {
        super(view);
        searchRepo = new TicketApiClient();
        view.showData(this);
        this.searchView = view;
    }

    @Override
    public void search(String ticketNo) {
        // On every outcome, both the search-specific and the general loading indicators are
        // hidden.
        searchView.showLoading();
        searchRepo.loadSearchInfo(ticketNo, new SafeCallback<TicketVoSearchBean>(this) {

            @Override
            public void onSuccess2(TicketVoSearchBean searchBean) {
                searchView.hideSearchLoading();
                searchView.hideLoading();
                if (searchBean == null) {
                    searchView.showError();
                } else  if (searchBean.ticketSearchBean != null && !TextUtils.isEmpty(searchBean.ticketSearchBean.uid)) {
                    searchView.showResult(searchBean.ticketSearchBean);
                } else {
                    // codeType 205 shows the empty state. Any other code shows the error state.
                    if (searchBean.codeType == 205) {
                        searchView.showEmpty();
                    }else {
                        searchView.showError();
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                searchView.hideSearchLoading();
                searchView.hideLoading();
                searchView.showError();
            }

        });
    }

    @Override
    public void giveAway(String screenId, String uid, String giverAwayMsg) {
        searchView.showLoading();
        searchRepo.transferTicket(screenId, uid, giverAwayMsg, new SafeCallback<String>(this) {
            @Override
            public void onSuccess2(String bodyStr) {
                boolean  resCode = false;
                String codeMsg = null;
                searchView.hideLoading();
                // The body must be JSON with "vo"; "codeMsg" may be absent. A missing "vo" throws,
                // which is reported and shows "Fail". A missing "codeMsg" leaves codeMsg null, so
                // no message toast is shown.
                try {
                    JSONObject obj = JSON.parseObject(bodyStr);
                    // Boolean.valueOf is true only for the text "true", ignoring case. For
                    // example, a value of 1 parses as false.
                    resCode = Boolean.valueOf(obj.get("vo").toString());
                    codeMsg = obj.getString("codeMsg");
                } catch (Exception e) {
                    ErrorReporter2.report(e);
                    Log.d("DonationPresenter", "toGiveAway parse json error");
                    searchView.showToast("Fail");
                }
                // Success and the message toast are independent. A body with vo true and a codeMsg
                // triggers both the success callback and the toast.
                if (resCode) {
                    searchView.onGiveAwaySuccess();
                }
                if (!TextUtils.isEmpty(codeMsg)) {
                    searchView.showToast(codeMsg);
                }
            }
            @Override
            public void onError(Throwable error) {
                searchView.hideLoading();
                searchView.showToast("Fail");
            }

        });
    }

}
