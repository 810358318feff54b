/*
 * Shows the uploader center as a recycler list fed by two chained requests. loadUpMessage fetches
 * the up message, and either outcome then starts the center index fetch. The index callback binds
 * the index into UpperCenterAdapter together with the local drafts and the stored up message. A
 * loading flag allows only one chain at a time, and the errorTipsEnabled value set when a load
 * starts decides whether an index failure shows error tips. After a successful bind, a red-point
 * guide is shown over the newest unseen portal tile. On resume, the static guideShowPending flag
 * can clear the up message and show a one-time guide dialog.
 */
package app.player;

import com.bilibili.lib.ui.LegacyRecyclerFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.bilibili.okretro.ApiCallback;
import com.bilibili.base.BiliPreferences;
import com.bilibili.upper.api.UpperCenterRequests;
import com.bilibili.upper.api.bean.Portal;
import com.bilibili.upper.api.bean.UpMessageBean;
import com.bilibili.upper.api.bean.UpperCenterIndexBean;
import com.bilibili.upper.draft.DraftStore;
import com.bilibili.upper.draft.DraftUtils;

import tv.danmaku.bili.widget.AdapterGridLayout;

public class UpperCenterFragment extends LegacyRecyclerFragment {
    /**
     * Set from outside to ask that the next resume drop the up message and try the guide dialog.
     * showUpMessageGuide clears it on every resume that has a context and an adapter.
     */
    public static boolean guideShowPending;

    private UpMessageBean upMessage;
    /**
     * Read and cleared only in showUpMessageGuide. When it is true on resume, the cached up
     * message is dropped just as with guideShowPending.
     */
    private boolean upMessageDirty;
    private UpperCenterAdapter adapter;
    /**
     * The same tag is used to show the up-message guide and to find it again in
     * dismissGuideDialogs.
     */
    private final String guideDialogTag = "tag_up_message_guide_dialog";
    /**
     * Built once in onCreate and reused for every index request, so its methods read the
     * fragment's fields as they are when the response arrives.
     */
    private ApiCallback<UpperCenterIndexBean> indexCallback;
    /**
     * True from loadUpMessage until the index callback reports success or error, or is asked
     * isCancel.
     */
    private boolean loading = false;
    /**
     * Holds the errorTip argument of the latest load that was not dropped.
     */
    private boolean errorTipsEnabled = false;

    public static UpperCenterFragment newInstance() {
        return new UpperCenterFragment();
    }

