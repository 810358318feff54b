package app.player;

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
 */
public class FavoriteDialogFragment extends BottomSheetDialogFragment {
    public static final String ARG_MEDIA_ID = "media_id";
    public static final String ARG_SONG_ID = ARG_MEDIA_ID;
    public static final String ARG_MEDIA_TYPE = "media_type";
    public static final String ARG_TYPE = ARG_MEDIA_TYPE;

    public interface Callback {
        void onResult(boolean unfavorited);
    }

    private Callback callback;
    private long mediaId;
    private int mediaType;
    private final List<PlaySet> folders = new ArrayList<>();
    private final Set<Long> original = new HashSet<>();
    private final Set<Long> checked = new HashSet<>();
    private RecyclerView.Adapter<FolderHolder> adapter;

    public void setCallback(Callback callback) {
        this.callback = callback;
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
        }
        view.findViewById(R.id.add_folder).setVisibility(View.GONE);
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
        BiliAccount account = BiliAccount.getInstance(getContext());
        ServiceFactory.create(PlaySetService.class)
                .getCreatedPlaySet(account.getAccessKey(), account.getMid(), 1, 100, String.valueOf(mediaId), String.valueOf(mediaType))
                .enqueue(new ApiCallback<PlaySetPageData>() {
                    @Override
                    public void onDataSuccess(@Nullable PlaySetPageData data) {
                        folders.clear();
                        if (data != null && data.list != null) {
                            folders.addAll(data.list);
                        }
                        for (PlaySet folder : folders) {
                            if (folder.hasCurrentVideo()) {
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

    private void submit() {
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
