/*
 * Shows a paged comment list fetched 20 items per request, with pull-to-refresh, endless
 * scrolling, keyword, sort and uid filters, and per-item like, reply, detail and more-menu
 * actions. loadPage sets the page number and the append flag, then requestComments sends the fetch
 * with listCallback, which fills the shared comments list and switches between the header loading
 * row, the centre status image and the list. CommentAdapter holds that same list and a selection
 * list; the static editMode flag shows checkboxes in every holder, and the bottom bar reports or
 * deletes the selected comments. initCallback must run before any load, because every request
 * hands listCallback to the network call.
 */
package app.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.api.BiliApiException;
import com.bilibili.app.comm.comment2.input.view.CommentInputDialog;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.lib.ui.CircleImageView;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.upper.activity.CommentDetailActivity;
import com.bilibili.upper.activity.CommentReportActivity;
import com.bilibili.upper.api.UpperCenterRequests;
import com.bilibili.upper.api.bean.UpperComment;
import com.bilibili.upper.api.bean.UpperCommentAddResult;
import com.bilibili.upper.api.bean.UpperCommentListBean;
import com.bilibili.upper.widget.commentdropdownmenu.CommentDropDownMenuController;
import com.bilibili.upper.widget.commentdropdownmenu.DropDownMenuContentV2;
import com.bilibili.upper.widget.commentdropdownmenu.DropDownMenuHead;
import com.bilibili.upper.widget.commentdropdownmenu.DropDownMenuItem;
import com.bilibili.upper.widget.text.UpperImageSpannableTextView;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.FlowLayout;

/**
 * Subclasses hook in through onPrepare, onFirstLoad and the overridable requestComments. menuData
 * is never assigned here, so applyFilter does nothing and getMenuItems returns null until a
 * subclass sets it.
 */
public class CommentListFragment extends BaseFragment {

  private RecyclerView recyclerView;
  private ImageView loadingImage;
  private SwipeRefreshLayout refreshLayout;
  private View loadingView;

  protected DropDownMenuHead dropDownHead;
  protected DropDownMenuContentV2 dropDownContent;
  private LinearLayout bottomBar;
  private TextView reportText;
  private TextView deleteText;

  /**
   * The same list instance is passed to CommentAdapter in onActivityCreated. Changes made here,
   * such as clear or addAll in listCallback, reach the screen only after a notify call on the
   * adapter.
   */
  private List<UpperComment> comments;
  private CommentAdapter adapter;
  protected OkRetroGeneralCallback<UpperCommentListBean> listCallback;

  private GridLayoutManager gridLayoutManager;

  /**
   * searchKeyword, sortKey, uid, searchType and page all go straight into requestComments; page
   * counts from 1.
   */
  protected String searchKeyword = "";
  protected String sortKey = "";
  public int searchType = 0;
  public long uid = 0;
  protected int type = 0;
  /**
   * A 1-based page number. It is reset to 1 by loadPage(true), raised by loadPage(false), and
   * lowered again when a later page fails, so a retry asks for the same page.
   */
  protected int page;

  /**
   * Static, so every instance of this fragment and the static CommentViewHolder read one shared
   * value through isEditMode(). onCreateView resets it to false each time a view is built.
   */
  private static boolean editMode = false;
  /**
   * True from loadPage until listCallback reports success or error. The endless-scroll listener
   * checks it so a second page request is not started while one is in flight.
   */
  private boolean loading;

  /**
   * Holds the argument of the last loadPage call. When true, onSuccess replaces the whole list
   * through adapter.setComments; when false, it adds the new page to the end. onReportEvent reuses
   * it to repeat the last kind of load.
   */
  private boolean append = false;

  private CommentSender replyHelper;

  /**
   * Adapter position of the comment opened with openDetail, or -1 when none is pending.
   * onActivityResult uses it for request code 2 to swap in the edited comment, then resets it to
   * -1.
   */
  private int pendingPosition = -1;

  private EditModeListener editModeListener;

  protected CommentDropDownMenuController menuData;

  /**
   * Bottom-bar animation states. showBottomBar runs only when the state is not one of the IN
   * values, and hideBottomBar runs only when it is not one of the OUT values, so repeated calls do
   * not restart the same animation.
   */
  private static final int STATE_NULL = 0;
  private static final int HAS_STATE_IN = 1;
  private static final int HAS_STATE_IN_ANIM = 2;
  private static final int HAS_STATE_OUT = 3;
  private static final int HAS_STATE_OUT_ANIM = 4;

  private int animState = STATE_NULL;