    public UpperCenterAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UploadReporter.reportIndexShow();
        UploadReporter.reportCenterView();
        // The index callback must exist before any load, because both outcomes of the message
        // request pass it on.
        createIndexCallback();
        adapter = new UpperCenterAdapter(this);
    }

    @Override
    public void onViewCreated(RecyclerView recyclerView, Bundle savedInstanceState) {
        LinearLayoutManager manager = new LinearLayoutManager(recyclerView.getContext());
        // Lets the layout manager recycle its children when the RecyclerView is detached from the
        // window.
        manager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(ContextCompat.getColor(recyclerView.getContext(), R.color.upper_data_card_back_white));
        // Orientation 1 is DividerItemDecoration.VERTICAL, which draws dividers between rows.
        recyclerView.addItemDecoration(new android.support.v7.widget.DividerItemDecoration(getActivity(), 1));
        setRefreshStart();
        // The first load asks for error tips because there is no data yet to keep on screen.
        loadUpMessage(true);
    }

    public void loadUpMessage(boolean errorTip) {
        // A call made while a chain is running is dropped, not queued, and its errorTip value is
        // lost.
        if (loading) {
            return;
        }
        loading = true;
        // The access key is read once and used for both requests of the chain.
        final String accessKey = MainRouteLauncher.getAccessKey();
        hideErrorTips();
        errorTipsEnabled = errorTip;
        // A failed message request does not stop the chain: both outcomes fetch the index with the
        // same key and 1L.
        UpperCenterRequests.fetchUpMessages(accessKey, new ApiCallback<UpMessageBean>() {
            @Override
            public void onSuccess(@Nullable UpMessageBean message) {
                // A null message from a successful request is stored and passed to the adapter
                // unchanged.
                upMessage = message;
                if (adapter != null) {
                    adapter.onMessage(getApplicationContext(), message);
                }
                UpperCenterRequests.fetchUpperCenterIndex(accessKey, 1L, indexCallback);
            }

            @Override
            public void onError(Throwable t) {
                upMessage = null;
                UpperCenterRequests.fetchUpperCenterIndex(accessKey, 1L, indexCallback);
            }
        });
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Error tips show only when the adapter has no index data to keep on screen.
        boolean errorTip = adapter.getUpperCenterData() == null;
        loadUpMessage(errorTip);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guide step runs first and may rebind the current index without the up message before
        // the adapter reloads.
        showUpMessageGuide();
        if (adapter != null) {
            adapter.reloadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both guide dialogs are dismissed and removed here, so neither stays in the fragment
        // manager after this fragment.
        adapter.clearData();
        dismissGuideDialogs();
    }

    private void createIndexCallback() {
        indexCallback = new ApiCallback<UpperCenterIndexBean>() {
            @Override
            public boolean isCancel() {
                // Every cancel check clears loading, so a cancelled chain does not block the next
                // loadUpMessage. activityDie decides the answer.
                loading = false;
                return UpperCenterFragment.this.activityDie();
            }

            @Override
            public void onSuccess(UpperCenterIndexBean upperCenterIndexBean) {
                loading = false;
                // Refresh ends even when the adapter is null, in which case the result is dropped.
                setRefreshCompleted();
                if (adapter != null) {
                    // Binding runs first so the tiles can exist when the red-point lookup runs,
                    // which is posted to the RecyclerView's queue.
                    applyIndexBean(upperCenterIndexBean);
                    showRedPointGuide(upperCenterIndexBean);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                loading = false;
                setRefreshCompleted();
                // Uses the flag from the load that started this chain.
                if (errorTipsEnabled) {
                    showErrorTips();
                }
            }
        };
    }

    private void showRedPointGuide(final UpperCenterIndexBean indexBean) {
        getRecyclerView().post(() -> {
            // The fragment may have been detached by the time the posted task runs.
            if (!isAdded()) {
                return;
            }
            Portal portal = findNewPortal(indexBean);
            SparseArray<View> result = findPortalView(portal);
            if (result != null) {
                // valueAt(0) is the tile view and keyAt(0) its index within its grid row. The
                // portal's mtime is passed as a string, together with the span count computed from
                // the index.
                DialogUtils3.showRedPointGuide(getActivity(), result.valueAt(0), portal.subtitle, String.valueOf(portal.mtime), UpperCenterAdapter.computeSpanCount(indexBean), result.keyAt(0));
            }
        });
    }

    @Nullable
    private Portal findNewPortal(@Nullable UpperCenterIndexBean indexBean) {
        Portal newPortal = null;
        if (indexBean != null && indexBean.portals != null) {
            // The preference holds a string of portal mtimes. A portal whose mtime appears
            // anywhere in it as a substring is skipped.
            String mTimes = PreferenceHelper.getPreferences(getApplicationContext()).getString("sp_key_upper_center_red_point", "");
            // Once the string passes 1000 characters, its first 200 characters are dropped and the
            // shorter string is written back.
            if (mTimes.length() > 1000) {
                mTimes = mTimes.substring(200);
                PreferenceHelper.getPreferences(getApplicationContext()).edit().putString("sp_key_upper_center_red_point", mTimes).apply();
            }
            for (Portal portal : indexBean.portals) {
                //匹配的条件：
                //1. 新功能
                //2. 描述不为空
                //3. 描述的更新时间不能和之前的相同
                //4. 跳转类型为0
                //5. 当前的更新时间是最新的
                if (portal.isNew == 1 && !TextUtils.isEmpty(portal.subtitle) && !mTimes.contains(String.valueOf(portal.mtime)) && portal.more == 0) {
                    // Among matching portals the largest mtime wins, and a tie keeps the earlier
                    // one. Example: matches with mtime 5 and 9 pick 9.
                    if (newPortal == null || portal.mtime > newPortal.mtime) {
                        newPortal = portal;
                    }
                }
            }
        }
        return newPortal;
    }

    /**
     * Returns a one-entry array that maps the child index within its AdapterGridLayout to its
     * view. Returns null if the portal is null or not among the attached rows. The first title
     * match wins.
     */
    private SparseArray<View> findPortalView(@Nullable Portal newPortal) {
        SparseArray<View> result = null;
        if (newPortal != null) {
            // Only rows currently attached to the RecyclerView are searched, so a portal off
            // screen gives null and no guide.
            for (int i = 0; i < getRecyclerView().getChildCount(); i++) {
                if (getRecyclerView().getChildAt(i) instanceof AdapterGridLayout) {
                    AdapterGridLayout groupLayout = (AdapterGridLayout) getRecyclerView().getChildAt(i);
                    for (int j = 0; j < groupLayout.getChildCount(); j++) {
                        Object tag = groupLayout.getChildAt(j).getTag(R.id.tag_category_meta);
                        if (tag instanceof Portal && ((Portal) tag).title.equals(newPortal.title)) {
                            result = new SparseArray<>();
                            result.put(j, groupLayout.getChildAt(j));
                            return result;
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 0x11 only reloads the draft list from DraftStore and rebinds;
        // the result code and data are not checked.
        if (requestCode == 0x11) {
            UpperCenterIndexBean indexBean = adapter.getUpperCenterData();
            if (indexBean != null) {
                indexBean.draftList = DraftUtils.buildDraftItems(
                        DraftStore.getInstance(getApplicationContext()).getAllDrafts());
            }
            // bindData is called even when no index is loaded yet, passing null.
            adapter.bindData(indexBean);
        }
    }

    public void applyIndexBean(UpperCenterIndexBean bean) {
        if (bean != null) {
            // Drafts always come from the local store and replace any draft list already on the
            // bean.
            bean.draftList = DraftUtils.buildDraftItems(
                    DraftStore.getInstance(getApplicationContext()).getAllDrafts());
            // upMessage may be null when the message request failed or after showUpMessageGuide
            // cleared it.
            bean.upMessageBean = upMessage;
        }
        // A null bean is bound too.
        adapter.bindData(bean);
    }

    private void dismissGuideDialogs() {
        // getFragmentManager is null once the fragment is detached, and then nothing is dismissed.
        if (getFragmentManager() != null) {
            // The first guide dialog is looked up by UpperGuideDialog's simple class name.
            Fragment firstGuideDialog = getFragmentManager().findFragmentByTag(UpperGuideDialog.class.getSimpleName());
            // Each dialog found is dismissed without a state check and then removed in its own
            // transaction.
            if (firstGuideDialog instanceof DialogFragment) {
                ((DialogFragment) firstGuideDialog).dismissAllowingStateLoss();
                getFragmentManager().beginTransaction().remove(firstGuideDialog).commitAllowingStateLoss();
            }
            Fragment upMsgGuideDialog = getFragmentManager().findFragmentByTag(guideDialogTag);
            if (upMsgGuideDialog instanceof DialogFragment) {
                ((DialogFragment) upMsgGuideDialog).dismissAllowingStateLoss();
                getFragmentManager().beginTransaction().remove(upMsgGuideDialog).commitAllowingStateLoss();
            }
        }
    }

    private void showUpMessageGuide() {
        // Without a context or an adapter the method returns at once, leaving both flags set for a
        // later resume.
        if (getContext() == null || adapter == null) {
            return;
        }
        // Either flag clears the cached message and rebinds the current index without it.
        if (upMessageDirty || guideShowPending) {
            upMessage = null;
            UpperCenterIndexBean indexBean = adapter.getUpperCenterData();
            if (indexBean != null) {
                indexBean.upMessageBean = null;
                adapter.onMessage(getApplicationContext(), null);
                adapter.bindData(indexBean);
            }
        }

        // Once the guide was tapped it is not shown again; both flags are still cleared below.
        if (guideShowPending && !BiliPreferences.getInstance(getContext()).getBoolean("guide_up_message_helper", false)) {
            // The dialog is anchored at x 0, 6 dp below the top of this fragment's view in window
            // coordinates. Example: with the view top at 300 px and 6 dp equal to 18 px at density
            // 3, the anchor is {0, 318}.
            int[] location = new int[2];
            getView().getLocationInWindow(location);
            int[] position = new int[]{0, location[1] + DensityUtils2.dpToPx(getContext(), 6)};
            Bundle args = new Bundle();
            args.putIntArray("first_guide_location", position);
            UpperGuideDialog upMsgGuideDialog = new UpperGuideDialog();
            upMsgGuideDialog.setArguments(args);
            upMsgGuideDialog
                    .setFirstBackground(R.drawable.ic_upper_guide_bg_arrow_up_left_extend)
                    .setFirstText(getString(R.string.upper_guide_up_message_helper))
                    .setFirstGravity(5)
                    .setTextSize(12);

            upMsgGuideDialog.show(getFragmentManager(), guideDialogTag);
            upMsgGuideDialog.setListener(new UpperGuideDialog.GuideClickListener() {
                @Override
                public void onFirstGuideClick(UpperGuideDialog dialog, FrameLayout firstGuide, FrameLayout secondGuide) {
                    firstGuide.setVisibility(View.INVISIBLE);
                    dialog.dismiss();
                    // Only a tap on the first guide stores the shown flag; the second guide just
                    // closes the dialog.
                    BiliPreferences.getInstance(getContext()).putBoolean("guide_up_message_helper", true);
                }

                @Override
                public void onSecondGuideClick(UpperGuideDialog dialog) {
                    dialog.dismiss();
                }
            });
        }
        upMessageDirty = false;
        guideShowPending = false;
    }
}
