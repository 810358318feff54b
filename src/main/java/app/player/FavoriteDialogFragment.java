package app.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.playset.api.PlaySet;
import com.bilibili.playset.api.PlaySetPageData;
import com.bilibili.playset.api.PlaySetService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Puts a medium (a song or a video of a playlist: its id and type) into the account's favourite
 * folders: the folders are listed with the ones holding it checked, and done sends the folders
 * that were checked and unchecked. The callback hears whether the medium left every folder.
 * Given several media (KEY_MEDIA_IDS, "id:type," each, as a playlist's batch edit sends them), it
 * puts them all into the folders checked, leaving out the playlist that they come from
 * (KEY_PLAYLIST_ID); a folder can be created from it there, and the listener hears both.
 */
public class FavoriteDialogFragment extends BottomSheetDialogFragment {
    public static final String ARG_MEDIA_ID = "media_id";
    public static final String ARG_SONG_ID = ARG_MEDIA_ID;
    public static final String ARG_MEDIA_TYPE = "media_type";
    public static final String ARG_TYPE = ARG_MEDIA_TYPE;
    public static final String KEY_ATTR = "attr";
    public static final String KEY_PLAYLIST_ID = "playlist_id";
    public static final String KEY_MEDIA_IDS = "media_ids";
    public static final String KEY_MEDIA_COUNT = "media_count";
    private static final int REQUEST_CREATE_FOLDER = 1;

    public interface Callback {
        void onResult(boolean unfavorited);
    }

    public interface Listener {
        void onFavoriteSuccess();

        void onCreateFolder();
    }

    private Callback callback;
    private Listener listener;
    private String mediaIds;
    private long playlistId;
    private long mediaId;
    private int mediaType;
    private final List<PlaySet> folders = new ArrayList<>();
    private final Set<Long> original = new HashSet<>();
    private final Set<Long> checked = new HashSet<>();
    private RecyclerView.Adapter<FolderHolder> adapter;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music_fragment_bottom_sheet_favoritefolder, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            mediaId = getArguments().getLong(ARG_MEDIA_ID);
            mediaType = getArguments().getInt(ARG_MEDIA_TYPE);
            mediaIds = getArguments().getString(KEY_MEDIA_IDS);
            playlistId = getArguments().getLong(KEY_PLAYLIST_ID);
        }
        View addFolder = view.findViewById(R.id.add_folder);
        addFolder.setVisibility(mediaIds == null ? View.GONE : View.VISIBLE);
        addFolder.setOnClickListener(v -> Router.getGlobal().withFragment(this).withRequestCode(REQUEST_CREATE_FOLDER)
                .open("activity://playset/box/create"));
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecyclerView.Adapter<FolderHolder>() {
            @Override
            public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new FolderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.music_popupwindow_favoritelist_list_item, parent, false));
            }

            @Override
            public void onBindViewHolder(FolderHolder holder, int position) {
                holder.bind(folders.get(position), position == folders.size() - 1);
            }

            @Override
            public int getItemCount() {
                return folders.size();
            }
        };
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.complete).setOnClickListener(v -> submit());
        loadFolders();
    }

    private void loadFolders() {
        BiliAccount account = BiliAccount.getInstance(getContext());
        ServiceFactory.create(PlaySetService.class)
                .getCreatedPlaySet(account.getAccessKey(), account.getMid(), 1, 100,
                        mediaIds == null ? String.valueOf(mediaId) : null, mediaIds == null ? String.valueOf(mediaType) : null)
                .enqueue(new ApiCallback<PlaySetPageData>() {
                    @Override
                    public void onDataSuccess(@Nullable PlaySetPageData data) {
                        folders.clear();
                        if (data != null && data.list != null) {
                            folders.addAll(data.list);
                        }
                        for (PlaySet folder : new ArrayList<>(folders)) {
                            if (mediaIds != null && folder.id == playlistId) {
                                folders.remove(folder);
                            } else if (mediaIds == null && folder.hasCurrentVideo()) {
                                original.add(folder.id);
                            }
                        }
                        checked.addAll(original);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable t) {
                        ToastUtils.showShort(getContext(), "收藏夹获取失败");
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public boolean isCancel() {
                        return getView() == null;
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CREATE_FOLDER && resultCode == Activity.RESULT_OK) {
            if (listener != null) {
                listener.onCreateFolder();
            }
            loadFolders();
        }
    }

    private void submit() {
        if (mediaIds != null) {
            submitAll();
            return;
        }
        List<Long> added = new ArrayList<>();
        List<Long> removed = new ArrayList<>();
        for (PlaySet folder : folders) {
            if (checked.contains(folder.id) && !original.contains(folder.id)) {
                added.add(folder.id);
            } else if (!checked.contains(folder.id) && original.contains(folder.id)) {
                removed.add(folder.id);
            }
        }
        if (added.isEmpty() && removed.isEmpty()) {
            dismiss();
            return;
        }
        BiliAccount account = BiliAccount.getInstance(getContext());
        final boolean unfavorited = checked.isEmpty();
        ServiceFactory.create(PlaySetService.class)
                .favVideo(account.getAccessKey(), mediaId, mediaType, TextUtils.join(",", added), TextUtils.join(",", removed))
                .enqueue(new ApiCallback<JSONObject>() {
                    @Override
                    public void onDataSuccess(@Nullable JSONObject data) {
                        if (callback != null) {
                            callback.onResult(unfavorited);
                        }
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onError(Throwable t) {
                        ToastUtils.showShort(getContext(), "收藏失败");
                    }

                    @Override
                    public boolean isCancel() {
                        return getView() == null;
                    }
                });
    }

    /** Each medium of the batch goes into every folder checked, one request a medium. */
    private void submitAll() {
        if (checked.isEmpty()) {
            dismiss();
            return;
        }
        BiliAccount account = BiliAccount.getInstance(getContext());
        String folderIds = TextUtils.join(",", checked);
        final List<String> pending = new ArrayList<>();
        for (String media : mediaIds.split(",")) {
            if (media.contains(":")) {
                pending.add(media);
            }
        }
        for (String media : new ArrayList<>(pending)) {
            String[] idType = media.split(":");
            ServiceFactory.create(PlaySetService.class)
                    .favVideo(account.getAccessKey(), Long.parseLong(idType[0]), Integer.parseInt(idType[1]), folderIds, "")
                    .enqueue(new ApiCallback<JSONObject>() {
                        @Override
                        public void onDataSuccess(@Nullable JSONObject data) {
                            pending.remove(media);
                            if (pending.isEmpty()) {
                                if (listener != null) {
                                    listener.onFavoriteSuccess();
                                }
                                dismissAllowingStateLoss();
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            ToastUtils.showShort(getContext(), "收藏失败");
                        }

                        @Override
                        public boolean isCancel() {
                            return getView() == null;
                        }
                    });
        }
    }

    private class FolderHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView state;
        private final TextView count;
        private final View line;
        private final CheckBox checkBox;

        FolderHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            state = (TextView) itemView.findViewById(R.id.favorite_state);
            count = (TextView) itemView.findViewById(R.id.favorite_content_num);
            line = itemView.findViewById(R.id.line);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }

        void bind(PlaySet folder, boolean last) {
            title.setText(folder.title);
            state.setText(folder.isPublic() ? "公开 · " : "私密 · ");
            count.setText(folder.count + "个内容");
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checked.contains(folder.id));
            checkBox.setOnCheckedChangeListener((button, isChecked) -> {
                if (isChecked) {
                    checked.add(folder.id);
                } else {
                    checked.remove(folder.id);
                }
            });
            itemView.setOnClickListener(v -> checkBox.toggle());
            line.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
