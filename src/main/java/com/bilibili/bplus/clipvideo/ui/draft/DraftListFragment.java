/*
 * Shows saved video clip editing drafts in a pull-to-refresh list and lets the user reopen one in
 * the editor or delete it. Reloads go through loadDrafts, which reads and filters drafts on the IO
 * scheduler and puts the result into a DraftAdapter on the main scheduler. Loads are started by
 * view creation, resume, pull-to-refresh, a tap on the loading view, EventUpdateDraft bus events
 * and, when flagged, by the page becoming visible. The fragment, its adapter and its view holders
 * share the adapter field, one Date and formatter, and a single in-flight subscription, which each
 * new load cancels before it starts.
 */
package com.bilibili.bplus.clipvideo.ui.draft;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.AppResources7;
import com.bilibili.lib.ui.BaseFragment;
import app.player.ClipActionReporter;
import app.player.CodeProvider;
import app.player.DensityUtils3;
import app.player.ImageLoaderFacade;
import app.player.SchedulerProvider;
import app.player.ThemeManager;
import app.player.ToastHelper;

import com.bilibili.base.PreferenceStore;
import com.bilibili.bilibililive.uibase.widget.LoadingImageView;
import com.bilibili.bplus.clipvideo.ui.createcenter.DraftOperationDialog;
import com.bilibili.bplus.clipvideo.ui.draft.event.EventUpdateDraft;
import com.bilibili.lib.router.RouteRequest2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

import tv.danmaku.android.log.BLog;

/**
 * Implements OnRefreshListener so the swipe gesture reloads, and CodeProvider so getCode can
 * supply the draft box title resource.
 */
public class DraftListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, CodeProvider {
    /**
     * Null until the first load returns drafts; each non-empty load replaces it with a new
     * instance, while an empty result only updates the existing one.
     */
    private DraftAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadingImageView loadingView;
    private SimpleDateFormat dateFormat;
    /**
     * Read and cleared when the fragment becomes visible; a true value makes that moment trigger a
     * reload.
     */
    private boolean pendingRefresh;
    /**
     * One Date reused for every row's timestamp, overwritten in onBindViewHolder just before
     * formatting.
     */
    private Date date;
    /**
     * The in-flight load; loadDrafts cancels it before starting another, and onDestroyView cancels
     * and clears it.
     */
    private Subscription subscription;

    public static DraftListFragment newInstance() {
        return new DraftListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(AppResources7.LayoutIds.bili_app_fragment_clip_draft_view, container, false);
        initViews(root);
        // Month-day and 24-hour time; Locale.US fixes the digits and separators whatever the
        // device locale.
        dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
        date = new Date();

        // reset the stored cover time
        PreferenceStore preferenceStore = new PreferenceStore(getContext(), "cover_image");
        preferenceStore.putInt2("cover_time", 0);

        loadingView.showLoading();
        // onResume also posts a load, so the first display usually starts two loads; the second
        // cancels the first one's subscription.
        loadDrafts();

        return root;
    }

