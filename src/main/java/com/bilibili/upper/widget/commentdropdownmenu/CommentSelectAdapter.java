package com.bilibili.upper.widget.commentdropdownmenu;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.CallbackViewHolder;
import app.player.CommentListFragment;
import app.player.DanmuListFragment;
import app.player.EventBus4;
import app.player.ResourceIds9;
import app.player.UploadReporter;
import app.player.VideoListFragment;

import com.bilibili.upper.activity.CommentListActivityV2;
import com.bilibili.upper.api.bean.ArticleItem;
import com.bilibili.upper.api.bean.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * desc : 项目的通用下拉菜单Adapter
 */

public class CommentSelectAdapter extends MenuItemListAdapter<DropDownMenuItem> {
    /**
     * Rows show a check by matching selectedId against a video's aid or an article's id. isSelect
     * is set on click but never cleared here.
     */
    public List<DropDownMenuItem> items;
    public long selectedId;
    public String selectedTitle;
    private final Fragment fragment;

    CommentSelectAdapter(Fragment fragment, List<DropDownMenuItem> items, long selectedId) {
        this.items = items;
        this.selectedId = selectedId;
        this.fragment = fragment;
    }

    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResourceIds9.layout.bili_app_layout_list_item_upper_comment_select_av, parent, false);
        return new AvSelectViewHolder(view, this);
    }

    @Override
    public void bindView(CallbackViewHolder holder, int position, View convertView) {
        AvSelectViewHolder viewHolder = (AvSelectViewHolder) holder;
        viewHolder.bind(items.get(position), selectedId);
        holder.itemView.setTag(items.get(position));
        // position is captured at bind time, so the listener acts on that index until the row is
        // rebound.
        holder.itemView.setOnClickListener(v -> {
            DropDownMenuItem item = items.get(position);
            // Other item types leave selectedId and selectedTitle unchanged, but are still passed
            // on below.
            if (item instanceof VideoItem) {
                items.get(position).isSelect = true;
                selectedId = ((VideoItem) items.get(position)).aid;
                selectedTitle = ((VideoItem) items.get(position)).title;
            } else if (item instanceof ArticleItem) {
                items.get(position).isSelect = true;
                selectedId = ((ArticleItem) items.get(position)).id;
                selectedTitle = ((ArticleItem) items.get(position)).title;
            }
            g();

            // CommentListFragment gets the filter directly. Video and danmu lists go through
            // CommentListActivityV2 with types 2 and 0 respectively.
            if (fragment instanceof CommentListFragment) {
                ((CommentListFragment) fragment).applyFilter(new CommentListFragment.CommentFilter(selectedId, selectedTitle));
            }
            //UP主投稿视频评论列表
            if (fragment instanceof VideoListFragment) {
                //上报主动筛选评论
                UploadReporter.reportVideoCommentVideoSelectClick();
                if (fragment.getActivity() instanceof CommentListActivityV2) {
                    ((CommentListActivityV2) fragment.getActivity()).setVideoFilter(selectedId, selectedTitle, 2);
                }
                //UP主投稿弹幕列表
            } else if (fragment instanceof DanmuListFragment) {
                if (fragment.getActivity() instanceof CommentListActivityV2) {
                    ((CommentListActivityV2) fragment.getActivity()).setVideoFilter(selectedId, selectedTitle, 0);
                }
                EventBus4.getInstance().post(item);
                EventBus4.getInstance().post(new DanmuListFragment.PositionEvent(position));
                //主动选择弹幕列表=视频项
                UploadReporter.reportDanmukuVideoSelectClick();
            }
        });
    }

    /**
     * Returns 0 while no list is set.
     */
    @Override
    public int a() {
        return items == null ? 0 : items.size();
    }

    /**
     * Keeps the caller's list as given, so later changes to it show here.
     */
    @Override
    public void updateItems(ArrayList<DropDownMenuItem> items) {
        this.items = items;
    }
}
