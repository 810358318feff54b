/*
 * A frame layout that wraps a RecyclerView with an operate bar and a pinned batch-edit footer. It
 * switches between a normal play mode and an edit mode in which songs are checked and batch
 * actions apply. The view takes one OperableAdapter and becomes its change listener, so each
 * selection change recomputes the footer button states and the operate bar text. While attached it
 * subscribes to network state, collection changes, source changes and download completions, and
 * forwards each to the adapter to redraw the affected rows. These subscriptions are cleared on
 * detach. Clicks on the bar and the footer tabs go to an OperateEventsListener supplied by the
 * host.
 */
package com.bilibili.music.app.base.widget.operableview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.ItemTouchHelper;
import app.player.NetworkMonitor;
import common.R;

import com.bilibili.music.app.base.download.RxAudioDownloadManager;
import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.utils.NetworkStateObserver;
import com.bilibili.music.app.base.utils.ViewUtils;
import com.bilibili.music.app.base.widget.FooterBatchEditView;
import app.player.ToastUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.ui.view.DayNightImageView;
import com.bilibili.music.app.ui.view.PinnedBottomFrameLayout;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxMediaPlayer;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

public class OperableRecyclerView extends PinnedBottomFrameLayout implements View.OnClickListener, FooterBatchEditView.OnTabClickListener {
    /**
     * Set once by setAdapter. toggleEditMode, updateOperateBar, isBatchBlocked and setAllSelected
     * use it without a null check, so an adapter must be set before they run.
     */
    private OperableAdapter adapter;

    private RecyclerView recyclerView;
    private View operateBar;
    private LinearLayout operateBarContainer;
    private DayNightImageView leftImage;
    private TextView leftText;
    private TextView numText;
    private TextView rightText;
    private FooterBatchEditView footerView;

    /**
     * Collects the attach-time subscriptions so detach can drop them together. clear() leaves the
     * composite usable for the next attach.
     */
    private CompositeSubscription subscriptions;
    private RxMediaPlayer<MediaSource> mediaPlayer;

    /**
     * Optional custom labels for the right text. When null or empty, toggleEditMode falls back to
     * the string resources.
     */
    private String manageText;
    private String cancelText;

    /**
     * False at construction and changed only by toggleEditMode.
     */
    private boolean editMode;
    private OperateEventsListener operateEventsListener;

    public OperableRecyclerView(Context context) {
        this(context, null);
    }

    public OperableRecyclerView(Context context, @Nullable  AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating into this view makes the layout's children its own, so the findViewById calls
        // below can reach recycler_view.
        LayoutInflater.from(context).inflate(R.layout.music_layout_operable_song_list, this);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Inflated without attaching and then added by hand. The left, num and right views are
        // looked up only after both additions, so they can live in the bar layout.
        operateBar = LayoutInflater.from(getContext()).inflate(R.layout.music_widget_operate_bar, this, false);
        addView(operateBar);

        addView(createFooterView());

        operateBarContainer = findViewById(R.id.operate_bar);
        leftImage = findViewById(R.id.left_img);
        leftText = findViewById(R.id.left_text);
        numText = findViewById(R.id.num_text);
        rightText = findViewById(R.id.right_text);
        // Hidden until setManageLabels asks to show it.
        rightText.setVisibility(GONE);


        operateBarContainer.setOnClickListener(this);
        rightText.setOnClickListener(this);
        footerView.setOnTabClickListener(this);

        subscriptions = new CompositeSubscription();
        mediaPlayer = MusicContext.ensureTracker().getRxPlayer();
    }

    /**
     * Builds the footer as a full-width, 44dp strip with bottom gravity, tagged with the
     * music_tag_pinned_bottom string. It also stores the footer in its field for later use.
     */
    private View createFooterView() {
        footerView = new FooterBatchEditView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewUtils.dpToPx(getContext(), 44.0F));
        params.gravity = Gravity.BOTTOM;
        footerView.setLayoutParams(params);
        footerView.setTag(getContext().getString(R.string.music_tag_pinned_bottom));
        return footerView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // skip(1) drops the first emitted network state, so only later emissions refresh the list.
        // takeUntil ends the stream when the attach-state observable built for this view emits.
        // Each emission calls onSelectionChanged, which redraws every row and recomputes both
        // bars.
        subscriptions.add(NetworkStateObserver
                .getInstance()
                .observeState()
                .skip(1)
                .takeUntil(Observable.create(new ViewUtils.AttachStateOnSubscribe(this, false)))
                .subscribe(this::onSelectionChanged, RxErrorAction.create()));

