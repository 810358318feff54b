package app.player;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.upper.widget.commentdropdownmenu.DropDownMenuContentV2;
import com.bilibili.upper.widget.commentdropdownmenu.DropDownMenuHead;
import com.bilibili.upper.widget.commentdropdownmenu.DropDownMenuItem;
import com.bilibili.upper.widget.commentdropdownmenu.MenuItemListAdapter;

import java.util.ArrayList;

/**
 * Sort menu. A click on row i selects SORT_MAP[i], so items must follow the order ctime, like,
 * count and hold at most three entries.
 */
public class SortDropDownAdapter extends MenuItemListAdapter<DropDownMenuItem> {

    private final DropDownMenuHead menuHead;
    private final DropDownMenuContentV2 menuContent;
    private ArrayList<DropDownMenuItem> items;
    private String sort = "";
    private static final String[] SORT_MAP = {"ctime", "like", "count"};
    private CommentListFragment listener2;

    /**
     * Clicks call listener2, so the fragment passed must be a CommentListFragment.
     */
    public SortDropDownAdapter(DropDownMenuHead dropDownMenuHead, DropDownMenuContentV2 dropDownMenuContent,Fragment context) {
        menuHead = dropDownMenuHead;
        menuContent = dropDownMenuContent;
        if (context instanceof CommentListFragment) {
            listener2 = (CommentListFragment)context;
        }
    }

    @Override
    public void updateItems(ArrayList<DropDownMenuItem> items) {
        this.items = items;
    }

    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(UpperR.Layout2.bili_app_item_filter_list, viewGroup, false);
        return new SortViewHolder(inflate,this);
    }

    @Override
    public void bindView(CallbackViewHolder holder, int position, View v) {
        DropDownMenuItem item = items.get(holder.getAdapterPosition());
        holder.itemView.setOnClickListener(
                (view -> {
                    // Exactly one item ends up selected. The chosen key is sent to the fragment,
                    // the menu closes and the choice is reported.
                    for (int i = 0; i < items.size(); i++) {
                        if (i == holder.getAdapterPosition()) {
                            items.get(i).isSelect = true;
                            sort = SORT_MAP[i];
                            listener2.setSortKey(sort);
                            menuHead.clearSelection();
                            menuContent.hide();

                            InfoEyesManager.reportDeprecatedStatic("mp_comment_list_sort_select", new String[]{"sort_id", sort});

                            switch (sort){
                                case "ctime":  //最新

                                    break;
                                case "like":    //最热

                                    break;
                                case "count":   //回复最多
                                    break;
                            }

                            // The sort label lives in the third header cell (index 2); it shows
                            // the clicked item's name with the arrow reset.
                            View viewNew = menuHead.getMenuContainer().getChildAt(2);
                            TextView menuTimeNew = (TextView) viewNew.findViewById(UpperR.Id.menu);
                            ImageView arrowNew = (ImageView) viewNew.findViewById(UpperR.Id.arrow);
                            menuTimeNew.setText(item.name);
                            arrowNew.setSelected(false);

                            if(listener2 instanceof VideoListFragment) {
                                // Reported with a 1-based position, and only for
                                // VideoListFragment.
                                UploadReporter.reportVideoCommentOrderSelectClick(i + 1);
                            }
                        } else {
                            items.get(i).isSelect = false;
                        }
                    }
                    g();
                })
        );
        ((SortViewHolder)holder).bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private static class SortViewHolder extends CallbackViewHolder {

        final TextView titleView;

        public SortViewHolder(View itemView, SortDropDownAdapter adapter) {
            super(itemView, adapter);
            titleView = (TextView)itemView.findViewById(UpperR.Id.tv_title);
        }

        private void bind(DropDownMenuItem item){
            titleView.setText(item.name);
            titleView.setSelected(item.isSelect);
            // Bold is set both ways because holders are reused for other rows.
            if(item.isSelect) {
                titleView.getPaint().setFakeBoldText(true);
            }else {
                titleView.getPaint().setFakeBoldText(false);
            }
            itemView.setEnabled(true);
        }
    }
}
