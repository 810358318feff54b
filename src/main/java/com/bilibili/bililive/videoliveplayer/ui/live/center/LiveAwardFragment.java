/*
 * Shows the signed-in user's prize list, one page at a time, and lets the user claim or view each
 * prize. Loading only runs while logged in. Signing in reloads the list, and signing out shows the
 * error state. The page counter, the loading flag and the hasMore flag are shared by the scroll
 * listener and the load callbacks: scrolling near the end bumps the page and loads again. A prize
 * tap is routed by its gift type to an edit screen, a claim dialog or an info dialog. Claims are
 * sent from CustomFieldDialog through awardClickListener, and AwardSubmitCallback updates the row.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.center;


import com.bilibili.norraria.videoliveplayer.ui.live.center.LiveAwardEditFragment;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.AccountLoginHelper;
import app.player.HeaderAdapter2;
import app.player.JsonUtils3;
import app.player.LiveLog;
import app.player.LiveRoomRoutes;
import app.player.ResourceIds6;
import app.player.ToastHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliApiException;
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAward;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAwardList;
import com.bilibili.norraria.videoliveplayer.net.beans.livecenter.RedAlarm;
import com.bilibili.norraria.videoliveplayer.ui.live.AwardListAdapter;
import com.bilibili.norraria.videoliveplayer.ui.live.CustomFieldDialog;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.ui.LegacyRecyclerFragment;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;
import com.bilibili.okretro.ApiCallback;

import java.io.IOException;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class LiveAwardFragment extends LegacyRecyclerFragment implements AwardListAdapter.OnAwardEditListener,AccountListener
{
  private LiveApiClient liveApi;
  private AwardListAdapter adapter;
  private View footerView;
  /**
   * One-based page number sent to getAwardList. It is reset to 1 on refresh and after the edit
   * screen returns, and stepped back after a failed load.
   */
  private int page = 1;
  /**
   * Set by the scroll listener once a next page is requested and cleared by either load callback,
   * so fast scrolling cannot bump the page twice for one request.
   */
  private boolean loading = false;
  /**
   * True only when the last page returned 50 or more items. The scroll listener asks for another
   * page only while this holds.
   */
  private boolean hasMore = false;
  /**
   * Guards reloads triggered by sign-in, since the adapter and footer exist only after
   * onViewCreated.
   */
  private boolean hasViewCreated;
  /**
   * Most recent claim dialog. AwardSubmitCallback dismisses it when the request finishes.
   */
  private CustomFieldDialog awardDialog;// 中奖时需要输入个人信息

  public static Intent newIntent(Context context)
  {
    LiveLog.logDebug("LiveAwardFragment", () -> "createStubActivityIntent()");
    return StubSingleFragmentWithToolbarActivity.createIntent(context, LiveAwardFragment.class, null);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    liveApi = LiveApiClient.getInstance();
    getActivity().setTitle(ResourceIds6.string.live_awards);

    // Request code 1000 ties this to onActivityResult, which closes the screen if login is
    // cancelled.
    if (!BiliAccount.getInstance(getContext()).isLoggedIn()) {
      AccountLoginHelper.startLoginFromFragment(this, 1000);
    }
    // Paired with the unsubscribe in onDestroy.
    BiliAccount.getInstance(getActivity()).subscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
    LiveLog.logDebug("LiveAwardFragment",() -> "onCreate(), bundle:" + (savedInstanceState == null));
  }

  @Override
  public void onViewCreated(RecyclerView recyclerView, @Nullable Bundle saveInstanceState)
  {
    // The footer must be inflated before hideFooter below runs, and before any load callback shows
    // it.
    footerView = LayoutInflater.from(getContext()).inflate(ResourceIds6.layout.bili_app_list_item_live_awards_footer, (ViewGroup) getView(), false);
    setupLayoutManager(recyclerView);
    addItemSpacing(recyclerView);
    adapter = new AwardListAdapter(getContext());
    adapter.setListener(this);
    HeaderAdapter2 wrapper = new HeaderAdapter2(adapter);
    recyclerView.setAdapter(wrapper);
    wrapper.addFooterView(footerView);
    hasViewCreated = true;
    hideFooter();

    // The adapter is attached before the first load, because the success callback writes into it.
    loadData2();
    eraseRedAlarm();
    LiveLog.logDebug("LiveAwardFragment",() -> "onViewCreate(), bundle is null:" + (saveInstanceState == null));
  }

  @Override
  public void onChange(Topic topic)
  {
    if (topic == Topic.SIGN_IN)
    {
      if (hasViewCreated)
      {
        loadData2();
      }
    }
    else if (topic == Topic.SIGN_OUT)
    {
      // The list is not cleared on sign-out, only covered by the error state.
      showError();
    }
    LiveLog.logInfo("LiveAwardFragment",() -> "onChange(), topic:" + topic);
  }

  private void loadData2()
  {
    boolean isLogin = BiliAccount.getInstance(getContext()).isLoggedIn();
    LiveLog.logInfo("LiveAwardFragment",() -> "loadData() started, isLogin:" + isLogin);
    // When logged out nothing is requested, so the loading flag and the page stay as they were.
    if (isLogin)
    {
      showRefresh();
      liveApi.getAwardList(page, new ApiCallback<NorraRiaAwardList>()
      {
        @Override
        public void onSuccess(@Nullable NorraRiaAwardList data)
        {
          hideRefreshDelayed();
          hideError();
          loading = false;
          if (data != null)
          {
            if (data.mList != null && data.mList.size() > 0)
            {
              // A short page marks the end of the list. For example, 12 items set hasMore false
              // and show the footer, while 50 items keep paging.
              if (data.mList.size() < 50)
              {
                hasMore = false;
                showFooter();
              }
              else
              {
                hasMore = true;
              }
              // Page 1 replaces the rows, so a refresh drops old data; later pages append.
              if (page == 1)
              {
                adapter.setAwards(data.mList);
              }
              else
              {
                adapter.addAwards(data.mList);
              }
            }
            else
            {
              // 数据为空时
              if (page == 1)
              {
                hideFooter();
                showEmptyWithImage(ResourceIds6.drawable.ic_empty_cute_girl_box);
              }
              else
              {
                showFooter();
              }
            }
          }
          LiveLog.logInfo("LiveAwardFragment",() -> "loadData complete, response is null:" + (data == null));
        }

        @Override
        public void onError(Throwable throwable)
        {
          hideRefreshDelayed();
          showError();
          loading = false;
          // Rolling the page back means the next scroll retries the same page. For example, a
          // failed page 3 goes back to 2, and the next scroll requests 3 again.
          if (page > 1)
          {
            page--;
          }
          LiveLog.logDebug("LiveAwardFragment",throwable,() -> "loadData() onError");
        }

        @Override
        public boolean isCancel()
        {
          return activityDie();
        }
      });
    }
  }

  private void eraseRedAlarm()
  {
    LiveLog.logDebug("LiveAwardFragment",() -> "eraseRedAlarmOnServer started");
    // Tells the server the prize red dot has been seen. The result is only logged.
    LiveApiClient.getInstance().getOrUpdateRedAlarm("live_lottery_award",
            new ApiCallback<List<RedAlarm>>()
            {
              @Override
              public void onSuccess(@Nullable List<RedAlarm> data)
              {
                LiveLog.logDebug("LiveAwardFragment",() -> "eraseRedAlarmOnServer onDataSuccess, data:" + data);
              }

              @Override
              public void onError(Throwable throwable)
              {
                LiveLog.logError("LiveAwardFragment",throwable,() -> "eraseRedAlarmOnServer -> onError");
              }
            });
  }

  private void hideFooter()
  {
    this.footerView.setVisibility(View.GONE);
  }

  private void showFooter()
  {
    this.footerView.setVisibility(View.VISIBLE);
  }

  /**
   * 下拉加载首页数据
   */
  @Override
  public void onRefresh()
  {
    super.onRefresh();
    // Resets paging so the success path replaces the list rather than appending.
    page = 1;
    loadData2();
    LiveLog.logInfo("LiveAwardFragment",() -> "onRefresh()");
  }

  private void setupLayoutManager(RecyclerView recyclerView)
  {
    final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setRecycleChildrenOnDetach(true);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
    {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy)
      {
        super.onScrolled(recyclerView, dx, dy);
        // Fires only while scrolling down with the last visible position within four of the item
        // count. For example, with 50 items, reaching position 46 triggers the next page.
        if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 4 && dy > 0)
        {
          if (hasMore)
          {
            if (loading)
            {
              BLog.d("LiveAwardsFragment", "loading more");
            }
            else
            {
              // The page is bumped before loading because loadData2 reads the field.
              page++;
              BLog.d("LiveAwardsFragment", "current load page is :" + page);
              loadData2();
              loading = true;
            }
          }
        }
      }
    });
  }

  private void addItemSpacing(RecyclerView recyclerView)
  {
    final int spacing = (int) getResources().getDimension(ResourceIds6.dimen.item_spacing);
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
    {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
      {
        // Every item, including the footer, gets the same bottom gap.
        outRect.bottom = spacing;
      }
    });
  }

  /**
   * Only gift types 2, 3 and 6 react to a tap; any other type does nothing.
   */
  @Override
  public void onAwardEdit(int position, NorraRiaAward item)
  {
    // each gift type is handled differently
    switch (item.mGiftType)
    {
      case 2:
        // Request code 273 makes onActivityResult reload the list and report RESULT_OK to the
        // host.
        startActivityForResult(LiveAwardEditFragment.newIntent(getActivity(), item.mId, item.mCustomFields), 273);
        LiveLog.logDebug("LiveAwardFragment", () -> "onItemClick->type_rael_staff");
        break;
      case 3:
        NorraRiaAward.CustomFiled seaPatrolFiled = parseCustomField(item);
        if (seaPatrolFiled != null)
        {
          // Status 1 shows the stored receive comment and time with a shortcut to the target. Any
          // other status opens the input dialog for claiming.
          if (item.mStatus == 1)
          {
            String message = getString(ResourceIds6.string.live_award_review_msg, item.mReceiveComment, item.mReceiveTime);
            showSeaPatrolAlertDialog2(seaPatrolFiled, item.mTypeName, message);
          }
          else
          {
            // The position travels through the dialog into AwardSubmitCallback so the right row is
            // updated.
            awardDialog = new CustomFieldDialog(getContext(), item, seaPatrolFiled, position);
            awardDialog.setSubmitListener(awardClickListener);
            awardDialog.show();
          }
        }
        LiveLog.logDebug("LiveAwardFragment", () -> "onItemClick->type_sea_patrol,seaPatrolFiled:" + seaPatrolFiled);
        break;
      case 6:
        NorraRiaAward.CustomFiled activeCodeFiled = parseCustomField(item);
        // show the active code
        if (activeCodeFiled != null)
        {
          new AlertDialog.Builder(getContext()).setTitle(activeCodeFiled.mName)
                  .setMessage(activeCodeFiled.mValue)
                  .setPositiveButton(ResourceIds6.string.live_dialog_positive, null).show();
        }
        LiveLog.logDebug("LiveAwardFragment", () -> "onItemClick->type_active_code, activeCodeFiled:" + activeCodeFiled);
        break;
    }
  }

  @Nullable
  private NorraRiaAward.CustomFiled parseCustomField(NorraRiaAward item)
  {
    NorraRiaAward.CustomFiled awardFiled = null;
    JSONObject customFields = JSON.parseObject(item.mCustomFields);
    if (customFields != null)
    {
      if (customFields.containsKey("uid"))
      {
        awardFiled = JsonUtils3.parseBean(customFields.getString("uid"), NorraRiaAward.CustomFiled.class);
      }
      else if (customFields.containsKey("room_id"))
      {
        awardFiled = JsonUtils3.parseBean(customFields.getString("room_id"), NorraRiaAward.CustomFiled.class);
      }
      else if (customFields.containsKey("code"))
      {
        awardFiled = JsonUtils3.parseBean(customFields.getString("code"), NorraRiaAward.CustomFiled.class);
      }
    }
    return awardFiled;
  }

  // the negative button depends on the field id
  private void showSeaPatrolAlertDialog2(final NorraRiaAward.CustomFiled filed, String title, String message)
  {
    new AlertDialog.Builder(getContext()).setTitle(title)
            .setMessage(message)
            .setPositiveButton(ResourceIds6.string.live_dialog_positive, null)
            .setNegativeButton(filed.mId.equals("room_id") ? ResourceIds6.string.live_enter_live_room : ResourceIds6.string.live_award_review_user,
                    new DialogInterface.OnClickListener()
                    {
                      @Override public void onClick(DialogInterface dialog, int which)
                      {
                        openTarget(filed);
                      }
                    }).show();
    LiveLog.logDebug("LiveAwardFragment",() -> "showSeaPatrolAlertDialog()");
  }

  /**
   * 打开直播间或个人空间
   *
   * @param filed 获奖者信息
   */
  private void openTarget(NorraRiaAward.CustomFiled filed)
  {
    // mValue must be numeric, or Long.parseLong throws. Ids other than room_id and uid open
    // nothing.
    long id = Long.parseLong(filed.mValue);
    if (filed.mId.equals("room_id"))
    {
      startActivity(LiveRoomRoutes.createLiveRoomIntent(getContext(), (int) id, 31000));
    }
    else if (filed.mId.equals("uid"))
    {
      LiveRoomRoutes.openAuthorSpace(getContext(), id, "");
    }
  }

  /**
   * Result handler for a single claim request, bound to the row position the dialog came from.
   */
  class AwardSubmitCallback extends ApiCallback<NorraRiaAward>
  {
    int position;

    public AwardSubmitCallback(int position)
    {
      this.position = position;
    }

    @Override
    public void onSuccess(@Nullable NorraRiaAward responseBody)
    {
      awardDialog.dismiss();
      if (responseBody != null)
      {
        // The returned award replaces the row, so its new status shows the review dialog on the
        // next tap.
        adapter.updateAward(position, responseBody);
        NorraRiaAward.CustomFiled filed = parseCustomField(responseBody);
        if (filed != null)
        {
          String title = getString(filed.mId.equals("room_id") ? ResourceIds6.string.live_award_get_on_succeed :ResourceIds6.string.live_award_call_succeed);
          showSeaPatrolAlertDialog2(filed,title , responseBody.mReceiveComment);
        }
      }
      LiveLog.logInfo("LiveAwardFragment",() -> "SubmitCallback complete, data is null?:" + (responseBody == null));
    }

    @Override
    public void onError(Throwable throwable)
    {
      if (awardDialog != null)
      {
        awardDialog.dismiss();
      }
      // BiliApiException shows the server's message, IOException shows the network error text, and
      // anything else shows a generic submit error.
      if (throwable instanceof BiliApiException)
      {
        ToastHelper.showShort(getContext(), throwable.getMessage());
      }
      else if (throwable instanceof IOException)
      {
        ToastHelper.showShort(getContext(), getString(ResourceIds6.string.live_network_error));
      }
      else
      {
        ToastHelper.showShort(getContext(), getString(ResourceIds6.string.live_center_fans_medal_submit_error_hint));
      }
      LiveLog.logError("LiveAwardFragment",throwable,() -> "SubmitCallback onError");
    }

    @Override
    public boolean isCancel()
    {
      return activityDie();
    }
  }

  private CustomFieldDialog.OnCustomFieldSubmitListener awardClickListener = new CustomFieldDialog.OnCustomFieldSubmitListener()
  {
    @Override
    public void onSubmit(NorraRiaAward award, NorraRiaAward.CustomFiled field, int position, long input)
    {
      if (field.mId.equals("room_id"))
      {
        liveApi.getSeaAwardsByRoomId(award.mId, input, new AwardSubmitCallback(position));
      }
      else if (field.mId.equals("uid"))
      {
        liveApi.getSeaAwardsByUid(award.mId, input, new AwardSubmitCallback(position));
      }
    }
  };

  @Override
  public void onDestroy()
  {
    // The adapter reference is dropped here, so load callbacks rely on isCancel to stop once the
    // activity is gone.
    adapter = null;
    if (awardDialog != null)
    {
      awardClickListener = null;
      awardDialog.dismiss();
    }
    BiliAccount.getInstance(getActivity()).unsubscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
    LiveLog.logDebug("LiveAwardFragment",() -> "onDestroy()");
    super.onDestroy();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 273)
    {
      // Returning from the edit screen reloads from page 1, whatever its result code.
      page = 1;
      loadData2();
      Intent retData = new Intent();
      getActivity().setResult(Activity.RESULT_OK, retData);
    }
    else if (requestCode == 1000 && resultCode == Activity.RESULT_CANCELED)
    {
      getActivity().finish();
    }
    LiveLog.logDebug("LiveAwardFragment",() -> "onActivityResult(), requestCode:" + requestCode + ",resultCode:" + resultCode);
  }
}
