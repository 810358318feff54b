/*
 * Starts an asynchronous daily-news request with the current account's access key and delivers the
 * result, parsed by DailyNewsParser, to the callback.
 */
package com.bilibili.pegasus.api;

import com.bilibili.base.AppHolder;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.pegasus.api.model.DailyNews;

import java.util.List;

public class DailyNewsRequests {
  public static void loadDailyNews(long id, int page, ApiCallback<List<DailyNews>> callback) {
    String accessKey = BiliAccount.getInstance(AppHolder.getApplication()).getAccessKey();
    DailyNewsService service = ServiceFactory.create(DailyNewsService.class);
    // id is sent as daily_id, page as pn, and the constant 2 as ps.
    service.getDailyNews(accessKey, id, page, 2).setParser(new DailyNewsParser()).enqueue(callback);
  }
}
