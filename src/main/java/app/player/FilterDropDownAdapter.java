/*
 * Backs a filter drop-down made of a header row, one row per option, and a footer row holding a
 * hide switch. Choosing an option row marks it alone as selected, maps its index to a keyword,
 * closes the menu and rewrites the second header entry with the chosen label. It then hands the
 * keyword and switch state to the owning fragment. Toggling the switch goes through the same
 * header update and callback with the current keyword, so the fragment always receives the pair
 * together. keyword, duration and hideSwitchState persist between clicks and feed each update.
 */
package app.player;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.upper.widget.commentdropdownmenu.DropDownMenuContentV2;
import com.bilibili.upper.widget.commentdropdownmenu.DropDownMenuHead;
import com.bilibili.upper.widget.commentdropdownmenu.DropDownMenuItem;
import com.bilibili.upper.widget.commentdropdownmenu.MenuItemListAdapter;

import java.util.ArrayList;

public class FilterDropDownAdapter extends MenuItemListAdapter<DropDownMenuItem>{

    private final DropDownMenuHead menuHead;
    private final DropDownMenuContentV2 menuContent;
    public ArrayList<DropDownMenuItem> items;
    /**
     * Label written into the header entry after a change; it holds a default label until an option
     * is picked.
     */
    private String duration = "全部时间";
    private String keyword = "";
    /**
     * KEYWORD_MAP[i] is the keyword for the i-th option row; for example the second row sends "0".
     */
    private static final String[] KEYWORD_MAP = {"", "0", "1", "3"};
    /**
     * Set only when the fragment passed to the constructor is a CommentListFragment; it receives
     * the keyword and hide state after each change.
     */
    private CommentListFragment listener3;
    public int hideSwitchState; // 0:不开启"已折叠"，1开启
    /**
     * Used only to load the hide icon drawable.
     */
    private final Activity activity;

    /**
     * Footer row with a check box for the hide state and a clickable row layout.
     */
    private class HideSwitchViewHolder extends CallbackViewHolder implements View.OnClickListener{
        final CheckBox hideCheck;
        final LinearLayout switchLayout;

        public HideSwitchViewHolder(View itemView, FilterDropDownAdapter adapter) {
            super(itemView, adapter);

            hideCheck = (CheckBox) itemView.findViewById(UpperR.Id.check_hide);
            switchLayout = (LinearLayout) itemView.findViewById(UpperR.Id.ll_switch);

            switchLayout.setOnClickListener(this);
            // Runs on each real change of the check state, whether from a tap or from
            // bindHideState. It records the state, closes the menu and refreshes the header label
            // before pushing the keyword and state to the fragment.
            hideCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    hideSwitchState = 1;
                } else {
                    hideSwitchState = 0;
                }
                menuHead.clearSelection();
                menuContent.hide();

                //更新菜单标题和图标
                View viewNew = menuHead.getMenuContainer().getChildAt(1);
                TintTextView menuTimeNew = (TintTextView) viewNew.findViewById(UpperR.Id.menu);
                ImageView arrowNew = (ImageView) viewNew.findViewById(UpperR.Id.arrow);
                menuTimeNew.setText(duration);
                // With the switch on, the header label gets a trailing hide icon tinted with the
                // secondary theme colour and 4 px padding; with it off, all compound drawables are
                // removed.
                if (hideSwitchState == 1) {
                    Drawable top = activity.getResources().getDrawable(UpperR.Drawables.ic_upper_cmt_filter_hide);
                    menuTimeNew.setCompoundDrawablesWithIntrinsicBounds(null, null, top, null);
                    menuTimeNew.setCompoundDrawableTintsById(0,0,UpperR.Colors.theme_color_secondary,0);
                    menuTimeNew.setCompoundDrawablePadding(4);
                } else {
                    menuTimeNew.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }

                // Both header views are deselected because the menu has just been closed.
                menuTimeNew.setSelected(false);
                arrowNew.setSelected(false);

                applyFilter(keyword, hideSwitchState == 1);