    private void initViews(View v) {
        // The loading view also shows the empty-list image, so a tap on it retries the load in
        // both the error and the empty state.
        loadingView = LoadingImageView.create((RelativeLayout) v.findViewById(AppResources7.ViewIds.root_layout));
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDrafts();
            }
        });
        refreshLayout = (SwipeRefreshLayout) v.findViewById(AppResources7.ViewIds.refresh_layout);
        refreshLayout.setColorSchemeColors(ThemeManager.getStyleId());
        recyclerView = (RecyclerView) v.findViewById(AppResources7.ViewIds.video_recycler);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // On first creation adapter is still null, so the list stays empty until loadDrafts
        // installs a DraftAdapter.
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void setUserVisibleCompat(boolean visible) {
        super.setUserVisibleCompat(visible);
        // Each time the page becomes visible it reports the draft-box view action; it reloads only
        // if pendingRefresh was set.
        if (visible) {
            if (pendingRefresh) {
                loadDrafts();
            }
            pendingRefresh = false;
            ClipActionReporter.reportAction("vc_draft", "21", "");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDetach, so onUpdateDraft receives events only while the
        // fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so loadDrafts can touch the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateDraft(EventUpdateDraft event) {
        loadDrafts();
    }


    /**
     * Reloads the whole draft list; every entry point ends up here. It starts both progress
     * indicators, cancels any earlier load so only the newest result arrives, then does the disk
     * work off the main thread.
     */
    private void loadDrafts() {
        loadingView.showLoading();
        refreshLayout.setRefreshing(true);
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // The background task reads drafts through this application context and does not call back
        // into the fragment for one.
        final Context appContext = getContext().getApplicationContext();
        subscription = Observable.create(new Observable.OnSubscribe<List<VideoClipEditSession>>() {
            @Override
            public void call(Subscriber<? super List<VideoClipEditSession>> subscriber) {
                List<VideoClipEditSession> sessions = VideoClipEditSession.readFromDraft(appContext);
                List<VideoClipEditSession> invalidSessionList = new ArrayList<>();
                for (VideoClipEditSession session : sessions) {
                    // A draft is invalid only when it has neither edit info nor a video path.
                    // These are collected and removed after the loop, because removing inside the
                    // for-each would throw ConcurrentModificationException.
                    if (session.getEditVideoInfo() == null && TextUtils.isEmpty(session.getVideoPath())) {
                        invalidSessionList.add(session);
                    }

                    // a draft whose thumbnail file is gone loses its video path
                    if (!TextUtils.isEmpty(session.getThumbPath())) {
                        File file = new File(session.getThumbPath());
                        boolean fileIs = file.exists();
                        if (!fileIs) {
                            // This runs after the validity test, so a draft that has edit info but
                            // whose thumbnail file is missing stays in the list with an empty
                            // video path. For example, thumb "/x/a.jpg" is absent and video
                            // "/x/a.mp4" exists: the path becomes "" and the entry is still
                            // returned.
                            session.setVideoPath("");
                        }
                    }
                }
                sessions.removeAll(invalidSessionList);
                subscriber.onNext(sessions);
                subscriber.onCompleted();
            }
        }).subscribeOn(SchedulerProvider.ioScheduler()).observeOn(SchedulerProvider.mainScheduler()).subscribe(new Action1<List<VideoClipEditSession>>() {
            @Override
            public void call(List<VideoClipEditSession> sessions) {
                // Runs on the main scheduler with the filtered list.
                loadingView.hideAll();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // On an empty result the existing adapter, if there is one, is pointed at the
                // empty list so old rows disappear, and the not-found image is shown.
                if (sessions.size() == 0) {
                    if (null != adapter) {
                        adapter.updateSessions(sessions);
                    }
                    loadingView.showImage(
                        AppResources7.DrawableIds.ic_empty_list_not_found,
                        AppResources7.StringIds.title_no_data,
                        DensityUtils3.getColor(getContext(), AppResources7.ColorIds.gray)
                    );
                } else {
                    // A non-empty result builds a new adapter that replaces the old one instead of
                    // updating it.
                    adapter = new DraftAdapter(sessions);
                    recyclerView.setAdapter(adapter);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On a read failure both indicators stop and the list keeps what it showed before.
                loadingView.hideAll();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancelling before the views are torn down stops a pending result from reaching the
        // loading view, refresh layout or list.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        loadDrafts();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted to the loading view's queue so the reload runs later on the main thread. The
        // context check skips it if the fragment was detached in the meantime.
        loadingView.post(new Runnable() {
            @Override
            public void run() {
                if (getContext() != null) {
                    loadDrafts();
                }
            }
        });
    }

    @Override
    public int getCode() {
        // A string resource id, not the display text itself.
        return AppResources7.StringIds.draft_box;
    }

    /**
     * Router action that ignores the request's contents and always builds a new DraftListFragment.
     */
    public static class DraftRouteHandler implements com.bilibili.lib.router.Action {

        @Override
        public Object act(RouteRequest2 request) {
            return createFragment(request);
        }

        public Fragment createFragment(RouteRequest2 request) {
            return DraftListFragment.newInstance();
        }

    }

    /**
     * Inner, non-static holder that reads the fragment's adapter, context and activity directly.
     */
    private class DraftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbView;
        private TextView durationView;
        private TextView introView;
        private TextView timeView;
        private ImageView moreView;

        public DraftViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(AppResources7.ViewIds.video_view);
            durationView = (TextView) itemView.findViewById(AppResources7.ViewIds.video_duration);
            introView = (TextView) itemView.findViewById(AppResources7.ViewIds.introduce);
            timeView = (TextView) itemView.findViewById(AppResources7.ViewIds.time);
            moreView = (ImageView) itemView.findViewById(AppResources7.ViewIds.image_more);
            // The thumbnail and the info block both open the draft; the more icon opens the
            // operation dialog.
            moreView.setOnClickListener(this);
            thumbView.setOnClickListener(this);
            itemView.findViewById(AppResources7.ViewIds.info).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == AppResources7.ViewIds.video_view || id == AppResources7.ViewIds.info) {
                // The position is read at click time, so it reflects any rows removed since this
                // holder was bound.
                VideoClipEditSession session = adapter.sessions.get(getAdapterPosition());
                // A draft that is being uploaded is not opened; the user gets a toast instead.
                if (session.isUploading()) {
                    ToastHelper.showShort(getContext(), AppResources7.StringIds.title_uploading_draft);
                } else {
                    ClipEditorManager.openEditSession(getActivity(), new Bundle(), session, true);
                }
            } else if (id == AppResources7.ViewIds.image_more) {
                DraftOperationDialog dialog = new DraftOperationDialog(getContext(), getAdapterPosition());
                dialog.setListener(new DraftOperationDialog.DraftOperationListener() {
                    @Override
                    public void onOperationSelected(final int operation) {
                        new AlertDialog.Builder(getContext()).setMessage(AppResources7.StringIds.confirm_delete)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The value passed to onOperationSelected is used directly as
                                    // the list index. The draft is removed from the in-memory
                                    // list, deleted from storage, and its row is animated out.
                                    VideoClipEditSession session = adapter.sessions.remove(operation);
                                    session.deleteFromDraft(getContext());
                                    adapter.notifyItemRemoved(operation);
                                    // getItemCount() returns sessions.size(), so this holds once the last
                                    // draft has been deleted.
                                    if (adapter.getItemCount() == 0) {
                                        loadingView.showImage(
                                            AppResources7.DrawableIds.ic_empty_list_not_found,
                                            AppResources7.StringIds.title_no_data,
                                            DensityUtils3.getColor(getContext(), AppResources7.ColorIds.gray)
                                        );
                                    }
                                }
                            })
                            .show();
                    }
                });
                dialog.show();
            }
        }
    }

    private class DraftAdapter extends RecyclerView.Adapter<DraftListFragment.DraftViewHolder> {
        private List<VideoClipEditSession> sessions;

        private DraftAdapter(List<VideoClipEditSession> sessions) {
            this.sessions = sessions;
        }

        @Override
        public DraftListFragment.DraftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DraftViewHolder(LayoutInflater.from(getContext()).inflate(AppResources7.LayoutIds.item_draft_view, parent, false));
        }

        @Override
        public void onBindViewHolder(DraftListFragment.DraftViewHolder holder, int position) {
            if (sessions != null && sessions.size() > 0) {
                VideoClipEditSession session = sessions.get(position);
                String uri = session.getThumbPath();
                if (TextUtils.isEmpty(uri)) {
                    if (!TextUtils.isEmpty(session.getVideoPath())) {
                        ImageLoaderFacade.displayWithPlaceholder(getContext(), holder.thumbView, Uri.fromFile(new File(session.getVideoPath())));
                    }
                } else {
                    if (uri.startsWith("http")) {
                        holder.thumbView.setImageURI(Uri.parse(uri));
                    } else {
                        holder.thumbView.setImageURI(Uri.parse("file://" + session.getThumbPath()));
                    }
                }

                holder.durationView.setText(formatDuration(session.getVideoDuration()));
                holder.introView.setText(AppResources7.StringIds.title_edit_draft);
                // The shared Date is overwritten for this row and formatted at once, before the
                // next bind sets it again.
                date.setTime(session.getLastEditTimestamp());
                holder.timeView.setText(dateFormat.format(date));
            }
        }

        @Override
        public int getItemCount() {
            return sessions.size();
        }

        /**
         * Swaps in a new list and redraws all rows; loadDrafts uses this for an empty result
         * instead of building an adapter. Each session key is logged at error level first.
         */
        public void updateSessions(List<VideoClipEditSession> sessions) {
            this.sessions = sessions;
            for (VideoClipEditSession draftSession : this.sessions) {
               BLog.e("session_key = " + draftSession.getSessionKey());
            }
            // Notifies through the fragment's adapter field; loadDrafts only calls this when that
            // field is this adapter.
            DraftListFragment.this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns milliseconds into mm:ss and drops partial seconds: 125900 gives 125 s, shown as
     * "02:05". Minutes have no cap, so 6000000 ms gives "100:00".
     */
    private String formatDuration(long duration) {
        int minute = (int) ((duration / 1000) / 60);
        int seconds = (int) ((duration / 1000) % 60);

        return padTwoDigits(minute) + ":" + padTwoDigits(seconds);
    }

    private String padTwoDigits(int num) {
        // Pads 0 to 9 with one zero: 7 gives "07", 42 gives "42".
        return num < 10 ? "0" + num : String.valueOf(num);
    }
}
