/*
 * Shows a bottom sheet that lists the user's favourite folders and lets the user tick the folders
 * that should hold one song. onViewCreated reads the song id and flag arguments, sizes the sheet
 * after layout, and fetches the folders; the folders already holding the song become both the
 * adapter's selection and the originalFolders baseline. Checkbox toggles edit the adapter's
 * selectedFolders list in place. A folder created on the edit page comes back through
 * onActivityResult and is inserted and selected. Complete calls the FolderSelectListener only when
 * the selection differs from the baseline; otherwise it just dismisses. onDismiss drops the
 * listener and cancels the fetch.
 */
package app.player;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ViewUtils;
import app.player.ToastUtils;
import com.bilibili.music.app.domain.favorite.FavoriteFolder;
import com.bilibili.music.app.domain.favorite.FavoriteFolderListPage;
import com.bilibili.music.app.domain.song.SongRepositoryImpl;
import com.bilibili.music.app.ui.menus.edit.EditMenuPager;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class FavoriteFolderDialog extends BottomSheetDialogFragment {
    private FolderAdapter adapter = null;
    /**
     * This field is cleared in onDismiss. While it is null, the Complete button does nothing at
     * all, not even dismiss.
     */
    private FolderSelectListener selectListener;
    private long songId = 0;
    /**
     * This flag is read from the arguments and is passed through unchanged to the listener.
     */
    private boolean preCollected;
    private Subscription subscription;
    /**
     * Copy of the folders that held the song when the list loaded, used as the baseline for change
     * detection. It stays null if the fetch never delivers.
     */
    private List<FavoriteFolder> originalFolders;

    public interface FolderSelectListener {

        /**
         * Receives the adapter's live selection list, the song id and the pre-collected flag when
         * Complete finds a change.
         */
        void onFoldersSelected(List<FavoriteFolder> list, long j, boolean z);
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music_fragment_bottom_sheet_favoritefolder, container, false);
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        if (getArguments() != null) {
            // songId must be set before the fetch result arrives, because that result is filtered
            // with isFavorited(songId).
            this.songId = getArguments().getLong("args_song_id", 0);
            this.preCollected = getArguments().getBoolean("args_pre_collected", false);
        }
        // This runs after the view is attached, so the bottom sheet's root container exists. By
        // then the activity may be gone, hence the checks.
        view.post(new Runnable() {
            public void run() {
                if (FragmentUtils.isActivityAlive(FavoriteFolderDialog.this.getActivity()) && FavoriteFolderDialog.this.getView() != null) {
                    View rootContainer = ViewUtils.findRootContainer(FavoriteFolderDialog.this.getView());
                    if (rootContainer != null) {
                        // The height is the screen height minus a 16:9 strip at full screen width.
                        // For example, a 1080x1920 screen gives 1080*9/16 = 607 under integer
                        // division, so the height is 1313 px. The peek height is set to match, so
                        // the sheet opens fully expanded.
                        rootContainer.getLayoutParams().height = ViewUtils.getScreenHeight(rootContainer.getContext()) - ((ViewUtils.getScreenWidth(rootContainer.getContext()) * 9) / 16);
                        BottomSheetBehavior.from(rootContainer).setPeekHeight(rootContainer.getLayoutParams().height);
                        FavoriteFolderDialog.this.getView().requestLayout();
                    }
                }
            }
        });
        // The result is delivered on the main thread. On success, every folder reporting
        // isFavorited for the song is pre-selected. On error, a short toast is shown and the
        // dialog is dismissed, allowing state loss.
        this.subscription = SongRepositoryImpl.getInstance(getContext()).fetchFavoriteFolders().observeOn(RxSchedulers.mainThreadScheduler()).subscribe(new Action1<FavoriteFolderListPage>() {
            public void call(FavoriteFolderListPage page) {
                List<FavoriteFolder> selectedFolders = new ArrayList();
                if (page != null && page.list != null) {
                    for (FavoriteFolder folder : page.list) {
                        if (folder.isFavorited(FavoriteFolderDialog.this.songId)) {
                            selectedFolders.add(folder);
                        }
                    }
                }
                FavoriteFolderDialog.this.updateFolders(page.list, selectedFolders);
            }
        }, new Action1<Throwable>() {
            public void call(Throwable throwable) {
                ToastUtils.showShort(FavoriteFolderDialog.this.getContext(), "收藏夹获取失败");
                FavoriteFolderDialog.this.dismissAllowingStateLoss();
            }
        });
    }

    private void initViews(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        Button completeButton = (Button) view.findViewById(R.id.complete);
        TextView addFolderView = (TextView) view.findViewById(R.id.add_folder);
        this.adapter = new FolderAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(this.adapter);
        addFolderView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DataStatistics.getInstance().reportEvent("click_create_menu_from_favo");
                PageOpener.openFromFragment(FavoriteFolderDialog.this, new EditMenuPager(null, true), 1);
            }
        });
        completeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean isFoldersChanged = true;
                DataStatistics.getInstance().reportEvent("song_detail_click_favor_over");
                if (FavoriteFolderDialog.this.selectListener != null && FavoriteFolderDialog.this.adapter.folders != null) {
                    List<FavoriteFolder> selectedFolders = FavoriteFolderDialog.this.adapter.selectedFolders;
                    // Only report a selection that differs from the one loaded initially
                    if (selectedFolders == null && FavoriteFolderDialog.this.originalFolders == null) {
                        isFoldersChanged = false;
                    } else {
                        // If exactly one of the two lists is null, that counts as a change, even
                        // if the other list is empty.
                        if (selectedFolders == null || FavoriteFolderDialog.this.originalFolders == null) {
                            isFoldersChanged = true;
                        } else if (selectedFolders.size() != FavoriteFolderDialog.this.originalFolders.size()) {
                            isFoldersChanged = true;
                        } else {
                            isFoldersChanged = false;
                            for (FavoriteFolder folder : selectedFolders) {
                                if (!FavoriteFolderDialog.this.originalFolders.contains(folder)) {
                                    isFoldersChanged = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (isFoldersChanged) {
                        // On a change, the dialog is left open for the listener to handle. Without
                        // a change, it simply closes.
                        FavoriteFolderDialog.this.selectListener.onFoldersSelected(FavoriteFolderDialog.this.adapter.selectedFolders, FavoriteFolderDialog.this.songId, FavoriteFolderDialog.this.preCollected);
                    } else {
                        FavoriteFolderDialog.this.dismiss();
                    }
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Request code 1 matches the one used when opening the
        // create-menu page, and the new folder arrives in the "folder" parcelable extra.
        if (resultCode == -1) {
            switch (requestCode) {
                case 1:
                    addFolder((FavoriteFolder) data.getParcelableExtra("folder"));
                    return;
                default:
                    return;
            }
        }
    }

    public void onDismiss(DialogInterface dialog) {
        this.selectListener = null;
        if (this.subscription != null && !this.subscription.isUnsubscribed()) {
            this.subscription.unsubscribe();
        }
        super.onDismiss(dialog);
    }

    public void setSelectListener(FolderSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    private void updateFolders(List<FavoriteFolder> folders, List<FavoriteFolder> selectedFolders) {
        // The lists are handed straight to the adapter, and checkbox toggles mutate
        // selectedFolders in place. That is why originalFolders takes a copy rather than sharing
        // the list.
        this.adapter.folders = folders;
        this.adapter.selectedFolders = selectedFolders;
        if (selectedFolders != null) {
            this.originalFolders = new ArrayList(selectedFolders);
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Adds a folder returned from the create page and marks it selected. Either list is created
     * here if the fetch has not filled it yet. A folder already present, compared by equals, is
     * not added twice.
     */
    private void addFolder(FavoriteFolder newFolder) {
        List<FavoriteFolder> folders = this.adapter.folders;
        List<FavoriteFolder> selectedFolders = this.adapter.selectedFolders;
        if (folders == null) {
            folders = new ArrayList();
            this.adapter.folders = folders;
        }
        if (selectedFolders == null) {
            selectedFolders = new ArrayList();
            this.adapter.selectedFolders = selectedFolders;
        }
        if (!folders.contains(newFolder)) {
            // New folders go below the default and video-transfer folders
            int position = 0;
            // Example: folders [default, videoTrans, X] give position 2, [default, X] give 1, and
            // [X] gives 0. A video-transfer folder at index 1 gives 2 even when index 0 is not the
            // default folder.
            int defaultCount = (folders.size() < 1 || folders.get(0) == null || !((FavoriteFolder) folders.get(0)).isDefault()) ? 0 : 1;
            int videoTransCount = (folders.size() < 2 || folders.get(1) == null || !((FavoriteFolder) folders.get(1)).isVideoTrans()) ? 0 : 1;
            if (defaultCount != 0) {
                position = 1;
            }
            if (videoTransCount != 0) {
                position = 2;
            }
            folders.add(position, newFolder);
        }
        if (!selectedFolders.contains(newFolder)) {
            selectedFolders.add(newFolder);
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Displays the folders and keeps selectedFolders in step with the checkboxes. Both lists are
     * assigned from outside by updateFolders and addFolder.
     */
    private class FolderAdapter extends RecyclerView.Adapter {
        private List<FavoriteFolder> folders;
        private List<FavoriteFolder> selectedFolders;

        class FolderViewHolder extends RecyclerView.ViewHolder {
            CheckBox checkBox;
            TextView contentNumView;
            View lineView;
            TextView stateView;
            TextView titleView;

            public FolderViewHolder(View itemView) {
                super(itemView);
                this.titleView = (TextView) itemView.findViewById(R.id.title);
                this.stateView = (TextView) itemView.findViewById(R.id.favorite_state);
                this.contentNumView = (TextView) itemView.findViewById(R.id.favorite_content_num);
                this.lineView = itemView.findViewById(R.id.line);
                this.checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            }
        }

        private FolderAdapter() {
            this.selectedFolders = new ArrayList();
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public int getItemCount() {
            // Zero is returned until folders is assigned. This guarantees that bindItem and the
            // checkbox listener only index a non-null list.
            if (this.folders == null || this.folders.isEmpty()) {
                return 0;
            }
            return this.folders.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((FolderViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public FolderViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.music_popupwindow_favoritelist_list_item, parent, false));
        }

        /**
         * The checked-change listener is attached before setChecked, so the binding's own
         * setChecked call fires it. That call re-applies the membership the row already has, which
         * leaves the selection unchanged.
         */
        public void bindItem(final FolderViewHolder holder, int position) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    holder.checkBox.toggle();
                }
            });
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                    if (FolderAdapter.this.selectedFolders == null) {
                        FolderAdapter.this.selectedFolders = new ArrayList();
                    }
                    // The position is resolved at click time rather than captured at bind time,
                    // because the holder may have been rebound since. A negative value means the
                    // holder is not currently bound, and the click is ignored.
                    int position = holder.getAdapterPosition();
                    if (position >= 0) {
                        FavoriteFolder changedFolder = (FavoriteFolder) FolderAdapter.this.folders.get(position);
                        if (b) {
                            if (!FolderAdapter.this.selectedFolders.contains(changedFolder)) {
                                FolderAdapter.this.selectedFolders.add(changedFolder);
                            }
                        } else {
                            FolderAdapter.this.selectedFolders.remove(changedFolder);
                        }
                    }
                }
            });
            FavoriteFolder folder = (FavoriteFolder) this.folders.get(position);
            holder.titleView.setText(folder.name);
            holder.stateView.setText(folder.isPublic() ? "公开 · " : "私密 · ");
            String str = folder.recordNum + "个内容";
            holder.contentNumView.setText(str);
            if (this.selectedFolders.contains(folder)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // The divider is hidden on the last row only.
            if (position == getItemCount() - 1) {
                holder.lineView.setVisibility(View.INVISIBLE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }
        }
    }
}