                listener3.setSearchKeyword(keyword, hideSwitchState);
            });
        }

        @Override
        public void onClick(View v) {
            // Tapping anywhere on the switch row toggles each enabled SwitchCompat placed directly
            // inside it.
            if (v.getId() == UpperR.Id.ll_switch) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View childAt = ((ViewGroup) v).getChildAt(i);
                    if (childAt instanceof SwitchCompat) {
                        if (childAt.isEnabled()) {
                            ((SwitchCompat) childAt).toggle();
                        }
                    }
                }
            }
        }

        /**
         * setChecked notifies the listener above only when the value changes, so rebinding the
         * same state does not resend the filter.
         */
        public void bindHideState(int state) {
            if (state == 1) {
                hideCheck.setChecked(true);
            } else {
                hideCheck.setChecked(false);
            }

        }
    }

    public FilterDropDownAdapter(DropDownMenuHead dropDownMenuHead,
                                 DropDownMenuContentV2 menuContent, FragmentActivity activity,Fragment context) {
        menuHead = dropDownMenuHead;
        this.menuContent = menuContent;
        this.activity = activity;
        // Any other fragment leaves listener3 null.
        if (context instanceof CommentListFragment) {
            listener3 = (CommentListFragment)context;
        }
    }

    @Override
    public void updateItems(ArrayList<DropDownMenuItem> items) {
        this.items = items;
    }

    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
        CallbackViewHolder holder = null;

        // viewType follows getItemViewType: 1 is the header, 2 an option row, 3 the footer; any
        // other value returns null.
        switch (viewType){
            case 1:
                View inflateHead = LayoutInflater.from(parent.getContext()).inflate(UpperR.Layout2.bili_app_item_filter_head,parent,false);
                holder = new HeadViewHolder(inflateHead,this);
                break;
            case 2:
                // The first TimeViewHolder is built on the parent only to call createTimeHolder,
                // which inflates the real row and returns a new holder for it.
                holder = new TimeViewHolder(parent,this).createTimeHolder(parent,this);
                break;
            case 3:
                View inflateFooter = LayoutInflater.from(parent.getContext()).inflate(UpperR.Layout2.bili_app_item_filter_footer,parent,false);
                holder = new HideSwitchViewHolder(inflateFooter, this);
                break;

        }
        return holder;
    }

    @Override
    public void bindView(CallbackViewHolder holder, int position, View v) {
        // Option rows sit one below their list index because row 0 is the header, hence the -1 on
        // every adapter position.
        if (holder.getItemViewType() == 2) {
            try {
                DropDownMenuItem item = items.get(holder.getAdapterPosition() - 1);
                holder.itemView.setOnClickListener(
                        (view -> {
                            // Exactly one item ends selected, the tapped one. For it the keyword
                            // is looked up, and for a VideoListFragment owner the choice is
                            // reported with a 1-based index, so the first option reports 1.
                            for (int i = 0; i < items.size(); i++) {
                                if (i == holder.getAdapterPosition() - 1) {
                                    items.get(i).isSelect = true;

                                    keyword = KEYWORD_MAP[i];

                                    if (listener3 instanceof VideoListFragment) {
                                        UploadReporter.reportVideoCommentTimeSelectClick(i + 1);
                                    }
                                } else {
                                    items.get(i).isSelect = false;
                                }
                            }
                            // Rebinds all rows so the selection highlight moves.
                            notifyDataSetChanged();

                            duration = item.name;

                            menuHead.clearSelection();
                            menuContent.hide();
                            // Child 1 of the header container is the entry this menu controls; its
                            // label and icon are rebuilt the same way as in the footer listener.
                            View viewNew = menuHead.getMenuContainer().getChildAt(1);
                            TintTextView menuTimeNew = (TintTextView) viewNew.findViewById(UpperR.Id.menu);
                            ImageView arrowNew = (ImageView) viewNew.findViewById(UpperR.Id.arrow);
                            menuTimeNew.setText(duration);
                            if (hideSwitchState == 1) {
                                Drawable top = activity.getResources().getDrawable(UpperR.Drawables.ic_upper_cmt_filter_hide);
                                menuTimeNew.setCompoundDrawablesWithIntrinsicBounds(null, null, top, null);
                                menuTimeNew.setCompoundDrawableTintsById(0,0,UpperR.Colors.theme_color_secondary,0);
                                menuTimeNew.setCompoundDrawablePadding(4);
                            } else {
                                menuTimeNew.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            }
                            menuTimeNew.setSelected(false);
                            arrowNew.setSelected(false);
                            applyFilter(keyword, hideSwitchState == 1);

                            listener3.setSearchKeyword(keyword, hideSwitchState);
                        })
                );
                ((TimeViewHolder) holder).bindItem(item, holder.getAdapterPosition() - 1);

            } catch (Exception e) {
                // Failures while binding an option row are reported rather than thrown.
                ErrorReporter2.report(e);
            }

        } else if (holder.getItemViewType() == 3) {
            ((HideSwitchViewHolder) holder).bindHideState(hideSwitchState);
        }
    }

    private void applyFilter(String value, boolean filterHide){
        switch (value){

            case "":

                break;
            case "0":
                break;
            case "1":
                break;
            case "3":
                break;
        }
    }


    @Override
    public int getItemCount() {
        // A null list shows nothing. Otherwise there are n+2 rows: 4 items give 6.
        return items == null ? 0 : items.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With n items, position 0 is the header, positions 1 to n are options and n+1 is the
        // footer; with n=4 the footer is at position 5.
        if (position == 0) {
            return 1;
        } else if (position == items.size() + 1) {
            return 3;
        } else {
            return 2;
        }
    }

    /**
     * Header row with no behaviour of its own.
     */
    private static class HeadViewHolder extends CallbackViewHolder{

        public HeadViewHolder(View itemView, FilterDropDownAdapter adapter) {
            super(itemView, adapter);

        }
    }

    /**
     * Inner (non-static) class because bindItem reads the adapter's menuHead.
     */
    class TimeViewHolder extends CallbackViewHolder{
        private final TextView label;

        public TimeViewHolder(View itemView, FilterDropDownAdapter adapter) {
            super(itemView, adapter);
            label = (TextView) itemView.findViewById(UpperR.Id.item);
        }

        public TimeViewHolder createTimeHolder(ViewGroup viewGroup, FilterDropDownAdapter adapter){
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(UpperR.Layout2.bili_app_item_upper_drop_down_menu_time, viewGroup, false);
            return new TimeViewHolder(inflate, adapter);
        }

        /**
         * Besides the row label and highlight, binding sets the header entry's label unselected
         * and its arrow selected while option rows are bound.
         */
        private void bindItem(DropDownMenuItem item, int i) {
            label.setText(item.name);
            label.setSelected(item.isSelect);
            itemView.setEnabled(true);

            View viewNew = menuHead.getMenuContainer().getChildAt(1);
            TextView menuTimeNew = (TextView) viewNew.findViewById(UpperR.Id.menu);
            ImageView arrowNew = (ImageView) viewNew.findViewById(UpperR.Id.arrow);
            menuTimeNew.setSelected(false);
            arrowNew.setSelected(true);
        }
    }
}