  /**
   * Set to true by the report and delete buttons, and cleared by enterEditMode.
   */
  public boolean actionPending = false;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The Otto subscription that delivers onReportEvent. It lasts from onCreate until onDestroy
    // unregisters it.
    UpperEventBus.getInstance().register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    UpperEventBus.getInstance().unregister(this);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Analytics event sent each time the view is built.
    InfoEyesManager.reportDeprecatedStatic("mp_comment_list_show_view");
    // Clears any edit mode left on the shared static flag, so a new view starts without checkboxes
    // or the bottom bar.
    editMode = false;
    View rootView = inflater.inflate(R.layout.bili_app_fragment_upper_comment_list, container, false);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
    loadingImage = (ImageView) rootView.findViewById(R.id.loading);
    loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.bili_app_layout_loading_view, (ViewGroup) getView(), false);

    dropDownHead = (DropDownMenuHead) rootView.findViewById(R.id.drop_down_menu_head);

    dropDownContent = (DropDownMenuContentV2) rootView.findViewById(R.id.drop_down_menu_content);

    bottomBar = (LinearLayout) rootView.findViewById(R.id.bottom_bar);
    reportText = (TextView) rootView.findViewById(R.id.tv_report);
    deleteText = (TextView) rootView.findViewById(R.id.tv_delete);
    initBottomBar();

    refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srf);

    refreshLayout.setColorSchemeColors(ThemeUtils.getThemeColor(getContext(), R.color.theme_color_secondary));
    // Pull-to-refresh reloads from page 1. loadPage(true) hides the list and shows the centre
    // animation, and stopRefresh in either callback ends the spinner.
    refreshLayout.setOnRefreshListener(() -> {
      page = 1;
      loadPage(true);
    });

    // Applies the now-false flag: pull-to-refresh is enabled. The adapter does not exist yet at
    // this point, so only the refresh layout changes.
    setEditMode(editMode);

    return rootView;
  }

  public CommentDropDownMenuController getMenuData() {
    return menuData;
  }

  private void initBottomBar() {
    bottomBar.setOnClickListener(null);//為了攔截點擊事件

    // Bulk report from edit mode. With at least one selected comment it opens the report screen
    // for all of them; with none it only shows a "please select" toast.
    reportText.setOnClickListener(v -> {
      actionPending = true;
      InfoEyesManager.reportDeprecatedStatic("mp_comment_edit_report");
      List<UpperComment> comments = adapter.selectedComments;
      if (comments != null && comments.size() > 0) {
        startReport();//彈出舉報頁面
        // The extra management analytics is sent only when this instance is a VideoListFragment.
        // Code 1 is the report action and 2 is the delete action below.
        if (CommentListFragment.this instanceof VideoListFragment) {
          UploadReporter.reportVideoCommentManagementTipDelete(1, comments.size());
        }
      } else {
        ToastHelper.showShort(getApplicationContext(), getString(R.string.upper_plz_select_comment));
      }
    });
    deleteText.setOnClickListener(v -> {
      actionPending = true;
      InfoEyesManager.reportDeprecatedStatic("mp_comment_edit_delete");
      //刪除
      List<UpperComment> comments = adapter.selectedComments;
      if (comments != null && comments.size() > 0) {
        // Asks for confirmation first. The positive button reads adapter.selectedComments when it
        // is tapped, not the list captured when the dialog opened.
        new AlertDialog.Builder(getContext())
          .setMessage(R.string.upper_dialog_upper_delete_comment)
          .setNegativeButton(R.string.upper_cancel, null)
          .setPositiveButton(R.string.upper_delete, (dialog, which) -> {
            dialog.cancel();
            deleteComments(adapter.selectedComments);//刪除
          })
          .create()
          .show();

        if (CommentListFragment.this instanceof VideoListFragment) {
          UploadReporter.reportVideoCommentManagementTipDelete(2, comments.size());
        }
      } else {
        ToastHelper.showShort(getApplicationContext(), getString(R.string.upper_plz_select_comment));
      }
    });
  }

  //舉報
  private void startReport() {
    List<UpperComment> comments = adapter.selectedComments;
    // Request code 1 lets onActivityResult uncheck the reported comments once the report screen
    // returns RESULT_OK.
    Intent intent = CommentReportActivity.createIntent(getActivity(), getOids(comments), getIds(comments), type);
    startActivityForResult(intent, 1);
  }

  //舉報
  private void reportComments(List<UpperComment> comments) {
    // The single-comment path from a row's more menu. It is started without a result, so no
    // selection is changed afterwards.
    Intent intent = CommentReportActivity.createIntent(getActivity(), getOids(comments), getIds(comments), type);
    startActivity(intent);
  }

  @com.squareup.otto.Subscribe
  public void onReportEvent(CommentReportActivity.ReportEvent event) {
    // Posted on the bus after a report is made. It leaves edit mode, which clears the selection,
    // and repeats the last load with the stored append flag.
    if (event != null) {
      exitEditMode();
      loadPage(append);
    }
  }

  public void setEditMode(boolean v) {

    // When the activity is missing or finishing, the call returns early and the static flag keeps
    // its old value.
    if (getActivity() == null || getActivity().isFinishing()) {
      return;
    }

    editMode = v;
    if (editMode) {
      // Pull-to-refresh is turned off during edit mode so a reload cannot replace the list while
      // comments are being selected.
      refreshLayout.setEnabled(false);
    } else {
      refreshLayout.setEnabled(true);
    }

    if (adapter != null) {

      // setEditing clears the selection when leaving edit mode and rebinds every row so checkboxes
      // appear or hide.
      adapter.setEditing(editMode);
    }
  }


  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Subclass hook. It runs before the list, adapter and callback exist, so it must not start a
    // load.
    onPrepare();

    hideLoading();
    hideSearchLoading();

    comments = new ArrayList<>();
    // setRecycleChildrenOnDetach lets the row views go back to the recycled pool when the
    // RecyclerView is detached.
    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
    layoutManager.setRecycleChildrenOnDetach(true);

    recyclerView.setLayoutManager(layoutManager);
    adapter = new CommentAdapter(comments, getActivity(), CommentListFragment.this);
    // loadingView is added as a header through HeaderAdapter2 and serves as the footer-style
    // loading, empty and error row.
    HeaderAdapter2 headerAdapter = new HeaderAdapter2(adapter);

    headerAdapter.addHeaderView(loadingView);
    recyclerView.setAdapter(headerAdapter);

    int color = R.color.daynight_color_divider_line_for_white;
    // A 0.5dp divider with 12dp padding, converted to pixels for the current screen density.
    int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, getResources().getDisplayMetrics());
    int dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
    tv.danmaku.bili.widget.recycler.DividerItemDecoration dividerDecoration = new tv.danmaku.bili.widget.recycler.DividerItemDecoration(color, height, dividerPadding, 0);
    recyclerView.addItemDecoration(dividerDecoration);
    // Endless scrolling asks for the next page only when no request is running and edit mode is
    // off.
    recyclerView.addOnScrollListener(new EndlessScrollListener() {

      @Override
      public void onLoadMore() {
        if (!loading && !isEditMode()) {
          CommentListFragment.this.loadMore();
        }
      }
    });
    // Posted so the header's layout params exist before they are changed; the header is then
    // stretched to the full screen width in pixels.
    recyclerView.post(() -> {
      //修改loading的LayoutParams，使其宽度等于屏幕的宽度
      ViewGroup.LayoutParams params = loadingView.getLayoutParams();
      if (params != null && loadingView.getContext() != null) {
        params.width = loadingView.getContext().getResources().getDisplayMetrics().widthPixels;
        loadingView.setLayoutParams(params);
      }
    });

    // Must run before onFirstLoad, because any load started there passes listCallback to the
    // request.
    initCallback();

    onFirstLoad();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Reports returned with request code 1 are unselected. A copy is iterated because the loop
    // removes items from adapter.selectedComments itself.
    if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
      //取消已舉報評論的選中狀態
      List<UpperComment> list = new ArrayList<>(adapter.selectedComments);
      for (int i = 0; i < list.size(); i++) {
        UpperComment comment = list.get(i);
        // indexOf depends on UpperComment equality to find the row to redraw.
        int position = adapter.comments.indexOf(comment);
        adapter.selectedComments.remove(comment);
        adapter.notifyItemChanged(position);
      }
    } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
      // Request code 2 comes back from the detail screen. The bounds check skips the update if the
      // list shrank since openDetail.
      if (pendingPosition != -1 && comments != null && pendingPosition < comments.size()) {
        UpperComment comment = data.getParcelableExtra("comment_entry");
        if (comment != null) {
          // Replaces the item in place with the "comment_entry" extra, so the row keeps its
          // position and only that row is rebound.
          comments.remove(pendingPosition);
          comments.add(pendingPosition, comment);
          adapter.notifyItemChanged(pendingPosition);
          pendingPosition = -1;
        }
      }
    }
  }

  protected void onPrepare() {

  }

  protected void onFirstLoad() {
  }

  public void setSearchKeyword(String keyword, int type) {
    this.searchKeyword = keyword;
    this.searchType = type;

    // A new keyword starts again from page 1 with a full reload; setSortKey and setUid below
    // follow the same pattern.
    page = 1;
    loadPage(true);
  }

  public void setSortKey(String sortKey) {
    this.sortKey = sortKey;

    page = 1;
    loadPage(true);
  }

  public void setUid(long uid) {
    this.uid = uid;

    page = 1;
    loadPage(true);
  }

  private void hideLoading() {
    if (loadingView != null) {
      loadingView.setVisibility(View.GONE);
    }
  }

  private void showLoading() {
    if (loadingView != null) {
      // The click listener is removed so that tapping the row while loading cannot start a second
      // request.
      loadingView.setOnClickListener(null);
      loadingView.setVisibility(View.VISIBLE);
      loadingView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
      ((TextView) loadingView.findViewById(R.id.text1)).setText(R.string.upper_loading);
    }
  }

  /**
   * Shown for an empty result on a page after the first, as the header text with the spinner
   * hidden.
   */
  private void showEmpty() {
    if (loadingView != null) {
      loadingView.setOnClickListener(null);
      loadingView.setVisibility(View.VISIBLE);
      loadingView.findViewById(R.id.loading).setVisibility(View.GONE);
      ((TextView) loadingView.findViewById(R.id.text1)).setText(R.string.upper_no_data_tips);
    }
  }

  private void showLoadError() {
    if (loadingView != null) {
      // Tapping the error row retries through loadMore. Since onError already lowered page, the
      // retry asks for the failed page again.
      loadingView.setOnClickListener(v -> {
        loadMore();
      });
      loadingView.setVisibility(View.VISIBLE);
      loadingView.findViewById(R.id.loading).setVisibility(View.GONE);
      ((TextView) loadingView.findViewById(R.id.text1)).setText(R.string.upper_load_failed_with_click);
    }
  }

  private void showSearchLoading() {
    if (loadingImage != null) {
      // The cast assumes upper_anim_search_loading inflates to an AnimationDrawable; start()
      // begins the frame animation.
      loadingImage.setImageResource(R.drawable.upper_anim_search_loading);
      loadingImage.setVisibility(View.VISIBLE);
      ((AnimationDrawable) loadingImage.getDrawable()).start();
    }
  }

  private void hideSearchLoading() {
    if (loadingImage != null) {
      Drawable drawable = loadingImage.getDrawable();
      if (drawable instanceof AnimationDrawable) {
        ((AnimationDrawable) drawable).stop();
      }
      loadingImage.setVisibility(View.GONE);
    }
  }

  /**
   * Used when the first page fails. The animation is stopped before the resource is swapped so no
   * AnimationDrawable keeps running.
   */
  private void showLoadFailedImage() {
    if (loadingImage != null) {
      stopSearchAnimation();
      loadingImage.setVisibility(View.VISIBLE);
      loadingImage.setImageResource(R.drawable.img_holder_load_failed);
    }
  }

  /**
   * Used when the first page comes back empty.
   */
  private void showSearchFailedImage() {
    if (loadingImage != null) {
      stopSearchAnimation();
      loadingImage.setVisibility(View.VISIBLE);
      loadingImage.setImageResource(R.drawable.img_holder_search_failed);
    }
  }

  private void stopSearchAnimation() {
    if (loadingImage != null) {
      Drawable drawable = loadingImage.getDrawable();
      if (drawable instanceof AnimationDrawable) {
        ((AnimationDrawable) drawable).stop();
      }
    }
  }

  private void stopRefresh() {
    // Turns the swipe spinner off only if it is showing, so the callbacks can call this after any
    // kind of load.
    if (refreshLayout != null && refreshLayout.isRefreshing()) {
      refreshLayout.setRefreshing(false);
    }
  }

  private void initCallback() {
    listCallback = new OkRetroGeneralCallback<UpperCommentListBean>() {
      @Override
      public void onSuccess(UpperCommentListBean data) {
        stopRefresh();

        hideLoading();
        hideSearchLoading();
        loading = false;
        // A non-null bean with code 0 counts as success. Anything else goes through onError(null),
        // so both cases share the same failure UI.
        if (data != null && data.code == 0) {

          if (data.mCommentList == null || data.mCommentList.size() <= 0) {
            // Empty results: after page 1 the header row shows "no data"; on page 1 the centre
            // search-failed image is shown and the list stays hidden.
            if (page > 1) {
              showEmpty();
            } else {
              showSearchFailedImage();
            }

          } else {
            // A first-page result clears the shared list before new items are added, so a refresh
            // never keeps stale rows.
            if (page == 1) {
              comments.clear();
            }

            // When the stored flag is true, setComments clears and refills the list and notifies.
            // Otherwise the page is added in place and showList sends the notify.
            if (append) {
              adapter.setComments(data.mCommentList);
            } else {
              comments.addAll(data.mCommentList);
            }

            showList();
          }
        } else {
          onError(null);
        }
      }

      @Override
      public void onError(Throwable t) {
        stopRefresh();

        hideSearchLoading();
        hideLoading();
        loading = false;
        // A first-page failure shows the centre failed image. For a later page, provided rows
        // already exist, page goes back by one and the header offers a retry; for example a failed
        // page 3 sets page to 2, and a tap on the retry row asks for page 3 again.
        if (page == 1) {
          showLoadFailedImage();
        } else {
          if (adapter.getItemCount() > 0) {
            page--;
            showLoadError();
          }
        }
      }
    };
  }

  /**
   * Makes the list visible again after loadPage(true) hid it, and rebinds every row.
   */
  private void showList() {
    recyclerView.setVisibility(View.VISIBLE);
    hideSearchLoading();
    hideLoading();
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }

  }

  private void loadMore() {

    showLoading();
    loadPage(false);
  }

  /**
   * Package-private and static so the static view holder and adapter can read the shared flag
   * without a fragment reference.
   */
  static boolean isEditMode() {
    return editMode;
  }

  /**
   * The flag decides the kind of load: true means start again from page 1, false means the next
   * page. loading is set before the request so the scroll listener cannot start another.
   */
  private void loadPage(boolean append) {
    this.append = append;

    loading = true;
    // The reload path hides the list behind the centre animation and scrolls to the top so the new
    // first page is not shown at an old offset.
    if (append) {
      page = 1;
      if (recyclerView != null) {
        recyclerView.setVisibility(View.GONE);
      }
      showSearchLoading();
      if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
      }
    } else {
      // The next-page path raises page first, so requestComments asks for the following page. For
      // example page 2 becomes 3.
      page++;
      if (adapter != null) {
        showLoading();
      }
    }

    requestComments();
  }

  protected void requestComments() {
    // Sends the access key, a null second argument, the filters, the page number, a page size of
    // 20 and listCallback. Subclasses override this to call other endpoints.
    UpperCenterRequests.fetchComments(MainRouteLauncher.getAccessKey(), null, searchKeyword, sortKey, uid, searchType, page, 20L, listCallback);
  }

  public long getUid() {
    return uid;
  }

  public void openDetail(int position, UpperComment item) {
    // Records the position before launching, so a request-code-2 result can replace this row.
    pendingPosition = position;
    getActivity().startActivityForResult(CommentDetailActivity.createIntent(getContext(), item), 2);
  }

  public void showBottomBar() {
    // The bar is made visible before the slide-in starts. The listener moves animState to IN on
    // start and to IN_ANIM on end, which blocks repeated calls.
    if (bottomBar != null && (animState != HAS_STATE_IN && animState != HAS_STATE_IN_ANIM)) {
      bottomBar.clearAnimation();
      bottomBar.setVisibility(View.VISIBLE);
      bottomAnim = AnimationUtils.loadAnimation(getContext(), R.anim.upper_bottom_in);
      bottomAnim.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animationEntity) {
          animState = HAS_STATE_IN;
        }

        @Override
        public void onAnimationEnd(Animation animationEntity) {
          animState = HAS_STATE_IN_ANIM;
        }

        @Override
        public void onAnimationRepeat(Animation animationEntity) {
        }
      });
      bottomBar.setAnimation(bottomAnim);
      // setFillAfter(false) keeps the animation from holding its last frame; the bar's real
      // visibility is already set above.
      bottomAnim.setFillAfter(false);
      bottomAnim.start();
    }

  }

  /**
   * Shows the bottom bar, turns on checkboxes and blocks pull-to-refresh. The drop-down filter
   * head is hidden so the filters cannot change the list while comments are being selected.
   */
  public void enterEditMode() {
    showBottomBar();

    setEditMode(true);
    if (dropDownHead != null) {
      dropDownHead.setVisibility(View.GONE);
    }

    actionPending = false;
  }

  /**
   * Reverses enterEditMode and clears the selection through setEditMode(false), then notifies the
   * listener, if one is set.
   */
  public void exitEditMode() {
    hideBottomBar();

    setEditMode(false);
    if (dropDownHead != null) {
      dropDownHead.setVisibility(View.VISIBLE);
    }

    if (editModeListener != null) {
      editModeListener.onEditModeExit();
    }

  }

  Animation bottomAnim;

  public void hideBottomBar() {

    // The bar is set to GONE right away and the slide-out animation then plays on it. animState
    // moves through OUT and OUT_ANIM, which blocks repeated hides.
    if ((animState != HAS_STATE_OUT_ANIM && animState != HAS_STATE_OUT) && bottomBar != null) {
      bottomBar.clearAnimation();
      bottomBar.setVisibility(View.GONE);
      bottomAnim = AnimationUtils.loadAnimation(getContext(), R.anim.upper_bottom_out);

      bottomAnim.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animationEntity) {
          animState = HAS_STATE_OUT;
        }

        @Override
        public void onAnimationEnd(Animation animationEntity) {
          animState = HAS_STATE_OUT_ANIM;
        }

        @Override
        public void onAnimationRepeat(Animation animationEntity) {
        }
      });

      bottomBar.setAnimation(bottomAnim);
      bottomAnim.setFillAfter(false);
      bottomAnim.start();
    }


  }

  /**
   * getOids and getIds build parallel arrays in list order, so index i in both refers to the same
   * comment, as the report and delete requests expect.
   */
  private long[] getOids(List<UpperComment> comments) {
    long[] oids = new long[comments.size()];
    for (int i = 0; i < comments.size(); i++) {
      UpperComment comment = comments.get(i);
      oids[i] = comment.oid;
    }
    return oids;
  }

  private long[] getIds(List<UpperComment> comments) {
    long[] ids = new long[comments.size()];
    for (int i = 0; i < comments.size(); i++) {
      UpperComment comment = comments.get(i);
      ids[i] = comment.id;
    }
    return ids;
  }

  /**
   * Sends one delete request for all the given comments. On success each one is removed from both
   * the list and the selection. Any exception thrown while building the request is passed to
   * ErrorReporter2.
   */
  private void deleteComments(final List<UpperComment> comments) {
    try {
      String access_key = MainRouteLauncher.getAccessKey();
      int size = comments.size();
      // The copy and size are taken before the request. The list passed in can be
      // adapter.selectedComments, which the success loop removes items from, so looping over the
      // copy keeps every comment in view.
      final List<UpperComment> copy = new ArrayList<>(comments);
      UpperCenterRequests.deleteComments2(access_key, getOids(comments), type, getIds(comments), new ApiCallback<Void>() {
        @Override
        public boolean isCancel() {
          // The callback is dropped once the fragment is no longer added, so no toast or list
          // change happens after it has left.
          return !isAdded();
        }

        @Override
        public void onSuccess(@Nullable Void data) {

          ToastHelper.showShort(getContext(), getString(R.string.upper_delete_comment_success));

          for (int i = 0; i < size; i++) {
            UpperComment comment = copy.get(i);
            adapter.comments.remove(comment);
            adapter.selectedComments.remove(comment);
            adapter.notifyDataSetChanged();
          }

        }

        @Override
        public void onError(Throwable t) {
          ToastHelper.showShort(getContext(), getString(R.string.upper_delete_comment_failure));
        }

      });
    } catch (Exception e) {
      ErrorReporter2.report(e);
    }
  }

  private void replyComment(String content, UpperComment comment) {
    if (replyHelper == null) {
      replyHelper = CommentSender.obtain(getActivity());
    }
    long parentId = comment.id;
    // Replies keep a two-level thread. For a top-level comment with id 500 and root 0, both rootId
    // and parentId are 500; for comment 700 under root 500, rootId is 500 and parentId is 700.
    long rootId = comment.root == 0 ? comment.id : comment.root;
    long oid = comment.oid;
    long type = comment.type;
    // A new reply is ignored while the sender is still busy, or when the comment has no positive
    // oid.
    if (!replyHelper.getSending() && oid > 0) {
      replyHelper.sendComment(oid, type, rootId, parentId, content, new OkRetroGeneralCallback<GeneralResponse<UpperCommentAddResult>>() {
        @Override
        public void onSuccess(GeneralResponse<UpperCommentAddResult> response) {
          // Both callbacks clear the sending flag and close the progress dialog first, so the next
          // reply is not blocked by a stale state.
          replyHelper.setSending(false);
          replyHelper.progressDialog.dismiss();
          int code = response.code;
          if (code == 0) {
            InfoEyesManager.reportDeprecatedStatic("mp_comment_reply");
            ToastHelper.showShort(getContext(), getContext().getString(R.string.upper_feedback_send_success));
          } else if (code == 12015 && response.data != null) {
            ToastHelper.showShort(getContext(), getString(R.string.upper_comment_quick));
          } else {
            onError(new BiliApiException(code, response.message));
          }
        }

        @Override
        public boolean isCancel() {
          return !isAdded();
        }

        @Override
        public void onError(Throwable throwable) {
          replyHelper.setSending(false);
          replyHelper.progressDialog.dismiss();
          ReplyUtils.handleSendError(getContext(), throwable);
        }
      });
    }
  }

  /**
   * Static, so it reaches the fragment only through the reference passed in. The comment it acts
   * on is read from layout's tag, which onBindViewHolder sets on every bind.
   */
  private static class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, MenuAdapter.OnMenuClickListener {

    final LinearLayout layout;

    final FlowLayout flowLayout;

    final CheckBox checkBox;

    final CircleImageView avatar;

    final ImageView cover;
    final TextView fansLabel;
    final TextView elecLabel;
    final TextView nickName;
    final LinearLayout ratingLayout;
    final ImageView ratingIcon;
    final TextView ratingText;
    final UpperImageSpannableTextView message;
    final TextView pubTime;
    final TextView seeDetail;
    final ImageView moreButton;

    private ReportListener reportListener;
    private DeleteListener deleteListener;
    private ReplyListener replyListener;

    private MenuAdapter moreMenu;

    /**
     * Set while a like request is in flight; further taps are ignored until either callback clears
     * it.
     */
    private boolean liking;

    private Context context;

    private CommentListFragment fragment;

    CommentViewHolder(View itemView, CommentListFragment fragment) {
      super(itemView);
      context = itemView.getContext();

      this.layout = (LinearLayout) itemView.findViewById(R.id.commentLayout);

      this.flowLayout = (FlowLayout) itemView.findViewById(R.id.flowLayout);

      this.checkBox = (CheckBox) itemView.findViewById(R.id.check_comment);

      this.avatar = (CircleImageView) itemView.findViewById(R.id.avatar_layout);

      this.cover = (ImageView) itemView.findViewById(R.id.cover);
      this.fansLabel = (TextView) itemView.findViewById(R.id.tv_label_fans);
      this.elecLabel = (TextView) itemView.findViewById(R.id.tv_label_is_elec);
      this.nickName = (TextView) itemView.findViewById(R.id.nick_name);
      this.ratingLayout = (LinearLayout) itemView.findViewById(R.id.ll_rating);
      this.ratingIcon = (ImageView) itemView.findViewById(R.id.rating_icon);
      this.ratingText = (TextView) itemView.findViewById(R.id.rating_text);
      this.message = (UpperImageSpannableTextView) itemView.findViewById(R.id.message);
      this.pubTime = (TextView) itemView.findViewById(R.id.pub_time);
      this.seeDetail = (TextView) itemView.findViewById(R.id.tv_see_detail);
      this.moreButton = (ImageView) itemView.findViewById(R.id.more);

      layout.setOnClickListener(this);
      avatar.setOnClickListener(this);
      nickName.setOnClickListener(this);
      ratingLayout.setOnClickListener(this);
      cover.setOnClickListener(this);
      moreButton.setOnClickListener(this);
      seeDetail.setOnClickListener(this);
      message.setOnClickListener(this);

      this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
      // In edit mode every click target only flips the checkbox. The adapter's checked listener
      // then adds or removes the comment from the selection.
      if (isEditMode()) {
        checkBox.setChecked(!checkBox.isChecked());
        return;
      }

      int id = view.getId();
      Context context = view.getContext();
      // Row and message taps open the detail screen for this adapter position; the analytics event
      // is sent only for type 1.
      if (id == R.id.commentLayout || id == R.id.message) {
        Object tag = layout.getTag();
        if (tag instanceof UpperComment) {
          UpperComment comment = (UpperComment) tag;
          fragment.openDetail(getAdapterPosition(), comment);
          if (comment.type == Integer.parseInt("1")) {
            UploadReporter.reportVideoCommentClick();
          }
        }
      } else if (id == R.id.ll_rating) {
        Object tag = layout.getTag();
        if (tag instanceof UpperComment) {
          UpperComment comment = (UpperComment) tag;
          toggleLike(context, comment);
          if (comment.type == Integer.parseInt("1")) {
            UploadReporter.reportVideoCommentGoodClick();
          }
        }
      } else if (id == R.id.avatar_layout || id == R.id.nick_name) {
        Object tag = layout.getTag();
        if (tag instanceof UpperComment) {
          UpperComment comment = (UpperComment) tag;
          MainRouteLauncher.openAuthorSpace(context, comment.mid, comment.replier);
        }
      } else if (id == R.id.cover) {
        Object tag = layout.getTag();
        if (tag instanceof UpperComment) {
          UpperComment comment = (UpperComment) tag;
          // The cover opens a video for type 1 and an article for type 12; other types do nothing.
          if (comment.type == Integer.parseInt("1")) {
            MainRouteLauncher.openVideo(context, comment.oid);
          } else if (comment.type == Integer.parseInt("12")) {
            MainRouteLauncher.openArticle(context, comment.oid);
          }
        }
      } else if (id == R.id.more) {
        Object tag = layout.getTag();
        if (tag instanceof UpperComment) {
          UpperComment comment = (UpperComment) tag;
          showMoreMenu(view.getContext(), comment, getAdapterPosition());
        }
      } else if (id == R.id.tv_see_detail) {
        Object tag = layout.getTag();
        if (tag instanceof UpperComment) {
          UpperComment comment = (UpperComment) tag;
          if (comment.type == Integer.parseInt("1")) {
            UploadReporter.reportVideoCommentReplyClick();
          }
          // For the user's own comment the button opens the detail screen. For someone else's
          // comment it opens a reply input with a reply prefix already inserted.
          if (comment.mid == BiliAccount.getInstance(this.context).getMid()) {
            fragment.openDetail(getAdapterPosition(), comment);
            if (comment.type == Integer.parseInt("1")) {
              UploadReporter.reportVideoCommentSelfViewClick();
            } else if (comment.type == Integer.parseInt("12")) {
              UploadReporter.reportArticleCommentSelfViewClick();
            }
          } else {
            final CommentInputDialog dialog = new CommentInputDialog(view.getContext(), false);
            // The dismiss listener just dismisses the dialog interface it receives.
            dialog.addOnDismissListener(DialogInterface::dismiss);
            dialog.show();
            ReplyUtils.insertReplyPrefix(view.getContext(), dialog, comment);
            dialog.getInputBar().setOnSentListener(sentEvent -> {
              // Reports the reply click only when the type is 12.
              if (comment.type != Integer.parseInt("1") && comment.type == Integer.parseInt("12")) {//专栏
                UploadReporter.reportArticleCommentReplyClick(1);
              }
              if (replyListener != null) {
                // The length of the reply-prefix span, or 0 when there is none, is passed to
                // validateLength together with the full text.
                TagSpan span = ReplyUtils.findReplySpan(sentEvent.text);
                int length = span != null ? sentEvent.text.getSpanEnd(span) : 0;
                if (ReplyUtils.validateLength(view.getContext(), sentEvent.text, length)) {
                  dialog.dismiss();
                  // Whitespace-only text is rejected with a toast. Valid text is sent whole,
                  // prefix included, through the fragment's sendReply.
                  if (!TextUtils.isEmpty(sentEvent.text.toString().trim())) {
                    if (replyListener != null) {
                      replyListener.onReply(sentEvent.text.toString(), comment);
                    }
                  } else {
                    ToastHelper.showShort(view.getContext(), view.getContext().getString(R.string.upper_feedback_comment_nothing));
                  }
                }
              }
            });
          }

        }
      }
    }

    /**
     * Rebuilt every time the menu is shown. The third MenuItem argument, 0 for report and 1 for
     * delete, comes back as the type in onMenuItemClick.
     */
    private void initMoreMenu(Context context) {
      moreMenu = new MenuAdapter(context);
      List<MenuAdapter.MenuItem> menus = new ArrayList<>();
      MenuAdapter.MenuItem item = new MenuAdapter.MenuItem(context.getString(R.string.upper_report_comment), R.drawable.ic_upper_comm_report, 0);
      menus.add(item);
      item = new MenuAdapter.MenuItem(context.getString(R.string.upper_delete), R.drawable.ic_upper_edit_detele, 1);
      menus.add(item);
      moreMenu.items.clear();
      moreMenu.items.addAll(menus);
    }

    /**
     * Builds a bottom sheet with a two-column grid of menu items. The last parameter is the
     * adapter position, which is passed to setMenuType.
     */
    private void showMoreMenu(Context context, UpperComment comment, int item) {
      BottomSheetDialog dialog = new android.support.design.widget.BottomSheetDialog(context);
      View menuView = LayoutInflater.from(context).inflate(R.layout.bili_view_upper_more_action, null);
      View tvCancel = menuView.findViewById(R.id.tv_cancel);
      RecyclerView recyclerView = (RecyclerView) menuView.findViewById(R.id.recycler_view);
      recyclerView.setBackgroundColor(context.getResources().getColor(R.color.upper_data_card_back_white));
      recyclerView.setClipToPadding(false);
      GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
      layoutManager.setRecycleChildrenOnDetach(true);
      recyclerView.setLayoutManager(layoutManager);

      initMoreMenu(context);
      moreMenu.setOnMenuClickListener((MenuAdapter.OnMenuClickListener) this);
      moreMenu.disabledMenus.clear();
      moreMenu.setDialog(dialog);
      // The comment is stored on the menu adapter and comes back as the item argument of
      // onMenuItemClick.
      moreMenu.setDropDownItem(comment);//设置数据对象
      moreMenu.setMenuType(item);
      tvCancel.setOnClickListener(v -> {
        // Cancel sends analytics code 3; report and delete use codes 1 and 2 in onMenuItemClick.
        if (comment.type == Integer.parseInt("1")) {
          UploadReporter.reportVideoCommentMoreClick(3);//视频评论里更多取消点击
        } else if (comment.type == Integer.parseInt("12")) {
          UploadReporter.reportArticleCommentMoreClick(3);//专栏评论里更多取消点击
        }
        dialog.dismiss();

      });
      recyclerView.setAdapter(moreMenu);
      dialog.setContentView(menuView);
      dialog.show();
    }

    private void toggleLike(final Context context, final UpperComment comment) {

      if (liking) {
        return;
      }
      liking = true;
      String access_key = MainRouteLauncher.getAccessKey();
      // Toggles the current state: action 0 sends 1 and any other value sends 0.
      final int action = comment.action == 0 ? 1 : 0;

      UpperCenterRequests.replyActionComments2(access_key, comment.oid, comment.type, comment.id, action, new OkRetroGeneralCallback<GeneralResponse<Void>>() {
        @Override
        public void onSuccess(GeneralResponse<Void> result) {
          // The local count and icon change only when the server reports success. For example like
          // 4 with action 0 becomes 5 and a pink icon; undoing brings it back to 4 and a gray
          // icon.
          if (result.isSuccess()) {
            if (action == 1) {
              comment.like = comment.like + 1;
            } else {
              comment.like = comment.like - 1;
            }
            comment.action = action;

            int likeColor;
            Drawable likeIcon;
            if (action == 1) {
              likeColor = ThemeUtils.getThemeColor(context, R.color.theme_color_secondary);
              likeIcon = context.getResources().getDrawable(R.drawable.ic_upper_cmt_like_pink);
              likeIcon = ThemeUtils.tintDrawable(context, likeIcon, R.color.theme_color_secondary);
            } else {
              likeColor = ThemeUtils.getThemeColor(context, R.color.gray_dark);
              likeIcon = context.getResources().getDrawable(R.drawable.ic_upper_cmt_like_gray);
            }

            // A count of zero or less is shown as blank rather than "0".
            if (comment.like > 0) {
              ratingText.setText(String.valueOf(comment.like));
            } else {
              ratingText.setText("");
            }

            ratingText.setTextColor(likeColor);
            ratingIcon.setImageDrawable(likeIcon);

          } else {

            ToastHelper.showShort(context, result.message);
          }
          liking = false;
        }

        @Override
        public void onError(Throwable t) {
          ToastHelper.showShort(context, R.string.upper_comment_net_error);
          liking = false;
        }
      });
    }

    @Override
    public void onMenuItemClick(int type, Dialog dialog, DropDownMenuItem item, int position) {
      // The cast works because showMoreMenu gave this menu the UpperComment through
      // setDropDownItem.
      UpperComment comment = (UpperComment) item;
      List<UpperComment> comments = new ArrayList<>();
      comments.add(comment);
      int click = -1;
      // Type 0 sends a one-item list to the fragment's report screen. Type 1 asks for
      // confirmation, then deletes through the fragment's deleteComments.
      switch (type) {
        case 0:
          click = 1;
          dialog.dismiss();
          if (reportListener != null) {
            reportListener.onReport(comments);
          }
          break;
        case 1:
          click = 2;
          dialog.dismiss();
          new AlertDialog.Builder(context)
            .setTitle(R.string.upper_dialog_comments_delete_message)
            .setMessage(R.string.upper_dialog_comments_delete_sub_message)
            .setNegativeButton(R.string.upper_cancel, null)
            .setPositiveButton(R.string.upper_delete, (dialog1, which) -> {
              dialog1.cancel();
              if (deleteListener != null) {
                deleteListener.onDelete(comments);
              }
            })
            .create()
            .show();
          break;
      }
      // click stays -1 for unknown menu types, so no analytics event is sent for them.
      if (click != -1) {
        if (comment.type == Integer.parseInt("1")) {
          UploadReporter.reportVideoCommentMoreClick(click);
        } else if (comment.type == Integer.parseInt("12")) {
          UploadReporter.reportArticleCommentMoreClick(click);
        }
      }
    }

    void setReportListener(ReportListener reportListener) {
      this.reportListener = reportListener;
    }

    public interface ReportListener {
      void onReport(List<UpperComment> commentList);
    }

    void setDeleteListener(DeleteListener deleteListener) {
      this.deleteListener = deleteListener;
    }

    public interface DeleteListener {
      void onDelete(List<UpperComment> commentList);
    }

    void setReplyListener(ReplyListener replyListener) {
      this.replyListener = replyListener;
    }

    public interface ReplyListener {
      void onReply(String message, UpperComment item);
    }

  }

  /**
   * Binds each UpperComment to a row and keeps the edit-mode selection. The comments list is
   * shared with the fragment, which changes it and then notifies this adapter.
   */
  private static class CommentAdapter extends RecyclerView.Adapter<CommentViewHolder> {

    final List<UpperComment> comments;
    final Context context;
    final CommentListFragment fragment;

    /**
     * Selected comments in the order they were checked. contains and remove depend on UpperComment
     * equality; the list is cleared when edit mode ends.
     */
    private final List<UpperComment> selectedComments = new ArrayList<>();

    CommentAdapter(List<UpperComment> comments, FragmentActivity activity, CommentListFragment fragment) {
      this.comments = comments;
      this.context = activity;
      this.fragment = fragment;
    }

    /**
     * Clears and refills the shared list instead of replacing it, so the fragment's comments field
     * stays the same object as this adapter's.
     */
    void setComments(@NonNull List<UpperComment> comments) {
      this.comments.clear();
      this.comments.addAll(comments);
      notifyDataSetChanged();
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_layout_list_item_upper_comment, parent, false);
      final CommentViewHolder holder = new CommentViewHolder(itemView, this.fragment);
      // One listener per holder for its whole life. It reads the comment from the checkbox tag
      // each time, so it follows whichever comment the recycled row is bound to.
      holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
        if (selectedComments != null) {
          Object tag = buttonView.getTag();
          if (tag instanceof UpperComment) {
            // The contains checks keep the selection free of duplicates when setChecked is called
            // again with an unchanged state.
            if (selectedComments.contains(tag) && !isChecked) {
              selectedComments.remove(tag);
            } else if (!selectedComments.contains(tag) && isChecked) {
              selectedComments.add((UpperComment) tag);
            }
          }
        }
      });
      return holder;
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder viewHolder, int position) {
      UpperComment comment = comments.get(position);

      if (comment != null) {
        // Label choice matches the holder's click logic: the user's own comment gets "view",
        // others get "reply".
        if (comment.mid == BiliAccount.getInstance(context).getMid()) {
          viewHolder.seeDetail.setText(context.getString(R.string.view_comment));
        } else {
          viewHolder.seeDetail.setText(context.getString(R.string.view_comment_rep));
        }

        if (!TextUtils.isEmpty(comment.uface)) {
          ImageLoader.getInstance().loadImage(comment.uface, viewHolder.avatar);
        } else {
          ImageLoader.getInstance().loadImage(null, viewHolder.avatar);
        }
        if (!TextUtils.isEmpty(comment.cover)) {
          ImageLoader.getInstance().loadImage(comment.cover, viewHolder.cover);
        } else {
          ImageLoader.getInstance().loadImage(null, viewHolder.cover);
        }

        // The label row is shown when relation is 2 or 3 or isElec is non-zero; each label then
        // sets its own visibility.
        if (comment.relation == 2 || comment.relation == 3 || comment.isElec != 0) {
          viewHolder.flowLayout.setVisibility(View.VISIBLE);

          if (comment.relation == 2 || comment.relation == 3) {
            viewHolder.fansLabel.setVisibility(View.VISIBLE);
          } else {
            viewHolder.fansLabel.setVisibility(View.GONE);
          }

          if (comment.isElec == 1) {
            viewHolder.elecLabel.setVisibility(View.VISIBLE);
          } else if (comment.isElec == 0) {
            viewHolder.elecLabel.setVisibility(View.GONE);
          }
        } else {
          viewHolder.flowLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(comment.replier)) {
          viewHolder.nickName.setText(comment.replier);
        } else {
          viewHolder.nickName.setText("");
        }
        // Any positive action draws the tinted pink like icon; otherwise the gray icon is used.
        // toggleLike uses the same colours.
        if (comment.action > 0) {
          viewHolder.ratingIcon.setImageDrawable(ThemeUtils.tintDrawable(context, context.getResources().getDrawable(R.drawable.ic_upper_cmt_like_pink), R.color.theme_color_secondary));
          viewHolder.ratingText.setTextColor(ThemeUtils.getThemeColor(context, R.color.theme_color_secondary));
        } else {
          viewHolder.ratingIcon.setImageResource(R.drawable.ic_upper_cmt_like_gray);
          viewHolder.ratingText.setTextColor(ThemeUtils.getThemeColor(context, R.color.gray_dark));
        }

        if (comment.like == 0) {
          viewHolder.ratingText.setText("");
        } else {
          viewHolder.ratingText.setText(String.valueOf(comment.like));
        }
        CommentVoteTextHelper.setCommentText(viewHolder.message, comment.message, comment.vote);

        if (!TextUtils.isEmpty(comment.ctime)) {
          viewHolder.pubTime.setText(comment.ctime);
        } else {
          viewHolder.pubTime.setText("");
        }
        if (viewHolder.checkBox != null) {
          if (isEditMode() && viewHolder.checkBox.isEnabled()) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            // The tag is set before setChecked, so the checked listener fires with this row's
            // comment and not a recycled one.
            viewHolder.checkBox.setTag(comment);
            viewHolder.checkBox.setChecked(selectedComments.contains(comment));
          } else {
            viewHolder.checkBox.setVisibility(View.GONE);
          }
        }
        // Listeners are set again on every bind so a recycled holder always calls the fragment
        // that owns this adapter.
        viewHolder.setReportListener(fragment::reportComments);
        viewHolder.setDeleteListener(fragment::deleteComments);
        viewHolder.setReplyListener(fragment::sendReply);
        // The holder's onClick reads this tag to know which comment a tap refers to.
        viewHolder.layout.setTag(comment);
      }
    }

    @Override
    public int getItemCount() {
      return comments == null ? 0 : comments.size();
    }

    /**
     * Leaving edit mode drops the selection. Either way every row is rebound so checkboxes show or
     * hide.
     */
    void setEditing(boolean editing) {
      if (!editing) {
        selectedComments.clear();
      }
      notifyDataSetChanged();
    }

  }

  private void sendReply(String content, UpperComment comment) {
    replyComment(content, comment);
  }

  public void applyFilter(CommentFilter filter) {
    // Ignored when menuData is null, even for a valid filter.
    if (filter == null || menuData == null) {
      return;
    }
    this.uid = filter.filterId;
    // setUid stores the id again and reloads from page 1. The filter name is then shown on the
    // first tab and the menu is closed.
    setUid(uid);
    menuData.setFirstTabText(filter.filterName);
    menuData.dismissMenu();
  }

  /**
   * A filter entry pairing the uid to load with the label shown on the drop-down's first tab.
   */
  public static class CommentFilter {
    final long filterId;
    public final String filterName;

    public CommentFilter(long filterId, String filterName) {
      this.filterId = filterId;
      this.filterName = filterName;
    }
  }

  public List<DropDownMenuItem> getMenuItems() {
    // Returns null when the controller, its adapter or the adapter's items are missing; otherwise
    // it returns the adapter's own list itself.
    if (menuData == null || menuData.avAdapter == null || menuData.avAdapter.items == null) {
      return null;
    }
    return menuData.avAdapter.items;
  }

  public void setEditModeListener(EditModeListener editModeListener) {
    this.editModeListener = editModeListener;
  }

  public interface EditModeListener {
    void onEditModeExit();
  }
}
