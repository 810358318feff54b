package app.player;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.upper.api.bean.danmu.Danmu;
import com.bilibili.upper.widget.commentdropdownmenu.CommentDropDownMenuController;
import com.bilibili.upper.widget.commentdropdownmenu.DropDownMenuContentV2;
import com.bilibili.upper.widget.commentdropdownmenu.DropDownMenuHead;
import com.bilibili.upper.widget.text.CenteredImageSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UpperCommentListFragment extends BaseFragment {


    /**
     * The field is static, so every instance of this fragment shares it. The adapter's binding,
     * the more button and the load-more listener all read it.
     */
    private static boolean selectMode = false;
    CommentAdapter adapter;
    boolean isLoading;
    protected DropDownMenuHead dropDownHead;
    protected DropDownMenuContentV2 dropDownContent;
    Animation bottomAnimation;
    private RecyclerView recyclerView;
    private ImageView loadingImage;
    private SwipeRefreshLayout refreshLayout;
    private View loadingView;
    private CommentListFragment.EditModeListener filterListener;
    private LinearLayout bottomBar;
    private TextView protectButton;
    private TextView cancelProtectButton;
    private TextView reportButton;
    private TextView deleteButton;
    protected CommentDropDownMenuController dropDownMenu;


    /**
     * Query and paging state for subclasses; it starts as empty strings and zeros.
     */
    protected String keyword = "";
    protected String sortField = "";
    protected int sortType = 0;
    protected int pageIndex = 0;
    protected int pageSize = 0;

    private MenuAdapter moreActionMenu;

    private boolean isMenuShowing = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with the unregister in onDestroy.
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
        InfoEyesManager.reportDeprecatedStatic("mp_comment_list_show_view");
        // The shared mode is reset so that a newly created view always starts outside select mode.
        selectMode = false;
        View contentView = inflater.inflate(ResourceIds.Layout2.bili_app_fragment_upper_comment_list, container, false);
        recyclerView = (RecyclerView) contentView.findViewById(ResourceIds.Id.recycler_view);
        loadingImage = (ImageView) contentView.findViewById(ResourceIds.Id.loading);
        // This view is inflated apart from contentView because it becomes the list header in
        // onActivityCreated. getView() is still null inside onCreateView, so the view has no
        // layout params until the RecyclerView adds it.
        loadingView = LayoutInflater.from(getActivity()).inflate(ResourceIds.Layout2.bili_app_layout_loading_view, (ViewGroup) getView(), false);

        dropDownHead = (DropDownMenuHead) contentView.findViewById(ResourceIds.Id.drop_down_menu_head);
        dropDownContent = (DropDownMenuContentV2) contentView.findViewById(ResourceIds.Id.drop_down_menu_content);

        // init bottom bar
        bottomBar = (LinearLayout) contentView.findViewById(ResourceIds.Id.bottom_bar);

        protectButton = (TextView) contentView.findViewById(ResourceIds.Id.tv_cmt_hide);
        protectButton.setText(getString(ResourceIds.Strings.upper_danmu_op_protect));

        cancelProtectButton = (TextView) contentView.findViewById(ResourceIds.Id.tv_cmt_hide_cancel);
        cancelProtectButton.setText(getString(ResourceIds.Strings.upper_danmu_op_unprotect));

        reportButton = (TextView) contentView.findViewById(ResourceIds.Id.tv_report);
        reportButton.setVisibility(View.GONE);

        cancelProtectButton.setVisibility(View.VISIBLE);
        protectButton.setVisibility(View.VISIBLE);

        deleteButton = (TextView) contentView.findViewById(ResourceIds.Id.tv_delete);

        // This must run after all four buttons are found, since it sets their listeners.
        initBottomBarActions();

        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(ResourceIds.Id.srf);
        refreshLayout.setColorSchemeColors(ThemeUtils.getThemeColor(getContext(), ResourceIds.Colors.theme_color_secondary));
        refreshLayout.setOnRefreshListener(() -> onRefresh());
        // The adapter does not exist yet (it is created in onActivityCreated), so this call only
        // toggles pull-to-refresh.
        setSelectMode(selectMode);
        return contentView;
    }

    public CommentDropDownMenuController getDropDownMenu() {
        return dropDownMenu;
    }

    /**
     * Batch action codes are 2 for protect, 3 for unprotect and 1 for delete. On success the same
     * code is written into each danmu's state. Every button first stops with a toast when nothing
     * is selected.
     */
    private void initBottomBarActions() {
        // A click listener, even a null one, makes the bar clickable. Taps on the bar are then
        // consumed instead of reaching the list beneath it.
        bottomBar.setOnClickListener(null);
        protectButton.setOnClickListener(v -> {
            trackBatchAction();
            // This is the adapter's own selectedDanmus list, not a copy. Clearing it in onSuccess
            // also clears the adapter's selection.
            List<Danmu> selected = adapter.getSelectedDanmus();
            if (selected == null || selected.size() == 0) {
                ToastHelper.showShort(getContext(), ResourceIds.Strings.upper_danmu_toast_choose);
                return;
            }
            // The first argument tags the action for the report: 1 protect, 2 unprotect, 3 delete.
            UploadReporter.reportVideoCommentProtectClick(1, selected.size());
            batchOperate(selected, 2, new BatchOperationCallback() {
                @Override
                public void onSuccess() {
                    for (int i = 0; i < selected.size(); i++) {
                        Danmu danmu = selected.get(i);
                        danmu.state = 2;
                        // The lookup uses Danmu equality against the adapter's current list.
                        int pos = adapter.danmus.indexOf(danmu);
                        adapter.notifyItemChanged(pos);
                    }
                    // The clear comes after the loop because the loop walks this same list.
                    selected.clear();
                    // Any pending toast is cancelled first so the result toast replaces it.
                    ToastHelper.cancel();
                    ToastHelper.showShort(getContext(), "保护成功");
                }

                @Override
                public void onFailure() {
                    ToastHelper.cancel();
                    ToastHelper.showShort(getContext(), "保护失败");
                }
            });
        });
        cancelProtectButton.setOnClickListener(v -> {
            trackBatchAction();
            List<Danmu> selected = adapter.getSelectedDanmus();
            if (selected == null || selected.size() == 0) {
                ToastHelper.showShort(getContext(), ResourceIds.Strings.upper_danmu_toast_choose);
                return;
            }
            UploadReporter.reportVideoCommentProtectClick(2, selected.size());
            batchOperate(selected, 3, new BatchOperationCallback() {
                @Override
                public void onSuccess() {
                    for (int i = 0; i < selected.size(); i++) {
                        Danmu danmu = selected.get(i);
                        danmu.state = 3;
                        int pos = adapter.danmus.indexOf(danmu);
                        adapter.notifyItemChanged(pos);
                    }
                    selected.clear();
                    ToastHelper.cancel();
                    ToastHelper.showShort(getContext(), "取消保护成功");
                }

                @Override
                public void onFailure() {
                    ToastHelper.cancel();
                    ToastHelper.showShort(getContext(), "取消保护失败");
                }
            });
        });
        reportButton.setOnClickListener(v -> {
            List<Danmu> selected = adapter.getSelectedDanmus();
            if (selected == null || selected.size() == 0) {
                ToastHelper.showShort(getContext(), ResourceIds.Strings.upper_danmu_toast_choose);
                return;
            }
        });
        deleteButton.setOnClickListener(v -> {
            trackBatchAction();
            List<Danmu> selected = adapter.getSelectedDanmus();
            if (selected == null || selected.size() == 0) {
                ToastHelper.showShort(getContext(), ResourceIds.Strings.upper_danmu_toast_choose);
                return;
            }
            UploadReporter.reportVideoCommentProtectClick(3, selected.size());

            batchOperate(selected, 1, new BatchOperationCallback() {
                @Override
                public void onSuccess() {
                    // Each index is read after the earlier removals, so it is an index into the
                    // already shortened list. Example: removing the items at 2 and then 5 records
                    // 2 and 4, since the first removal shifts the second item down by one.
                    List<Integer> positions = new ArrayList<>();
                    for (int i = 0; i < selected.size(); i++) {
                        Danmu danmu = selected.get(i);
                        danmu.state = 1;
                        int pos = adapter.danmus.indexOf(danmu);
                        adapter.danmus.remove(danmu);
                        positions.add(pos);
                    }
                    // The selection is emptied before the position loop, so no removed danmu stays
                    // selected.
                    selected.clear();
                    for (Integer pos : positions) {
                        adapter.f(pos);
                    }
                    ToastHelper.cancel();
                    ToastHelper.showShort(getContext(), "删除成功");
                }

                @Override
                public void onFailure() {
                    ToastHelper.cancel();
                    ToastHelper.showShort(getContext(), "删除失败");
                }
            });
        });
    }

    private void trackBatchAction() {
        UploadReporter.reportDanmukuManagementClick(1);
    }

    /**
     * This does nothing once the activity is gone or finishing. Pull-to-refresh is off while
     * selecting, and the adapter drops the selection when the mode is left.
     */
    public void setSelectMode(boolean isSelect) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        selectMode = isSelect;
        if (selectMode) {
            refreshLayout.setEnabled(false);
        } else {
            refreshLayout.setEnabled(true);
        }
        if (adapter != null) {
            adapter.updateSelectMode(selectMode);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupView();
        hideLoadingView();
        hideLoadingImage();

        // With a span count of 1 the grid is a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommentAdapter(this);
        // loadingView is added as a header, so loading, empty and failed states show as a list
        // row.
        HeaderAdapter2 headerAdapter = new HeaderAdapter2(adapter);
        headerAdapter.addHeaderView(loadingView);

        recyclerView.setAdapter(headerAdapter);
        // This is posted so it runs after the RecyclerView has laid out and given the header
        // layout params; until then the params can be null. It stretches the header to the full
        // screen width in pixels.
        recyclerView.post(() -> {
            ViewGroup.LayoutParams layoutParams = loadingView.getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            if (loadingView.getContext() != null) {
                layoutParams.width = loadingView.getContext().getResources().getDisplayMetrics().widthPixels;
                loadingView.setLayoutParams(layoutParams);
            }
        });
        // Paging is held off while a load runs or while select mode is on.
        recyclerView.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                if (!isLoading && !selectMode) {
                    loadMore();
                }
            }
        });
        // Data setup runs last, after the adapter, header and scroll listener exist.
        setupData();
    }

    protected void setupView() {
        // Override by sub classes
    }

    protected void setupData() {
        // Override by sub classes
    }

    void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    void showLoadingView() {
        if (loadingView != null) {
            loadingView.setOnClickListener(null);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(ResourceIds.Id.loading).setVisibility(View.VISIBLE);
            ((TextView) loadingView.findViewById(ResourceIds.Id.text1)).setText(ResourceIds.Strings.upper_loading);
        }
    }

    void showNoDataView() {
        if (loadingView != null) {
            loadingView.setOnClickListener(null);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(ResourceIds.Id.loading).setVisibility(View.GONE);
            ((TextView) loadingView.findViewById(ResourceIds.Id.text1)).setText(ResourceIds.Strings.upper_no_data_tips);
        }
    }

    /**
     * In the failed state, tapping the row retries loadMore.
     */
    void showLoadFailedView() {
        if (loadingView != null) {
            loadingView.setOnClickListener(v -> loadMore());
            loadingView.setVisibility(View.VISIBLE);
            loadingView.findViewById(ResourceIds.Id.loading).setVisibility(View.GONE);
            ((TextView) loadingView.findViewById(ResourceIds.Id.text1)).setText(ResourceIds.Strings.upper_load_failed_with_click);
        }
    }


    /**
     * This stops any frame animation and hides the image; stopLoadingAnimation leaves it visible.
     */
    void hideLoadingImage() {
        Drawable icon = loadingImage.getDrawable();
        if (icon instanceof AnimationDrawable) {
            ((AnimationDrawable) icon).stop();
        }
        loadingImage.setVisibility(View.GONE);
    }

    void showLoadFailedImage() {
        stopLoadingAnimation();
        // INVISIBLE keeps the list's layout space while the placeholder image shows.
        recyclerView.setVisibility(View.INVISIBLE);
        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.setImageResource(ResourceIds.Drawables.img_holder_load_failed);
    }

    void showSearchFailedImage() {
        stopLoadingAnimation();
        recyclerView.setVisibility(View.INVISIBLE);
        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.setImageResource(ResourceIds.Drawables.img_holder_search_failed);
    }

    void stopLoadingAnimation() {
        Drawable icon = loadingImage.getDrawable();
        if (icon instanceof AnimationDrawable) {
            ((AnimationDrawable) icon).stop();
        }
    }


    void stopRefreshing() {
        if (refreshLayout != null && refreshLayout.b()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * This shows the list, removes both loading indicators and rebinds all rows.
     */
    void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        hideLoadingImage();
        hideLoadingView();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    void onRefresh() {

    }

    /**
     * The base version only shows the loading row; subclasses extend it to fetch the next page.
     */
    void loadMore() {
        showLoadingView();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * The guard skips calls while the bar is already animating in or shown. The initial state 0
     * passes both this guard and the one in hideBottomBar. animationState changes only in the
     * listener callbacks, so a second call before onAnimationStart fires still passes the guard.
     */
    public void showBottomBar() {
        if (animationState != ANI_STATE_TO_SHOW && animationState != ANI_STATE_SHOW_END) {
            if (bottomBar != null) {
                bottomBar.clearAnimation();
                bottomBar.setVisibility(View.VISIBLE);

                bottomAnimation = AnimationUtils.loadAnimation(getContext(), ResourceIds.Animations.upper_bottom_in);
                bottomAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animationState = ANI_STATE_TO_SHOW;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animationState = ANI_STATE_SHOW_END;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                bottomBar.setAnimation(bottomAnimation);
                // The end transform is not kept; the bar's resting state comes from the visibility
                // set above.
                bottomAnimation.setFillAfter(false);
                bottomAnimation.start();
            }
        }
    }

    /**
     * Entering select mode shows the bar and hides the drop-down head. exitSelectMode reverses
     * this and notifies filterListener.
     */
    public void enterSelectMode() {
        showBottomBar();
        setSelectMode(true);
        if(dropDownHead != null) {
            dropDownHead.setVisibility(View.GONE);
        }
    }

    public void exitSelectMode() {
        hideBottomBar();
        setSelectMode(false);
        if(dropDownHead != null) {
            dropDownHead.setVisibility(View.VISIBLE);
        }
        if (null != filterListener) {
            filterListener.onEditModeExit();
        }
    }

    public void hideBottomBar() {
        if (animationState != ANI_STATE_TO_HIDE && animationState != ANI_STATE_HIDE_END) {
            if (bottomBar != null) {
                bottomBar.clearAnimation();
                // The bar is set GONE before the exit animation starts, unlike showBottomBar,
                // which makes it VISIBLE first.
                bottomBar.setVisibility(View.GONE);

                bottomAnimation = AnimationUtils.loadAnimation(getContext(), ResourceIds.Animations.upper_bottom_out);
                bottomAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animationState = ANI_STATE_TO_HIDE;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animationState = ANI_STATE_HIDE_END;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                bottomBar.setAnimation(bottomAnimation);
                bottomAnimation.setFillAfter(false);
                bottomAnimation.start();
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onItemSelected(SelectionEvent selection) {

    }

    /**
     * This is a hook for subclasses. Callers change danmu state only inside onSuccess.
     */
    public void batchOperate(List<Danmu> batchDanmus, int type, @NonNull BatchOperationCallback cb) {

    }

    /**
     * The menu is rebuilt for each dialog. A danmu with state 2 is offered unprotect and delete;
     * any other state gets protect and delete.
     */
    private void showMoreActionDialog(final Context context, final int itemPosition, final Danmu danmu) {
        List<Danmu> danmuList = new ArrayList<>();
        danmuList.add(danmu);
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(ResourceIds.Layout2.bili_view_upper_more_action, null);
        // init layout
        View cancel = layout.findViewById(ResourceIds.Id.tv_cancel);
        RecyclerView menuGrid = (RecyclerView) layout.findViewById(ResourceIds.Id.recycler_view);
        menuGrid.setBackgroundColor(context.getResources().getColor(ResourceIds.Colors.upper_data_card_back_white));
        menuGrid.setClipToPadding(false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        gridLayoutManager.setRecycleChildrenOnDetach(true);
        menuGrid.setLayoutManager(gridLayoutManager);
        // init adapter
        if (danmu.state == 2) { // 有删除和取消保护
            buildMoreActionMenu(context, false, true);
        } else {// 有删除和保护
            buildMoreActionMenu(context, true, false);
        }
        // The item values are the ids given in buildMoreActionMenu: 0 protect, 1 unprotect, 2
        // delete.
        moreActionMenu.setOnMenuClickListener((item, dialog1, menu, position) -> {
            switch (item) {
                case 0:
                    UploadReporter.reportDanmukuMoreClick(1);
                    batchOperate(danmuList, 2, new BatchOperationCallback() {
                        @Override
                        public void onSuccess() {
                            danmu.state = 2;
                            adapter.refreshItem(position);
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                    break;
                case 1:
                    UploadReporter.reportDanmukuMoreClick(2);
                    batchOperate(danmuList, 3, new BatchOperationCallback() {
                        @Override
                        public void onSuccess() {
                            danmu.state = 3;
                            adapter.refreshItem(position);
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                    break;
                case 2:
                    UploadReporter.reportDanmukuMoreClick(4);
                    // Delete asks for confirmation, and batchOperate runs only from the confirm
                    // button.
                    new android.support.v7.app.AlertDialog.Builder(getActivity()).b(ResourceIds.Strings.upper_l_danmu_delete)
                            .a(true).a(ResourceIds.Strings.upper_sure, (dialog2, v) -> {
                        batchOperate(danmuList, 1, new BatchOperationCallback() {
                            @Override
                            public void onSuccess() {
                                adapter.removeItem(position);
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
                    }).b(ResourceIds.Strings.upper_cancel, null).b().show();
                default:
                    break;
            }
            dialog1.dismiss();
        });
        moreActionMenu.disabledMenus.clear();
        moreActionMenu.setDialog(dialog);
        moreActionMenu.setMenuType(itemPosition);

        // set listener
        cancel.setOnClickListener(v -> {
            UploadReporter.reportDanmukuMoreClick(5);
            dialog.dismiss();
        });
        menuGrid.setAdapter(moreActionMenu);
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Each call replaces moreActionMenu with a new adapter. Delete is always the last item; its id
     * 2 and the ids 0 and 1 must stay in step with the click switch.
     */
    private void buildMoreActionMenu(Context context, boolean isProtect, boolean isCancelProtect) {
        moreActionMenu = new MenuAdapter(context);
        List<MenuAdapter.MenuItem2> runTimeMenuList = new ArrayList<>();

        if (isProtect) {
            runTimeMenuList.add(new MenuAdapter.MenuItem2(context.getString(ResourceIds.Strings.upper_danmu_protect),
                    ResourceIds.Drawables.ic_upper_danmu_protect, 0));
        }

        if (isCancelProtect) {
            runTimeMenuList.add(new MenuAdapter.MenuItem2(context.getString(ResourceIds.Strings.upper_menu_danmu_unprotect),
                    ResourceIds.Drawables.ic_upper_danmu_unprotect, 1));
        }

        runTimeMenuList.add(new MenuAdapter.MenuItem2(context.getString(ResourceIds.Strings.upper_delete),
                ResourceIds.Drawables.ic_upper_edit_detele, 2));
        moreActionMenu.items.clear();
        moreActionMenu.items.addAll(runTimeMenuList);
    }

    private final View.OnClickListener selectAllListener = v -> {
        if (adapter != null) {
            adapter.selectAll();
        }
    };

    private final View.OnClickListener clearSelectionListener = v -> {
        if (adapter != null) {
            adapter.clearSelection();
        }
    };

    /**
     * The listener is called when select mode is exited.
     */
    public void setFilterListener(CommentListFragment.EditModeListener mGlobalLayoutListener) {
        this.filterListener = mGlobalLayoutListener;
    }

    /**
     * Values 1 to 4 are set only from the animation listeners. 0 means no animation has run yet.
     */
    private static final int ANI_STATE_HIDE_END = 4;
    private static final int ANI_STATE_TO_HIDE = 3;
    private static final int ANI_STATE_SHOW_END = 2;
    private static final int ANI_STATE_TO_SHOW = 1;
    private int animationState = 0;

    static class SelectionEvent {
    }

    public interface BatchOperationCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Rows are bound from danmus, and selectedDanmus holds the checked ones. Both use Danmu
     * equality for contains and remove.
     */
    public class CommentAdapter extends RecyclerView.Adapter {

        List<Danmu> danmus = new ArrayList<>();
        List<Danmu> selectedDanmus = new ArrayList<>();
        /**
         * Times show to the minute.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

        CommentAdapter(UpperCommentListFragment fragment) {
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((CommentViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public CommentViewHolder createItemView(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.Layout2.bili_app_layout_list_item_upper_danmu_comment, parent, false);
            CommentViewHolder holder = new CommentViewHolder(root);
            return holder;
        }

        public void bindViewHolder(CommentViewHolder holder, int position) {
            Danmu danmu = danmus.get(position);
            holder.nickNameView.setText(danmu.uname);
            ImageLoader.getInstance().loadImage(danmu.uface, holder.avatarView);

            // Only relation values 2 and 3 show the fans label.
            if (danmu.relation == 2 || danmu.relation == 3) {
                holder.fansLabelView.setVisibility(View.VISIBLE);
            } else {
                holder.fansLabelView.setVisibility(View.GONE);
            }

            // Values other than 1 and 0 leave the label as the recycled holder last had it.
            if (danmu.isElec == 1) {
                holder.elecLabelView.setVisibility(View.VISIBLE);
            } else if (danmu.isElec == 0) {
                holder.elecLabelView.setVisibility(View.GONE);
            }

            // Two spaces are prepended and the image span covers only index 0; the second space
            // separates the icon from the text. Example: "hi" becomes "  hi", and the icon
            // replaces the first character.
            if (danmu.state == 2) {
                Drawable d = getResources().getDrawable(ResourceIds.Drawables.ic_upper_protect);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                CenteredImageSpan span = new CenteredImageSpan(d);
                SpannableString ss = new SpannableString("  " + danmu.msg);
                ss.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.titleView.setText(ss);
            } else {
                holder.titleView.setText(danmu.msg);
            }

            ImageLoader.getInstance().loadImage(danmu.cover, holder.coverView);
            holder.coverView.setOnClickListener(v -> {
                MainRouteLauncher.openVideo(getContext(), (int) danmu.aid);
            });
            // ctime is in seconds. The L suffix makes the product a long, so 1,700,000,000 × 1000
            // = 1,700,000,000,000 ms does not wrap the way int arithmetic would.
            holder.timeView.setText(dateFormat.format(danmu.ctime * 1000L));

            // checkbox
            CheckBox checkBox = holder.checkBox;
            if (checkBox != null) {
                // The tag is set before setChecked because setChecked may fire the listener left
                // on a recycled holder, which reads the tag. That listener only adds when the box
                // is checked and the danmu is absent, and only removes when it is unchecked and
                // present. So syncing the box to selectedDanmus.contains here never changes the
                // selection.
                if (selectMode && checkBox.isEnabled()) {
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setTag(danmu);
                    checkBox.setChecked(selectedDanmus.contains(danmu));
                } else {
                    checkBox.setVisibility(View.GONE);
                }
            }

            holder.moreView.setOnClickListener(v1 -> {
                // The position was captured at bind time, so the size check keeps the lookup
                // inside the list if it has shrunk since.
                if (!selectMode && position < danmus.size()) {
                    showMoreActionDialog(getContext(), position, danmus.get(position));
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectMode) {
                        // Toggling the box goes through the checked-change listener below, which
                        // updates selectedDanmus.
                        holder.checkBox.setChecked(!holder.checkBox.isChecked());
                    }
                }
            });
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (selectedDanmus == null) {
                    return;
                }
                Object obj = buttonView.getTag();
                if (obj instanceof Danmu) {
                    if (selectedDanmus.contains(obj) && !isChecked) {
                        selectedDanmus.remove(obj);
                    } else if (!selectedDanmus.contains(obj) && isChecked) {
                        selectedDanmus.add((Danmu) obj);
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            return danmus == null ? 0 : danmus.size();
        }

        /**
         * The given list is kept by reference, not copied.
         */
        public void setDanmuList(@NonNull List<Danmu> danmus) {
            this.danmus = danmus;
            notifyDataSetChanged();
        }

        /**
         * Leaving select mode empties the selection before every row is rebound.
         */
        void updateSelectMode(boolean isSelectMode) {
            if (!isSelectMode) {
                selectedDanmus.clear();
            }
            notifyDataSetChanged();

            dropDownMenu.dismissMenu();
        }

        /**
         * The selection becomes a copy of the rows currently loaded.
         */
        void selectAll() {
            selectedDanmus.clear();
            selectedDanmus.addAll(danmus);
            notifyDataSetChanged();
        }

        void clearSelection() {
            selectedDanmus.clear();
            notifyDataSetChanged();
        }

        /**
         * An index at or past the end is ignored.
         */
        public void removeItem(int pos) {
            if (pos < danmus.size()) {
                danmus.remove(pos);
                f(pos);
                a(pos, getItemCount());
            }
        }

        public void refreshItem(int pos) {
            if (pos < danmus.size()) {
                d(pos);
            }
        }

        public List<Danmu> getSelectedDanmus() {
            return selectedDanmus;
        }

    }

    private static class CommentViewHolder extends RecyclerView.ViewHolder {

        final ImageView avatarView;
        final ImageView coverView;
        final TextView timeView;
        final TextView nickNameView;
        final TextView fansLabelView;
        final TextView elecLabelView;
        final ImageView moreView;
        final TextView titleView;
        final CheckBox checkBox;

        CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(ResourceIds.Id.avatar_layout);
            coverView = (ImageView) itemView.findViewById(ResourceIds.Id.cover);
            timeView = (TextView) itemView.findViewById(ResourceIds.Id.tv_time);
            nickNameView = (TextView) itemView.findViewById(ResourceIds.Id.tv_nick_name);
            fansLabelView = (TextView) itemView.findViewById(ResourceIds.Id.tv_label_fans);
            elecLabelView = (TextView) itemView.findViewById(ResourceIds.Id.tv_label_is_elec);
            moreView = (ImageView) itemView.findViewById(ResourceIds.Id.more);
            titleView = (TextView) itemView.findViewById(ResourceIds.Id.tv_title);
            checkBox = (CheckBox) itemView.findViewById(ResourceIds.Id.check_comment);
        }
    }
}