        // After the first emission is skipped, each collected-state event redraws the row whose id
        // is the pair's left value.
        subscriptions.add(mediaPlayer.observeCollected()
                .skip(1)
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(audioInfoStatus -> {
                    if (adapter != null) {
                        adapter.onSongUpdated(audioInfoStatus.getLeft());
                    }
                }, RxErrorAction.create()));
        // Both sides of the pair are redrawn when non-null, so two rows can refresh on one source
        // change.
        subscriptions.add(mediaPlayer.observeSourceChange()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(audioInfoStatus -> {
                    if (adapter != null) {
                        if (audioInfoStatus.getLeft() != null) {
                            adapter.onSongUpdated(audioInfoStatus.getLeft().getId());
                        }
                        if (audioInfoStatus.getRight() != null) {
                            adapter.onSongUpdated(audioInfoStatus.getRight().getId());
                        }
                    }
                }, RxErrorAction.create()));
        // observeOn comes before filter, so the filter runs on the main thread. Only events
        // carrying exactly one audio with download state 400 pass; lists of other sizes are
        // ignored here.
        subscriptions.add(RxAudioDownloadManager.getInstance(getContext()).observeCompleted()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .filter(localAudios -> localAudios.size() == 1
                        && localAudios.get(0).getDownloadState() == 400)
                .subscribe(localAudios -> {
                    if (adapter != null) {
                        adapter.onAudioUpdated(localAudios.get(0));
                    }
                }, RxErrorAction.create()));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (subscriptions != null) {
            subscriptions.clear();
        }
    }

    public void setAdapter(OperableAdapter adapter) {
        // Ignores a null adapter and any call after the first, so the listener and the
        // RecyclerView stay tied to one instance.
        if (this.adapter != null || adapter == null) {
            return;
        }
        this.adapter = adapter;
        // From now on, the adapter's data changes call back into
        // notifyDataChangeAndUpdateOperateBar.
        this.adapter.setChangeListener(this::notifyDataChangeAndUpdateOperateBar);
        recyclerView.setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        recyclerView.setLayoutManager(layout);
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        recyclerView.addOnScrollListener(onScrollListener);
    }

    public void setRecyclerPadding(int left, int top, int right, int bottom) {
        recyclerView.setPadding(left, top, right, bottom);
    }

    public void setListClipToPadding(boolean clipToPadding) {
        recyclerView.setClipToPadding(clipToPadding);
    }

    @Override
    public void onClick(View view) {
        // Without a listener neither branch runs, so a click on the right text cannot toggle edit
        // mode either.
        if (this.operateEventsListener == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.operate_bar) {
            // Passes the left text's enabled state, which updateOperateBar derives from
            // isAllDownloadable.
            operateEventsListener.onEditToggled(leftText.isEnabled());
        } else if (id == R.id.right_text) {
            toggleEditMode();
        }
    }

    @Override
    public void onTabClick(@NotNull View view) {
        int id = view.getId();
        // Delete and select-all return before the isBatchBlocked check. Select-all takes effect
        // only when a listener is set.
        if (id == R.id.music_batch_delete) {
            operateEventsListener.onBatchDelete();
            return;
        } else if (id == R.id.music_select_all_checkbox) {
            CheckBox checkBox = (CheckBox) view;
            if (operateEventsListener != null) {
                setAllSelected(checkBox.isChecked());
            }
            return;
        }

        // Move, favorite and download are refused with a toast whenever the adapter's
        // isAllRestricted holds.
        if (isBatchBlocked()) {
            return;
        }

        if (id == R.id.music_batch_move) {
            operateEventsListener.onBatchMove();
        } else if (id == R.id.music_batch_favo) {
            operateEventsListener.onBatchFavorite();
        } else if (id == R.id.music_batch_download) {
            operateEventsListener.onBatchDownload();
        }
    }

    private boolean isBatchBlocked() {
        if (adapter.isAllRestricted()) {
            ToastUtils.showShort(getContext(), getContext().getString(R.string.music_cannot_batch_cache));
            return true;
        }
        return false;
    }

    public void toggleEditMode() {
        // The adapter's edit flags change first, then the listener is told, then the footer and
        // labels switch. The bar refresh near the end reads the new editMode.
        editMode = !editMode;
        adapter.setItemsEditMode(editMode);

        if (operateEventsListener != null) {
            operateEventsListener.onEditModeChanged(editMode);
        }

        footerView.setVisibility(editMode ? VISIBLE : GONE);
        footerView.requestLayout();

        // For example, entering edit mode with cancelText null shows the music_cancel string, and
        // leaving it with manageText empty shows music_manage.
        rightText.setText(editMode ?
                (TextUtils.isEmpty(cancelText) ? getContext().getString(R.string.music_cancel) : cancelText)
                : (TextUtils.isEmpty(manageText) ? getContext().getString(R.string.music_manage) : manageText));
        leftImage.setImageResource(editMode ? R.drawable.music_icon_manage_songlist : R.drawable.music_list_icn_play);
        leftText.setText(editMode ? R.string.music_batch_manage : R.string.music_play_all);

        notifyDataChangeAndUpdateOperateBar();
        footerView.setSelectAll(false);
    }

    /**
     * Does nothing outside edit mode. Favorite, download and move need network, at least one
     * selection and isAllRestricted false. Delete needs only network and a selection. The
     * select-all box shows checked when every item is selected: 3 of 3 checks it, 2 of 3 does not,
     * and an empty list gives 0 == 0, so it also shows checked.
     */
    private void updateFooterButtons() {
        if (editMode) {
            boolean isNetworkAvailable = NetworkMonitor.getInstance().isOnlineNetwork();
            int selectedCount = adapter == null ? 0 : adapter.getSelectedCount();
            boolean isButtonEnable = adapter != null
                    && !adapter.isAllRestricted()
                    && isNetworkAvailable
                    && selectedCount != 0;
            footerView.setViewEnabled(R.id.music_batch_favo, isButtonEnable);
            footerView.setViewEnabled(R.id.music_batch_download, isButtonEnable);
            footerView.setViewEnabled(R.id.music_batch_move, isButtonEnable);

            footerView.setSelectAll(selectedCount == adapter.getItemCount());
            footerView.setViewEnabled(R.id.music_batch_delete,
                    isNetworkAvailable && selectedCount != 0);
        }
    }

    /**
     * The play-all image and text are enabled when isAllDownloadable is false. The count text
     * shows the selected count in edit mode and the total item count otherwise. The right text is
     * enabled only while online.
     */
    public void updateOperateBar() {
        boolean isPlayAllAvailable = !adapter.isAllDownloadable(getContext(),
                NetworkMonitor.getInstance().isOnlineNetwork());
        rightText.setEnabled(NetworkMonitor.getInstance().isOnlineNetwork());
        leftImage.setEnabled(isPlayAllAvailable);
        leftText.setEnabled(isPlayAllAvailable);
        numText.setText(editMode ?
                String.format(getContext().getString(R.string.music_myrecent_select_count), adapter.getSelectedCount())
                : String.format(getContext().getString(R.string.music_myrecent_song_count), adapter.getItemCount()));
    }

    /**
     * Both adapter calls notify the change listener, so the footer and bar refresh follows
     * automatically.
     */
    private void setAllSelected(boolean select) {
        if (select) {
            adapter.selectAllItems();
        } else {
            adapter.deselectAllItems();
        }
    }

    /**
     * The footer is updated before the bar; both read the adapter's current selection.
     */
    private void notifyDataChangeAndUpdateOperateBar() {
        updateFooterButtons();
        updateOperateBar();
    }

    public void setOperateEventsListener(OperateEventsListener operateEventsListener) {
        this.operateEventsListener = operateEventsListener;
    }

    public boolean getEditMode() {
        return editMode;
    }

    /**
     * Applies the builder, then posts the layout request so it runs on a later pass.
     */
    public void setupFooterView(FooterBatchEditView.Builder builder) {
        footerView.setBuilder(builder);
        footerView.post(() -> footerView.requestLayout());
    }

    /**
     * Only visibility changes now; the labels take effect the next time toggleEditMode sets the
     * right text.
     */
    public void setManageLabels(boolean show, String manageText, String cancelText) {
        rightText.setVisibility(show ? VISIBLE : GONE);
        this.manageText = manageText;
        this.cancelText = cancelText;
    }

    /**
     * Redraws every row and recomputes both bars. It is also the subscriber for the network state
     * stream.
     */
    public void onSelectionChanged(int index) {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        notifyDataChangeAndUpdateOperateBar();
    }

    /**
     * Attaches the given touch helper to the inner RecyclerView rather than to this frame.
     */
    public void applyRecyclerConfig(ItemTouchHelper itemTouchHelper) {
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public interface OperateEventsListener {
        /**
         * Called when the operate bar is clicked on
         *
         * @param enabled whether the left action of the operate bar is enabled.
         */
        void onEditToggled(boolean enabled);

        /**
         * Called when batch delete is clicked on
         */
        void onBatchDelete();

        /**
         * Called when batch move is clicked on
         */
        void onBatchMove();

        /**
         * Called when batch favorites is clicked on
         */
        void onBatchFavorite();

        /**
         * Called when batch download is clicked on
         */
        void onBatchDownload();

        /**
         * Called from toggleEditMode with the new mode, after the adapter's edit flags are set.
         */
        void onEditModeChanged(boolean editMode);
    }

    /**
     * Every callback is a no-op, so a subclass can override only the ones it uses.
     */
    public static class EmptyOperateEventsListener implements OperateEventsListener {

        @Override
        public void onBatchDelete() {
        }

        @Override
        public void onBatchMove() {
        }

        @Override
        public void onBatchFavorite() {
        }

        @Override
        public void onBatchDownload() {
        }

        @Override
        public void onEditToggled(boolean enabled) {
        }

        @Override
        public void onEditModeChanged(boolean editMode) {
        }
    }

    /**
     * Package-private callback through which OperableAdapter reports changes; setAdapter binds it
     * to this view.
     */
    interface DataChangeListener {
        void onDataChanged();
    }
}
