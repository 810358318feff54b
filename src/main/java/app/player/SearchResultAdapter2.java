/*
 * Shows search results as a flat RecyclerView list whose item type doubles as the view type: 0
 * section titles, 1 chat groups, 2 friends and 3 the online search entry. buildItems turns a
 * SearchInfo into a groups section, then a friends section, each headed by a title row only when
 * non-empty. updateResults rebuilds the list and appends the keyword and footer items if set.
 * Group and friend row clicks go to the SearchActionListener; the footer row opens friend search.
 */
package app.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bilibili.bplus.im.entity.ChatGroup;
import com.bilibili.bplus.im.entity.SearchInfo;
import com.bilibili.bplus.im.entity.User;
import com.bilibili.bplus.im.friend.SearchFriendActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null after clearResults; otherwise rebuilt by updateResults.
     */
    private List<SearchItem> items;
    private LayoutInflater inflater;
    private Context context;
    private SearchActionListener listener;
    /**
     * Appended after the results by updateResults when non-null; footerItem's name is also the
     * query of the online search row.
     */
    private SearchItem searchKeywordItem;
    private SearchItem footerItem;
    private boolean showOnlineSearch;

    /**
     * A null searchInfo yields an empty list.
     */
    public SearchResultAdapter2(Context context, SearchInfo searchInfo, boolean showOnlineSearch) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = buildItems(searchInfo);
        this.showOnlineSearch = showOnlineSearch;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        // 0: section title, 3: online search entry, others: group / friend rows
        switch (viewType) {
            case 0:
                view = inflater.inflate(ImageResources.LayoutRes2.item_search_title, parent, false);
                viewHolder = new TitleViewHolder(view);
                break;
            case 3:
                view = inflater.inflate(ImageResources.LayoutRes2.item_search_go_net, parent, false);
                viewHolder = new NetViewHolder(view);
                break;
            default:
                view = inflater.inflate(ImageResources.LayoutRes2.item_search_view, parent, false);
                viewHolder = new UserViewHolder(view);
                break;

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class, which onCreateViewHolder chose from the view type.
        if (holder instanceof UserViewHolder) {
            bindUserItem((UserViewHolder) holder, position);
        } else if (holder instanceof TitleViewHolder) {
            bindTitleItem((TitleViewHolder) holder, position);
        } else if (holder instanceof NetViewHolder) {
            bindNetItem((NetViewHolder) holder, position);
        }
    }

    private void bindNetItem(NetViewHolder holder, int position) {
        SearchItem item = items.get(position);
        // The row's label is a fixed prefix followed by the item's name.
        holder.nameText.setText("搜索：" + item.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics2.reportShow("im_search_online");
                // Searches for footerItem's name, not the clicked row's, so footerItem must be set
                // whenever a type 3 row is shown.
                context.startActivity(SearchFriendActivity.createIntent(context, footerItem.name, true));
            }
        });
    }

    private void bindTitleItem(TitleViewHolder holder, int position) {
        SearchItem item = items.get(position);
        // The first row hides its divider so the list does not start with a line.
        if (position == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        if (item != null) holder.titleText.setText(item.name);
    }

    private void bindUserItem(UserViewHolder holder, int position) {
        if (items == null || items.size() <= 0) {
            return;
        }
        final SearchItem item = items.get(position);
        if (item == null) {
            return;
        }
        // A non-empty URL is loaded through ImageLoaderFacade along with ic_noface; a null or
        // empty one shows the default avatar drawable.
        if (item.avatarUrl != null && !item.avatarUrl.equals("")) {
            ImageLoaderFacade.display(context, holder.avatar, item.avatarUrl, ImageResources.DrawableRes2.ic_noface);
        } else {
            holder.avatar.setImageResource(ImageResources.DrawableRes2.ic_im_avator_default);
        }

        // Null or empty names clear the text, so a recycled row does not keep an old name.
        if (item.name != null && !item.name.equals("")) {
            holder.name.setText(item.name);
        } else {
            holder.name.setText("");
        }
        // Visibility is set both ways because holders are recycled between rows.
        if (item.official) {
            holder.officialMark.setVisibility(View.VISIBLE);
        } else {
            holder.officialMark.setVisibility(View.GONE);
        }
        // Medals show only on group rows of groupType 0 that have a medal name; friend rows keep
        // groupType -100 and never qualify.
        boolean showMedal = item.type == 1 && !TextUtils.isEmpty(item.medalName) && item.groupType == 0;
        holder.medal.setVisibility(showMedal ? View.VISIBLE : View.GONE);
        if (showMedal) {
            holder.medal.setText(item.medalName);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener clicks do nothing, and only types 1 and 2 reach it.
                if (listener != null) {
                    if (item.type == 1) {
                        Analytics2.reportShow("im_search_group");
                        listener.onGroupClick(item.name, item.id);
                    } else if (item.type == 2) {
                        Analytics2.reportShow("im_search_single");
                        listener.onSingleClick(item.name, item.id);
                    }
                }
            }
        });
        // Hides the separator on the last row or before a title. Example: for [title, g1, g2,
        // title, f1], g2 at position 2 is followed by a type 0 row and f1 is last, so both lose
        // the line while g1 keeps it.
        if (position == getItemCount() - 1 || getItemViewType(position + 1) == 0) {
            holder.viewLine.setVisibility(View.GONE);
        } else {
            holder.viewLine.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Replaces the list rather than merging, then refreshes every row.
     */
    public void updateResults(SearchInfo searchInfo) {
        items = buildItems(searchInfo);
        if (searchKeywordItem != null) {
            items.add(searchKeywordItem);
        }
        if (footerItem != null) {
            items.add(footerItem);
        }
        notifyDataSetChanged();
    }

    /**
     * With items null, getItemCount returns 0, so the list shows nothing.
     */
    public void clearResults() {
        items = null;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both count as zero rows.
        if (items != null && items.size() > 0) {
            return items.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (items != null && items.size() > 0) {
            return items.get(position).type;
        }
        return 0;
    }

    public void setListener(SearchActionListener listener) {
        this.listener = listener;
    }

    public interface SearchActionListener {
        void onSingleClick(String name, long id);

        void onGroupClick(String name, long id);
    }

    /**
     * Groups precede friends, and each section's title comes before its rows.
     */
    private List<SearchItem> buildItems(SearchInfo searchInfo) {
        List<SearchItem> items = new ArrayList<>();

        if (searchInfo != null) {
            items = addChatGroups(items, searchInfo);
            items = addFriends(items, searchInfo);
        }
        return items;
    }


    /**
     * 添加频道
     */
    private List<SearchItem> addChatGroups(List<SearchItem> items, SearchInfo searchInfo) {
        // Chat groups of type 2 are flagged official, and each group's type is kept for the medal
        // check.
        List<ChatGroup> chatGroups = searchInfo.mChatGroups;
        if (chatGroups != null && chatGroups.size() > 0) {
            addTitle(items, context.getString(ImageResources.StringRes.im_our_alliance));
            for (ChatGroup chatGroup : chatGroups) {
                SearchItem item = new SearchItem();
                item.id = chatGroup.getId();
                item.avatarUrl = chatGroup.getCover();
                item.name = chatGroup.getName();
                item.medalName = chatGroup.getFansMedalName();
                item.type = 1;
                item.groupType = chatGroup.getType();
                if (chatGroup.getType() == 2) {
                    item.official = true;
                }
                items.add(item);
            }
        }
        return items;
    }

    /**
     * 添加好友
     */
    private List<SearchItem> addFriends(List<SearchItem> items, SearchInfo searchInfo) {
        List<User> userList = searchInfo.mUserList;
        if (userList != null && userList.size() > 0) {
            addTitle(items, context.getString(ImageResources.StringRes.title_search_friends));
            for (User user : userList) {
                SearchItem item = new SearchItem();
                item.id = user.getId();
                item.avatarUrl = user.getFace();
                item.name = user.getNickName();
                // Friend rows set no groupType, so it stays at -100.
                item.type = 2;
                items.add(item);
            }
        }
        return items;
    }

    /**
     * A title row is a type 0 item whose name holds the header text.
     */
    private List<SearchItem> addTitle(List<SearchItem> items, String title) {
        SearchItem item = new SearchItem();
        item.type = 0;
        item.name = title;
        items.add(item);
        return items;
    }

    /**
     * One list entry. Its type is the view type, and groupType defaults to -100 for anything that
     * is not a chat group.
     */
    private class SearchItem {
        long id;
        String avatarUrl;
        String name;
        int type;

        boolean official;
        String medalName;

        int groupType = -100;
    }

    /**
     * Caches the row's views by id so binding does not look them up again.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView name;
        private RelativeLayout root;
        private ImageView officialMark;
        private TextView medal;
        private View viewLine;

        public UserViewHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(ImageResources.Id.avatar);
            name = (TextView) view.findViewById(ImageResources.Id.name);
            root = (RelativeLayout) view.findViewById(ImageResources.Id.root);
            officialMark = (ImageView) view.findViewById(ImageResources.Id.official_mark);

            medal = (TextView) view.findViewById(ImageResources.Id.medal);
            // viewLine is the separator that bindUserItem hides at section ends.
            viewLine = view.findViewById(ImageResources.Id.view_line);
        }
    }

    private static class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private View divider;

        TitleViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(ImageResources.Id.title);
            divider = view.findViewById(ImageResources.Id.view_divider);
        }
    }

    /**
     * Online search row; only its name text is bound.
     */
    private static class NetViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;

        NetViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(ImageResources.Id.name);
        }
    }
}
