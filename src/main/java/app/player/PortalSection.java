/*
 * Renders the creator's shortcut grid as one recycler row: an AdapterGridLayout with 4 or 5
 * columns whose cells come from PortalAdapter. On bind, loadPortals puts three fixed entries first
 * and then appends the server portals whose more is 0, marking the newest unseen portal as the one
 * that may show a weak subtitle. A cell for a new portal whose mtime is not yet recorded in shared
 * preferences shows a red dot or a weak hint. A click routes by title, reports the click, hides
 * the marker and records the mtime so the marker stays hidden.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.router.Router;
import com.bilibili.upper.activity.ArchiveManagerActivity;
import com.bilibili.upper.activity.CommentListActivityV2;
import com.bilibili.upper.api.bean.Portal;
import com.bilibili.upper.api.bean.UpperCenterIndexBean;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.AdapterGridLayout;

public class PortalSection extends RenderableSection {

    private final int viewType;

    /**
     * Read when the holder is created, for the interactTest flag, and when rows are counted;
     * getCount5 needs only a non-null portals list, even an empty one.
     */
    public UpperCenterIndexBean indexBean;

    public static PortalSection create(int viewType) {
        return new PortalSection(viewType);
    }

    public PortalSection(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        if (viewType == this.viewType) {
            // View type 413 gets a 4-column grid and any other matching type gets 5 columns; only
            // grids with fewer than 5 columns can show weak subtitles, as bindItem checks.
            return viewType == 413 ?
                    PortalGridViewHolder.create(parent, indexBean.interactTest, 4) :
                    PortalGridViewHolder.create(parent, indexBean.interactTest, 5);
        }
        return null;
    }

    @Override
    public Object getItem2(int position) {
        return indexBean;
    }

    @Override
    public int getCount5() {
        return indexBean != null && indexBean.portals != null ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    public static class PortalGridViewHolder extends RecyclerAdapterBase.ViewHolderBase {

        final AdapterGridLayout gridLayout;
        final PortalAdapter adapter;
        private Context context;

        static class PortalAdapter extends BaseAdapter {
            @Override
            public Object getItem(int position) {
                return getPortal(position);
            }

            /**
             * Chooses, for the interaction title, between the studio home and the comment list
             * screen.
             */
            private boolean showCommentManager;
            /**
             * Copied from the grid at construction; bindItem shows weak subtitles only when this
             * is below 5.
             */
            private int columnCount;

            public PortalAdapter(boolean showCommentManager, int columnCount) {
                this.showCommentManager = showCommentManager;
                this.columnCount = columnCount;
            }

            /**
             * Built by loadPortals, and the list that getCount, getItem and getView read; it is
             * null until the first load, which gives zero cells.
             */
            public List<Portal> portals;
            public ArrayList<Portal> visiblePortals;

            @Override
            public int getCount() {
                return portals == null ? 0 : portals.size();
            }

            public Portal getPortal(int position) {
                return portals.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Uses positionId as the item id, so the fixed entries get 1, 5 and 2, and the
                // portal adjusted in loadPortals gets 4.
                return getPortal(position).positionId;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The grid may pass back a used cell as convertView, so every piece of view state
                // below is set again on each call.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.upper_item_sub_category, parent, false);
                }

                final ImageView icon = convertView.findViewById(R.id.icon);
                final TextView text = convertView.findViewById(R.id.text);
                final View pointView = convertView.findViewById(R.id.red_point);
                final TextView weakHintView = convertView.findViewById(R.id.tv_weak_hint);

                final Portal portal = getPortal(position);

                bindItem(parent.getContext(), icon, pointView, text, weakHintView, portal);

                // The listener reads the portal from the view's tag at click time rather than from
                // the captured variable, so a reused cell acts on the portal it was last bound to;
                // the tag is set right after this.
                convertView.setOnClickListener((v) -> {
                    if (v.getTag(R.id.tag_category_meta) instanceof Portal) {
                        final Portal tagPortal = (Portal) v.getTag(R.id.tag_category_meta);
                        InfoEyesManager.reportDeprecatedStatic("uper_center_portal_click",
                                new String[]{"name", tagPortal.title});
                        UploadReporter.reportUperPortalClick(tagPortal.title);
                        // The first four literal titles open fixed screens and report icon codes 1
                        // to 4; any other title opens its own url.
                        switch (tagPortal.title) {
                            case "稿件管理":
                                UploadReporter.reportIconClick(1);
                                v.getContext().startActivity(ArchiveManagerActivity.createIntent(v.getContext(), 0x02));
                                break;
                            case "互动管理":
                                // showCommentManager comes from indexBean.interactTest when the
                                // holder is created.
                                if (showCommentManager) {
                                    StudioNavigator.openStudioHome(v.getContext());
                                } else {
                                    final Intent intent = CommentListActivityV2.createIntent(v.getContext());
                                    v.getContext().startActivity(intent);
                                }
                                UploadReporter.reportIconClick(2);
                                break;
                            case "充电计划":
                                UploadReporter.reportIconClick(3);
                                MainRouteLauncher.openUri(v.getContext(), "https://creator.example/studio/gabriel/elec-charge/rank");
                                break;
                            case "粉丝管理":
                                UploadReporter.reportIconClick(4);
                                UploadReporter.reportFansManagementClick();
                                MainRouteLauncher.openUri(v.getContext(), "https://creator.example/studio/gabriel/fans-manage/overview");
                                break;
                            default:
                                // A url with the activity scheme goes to the global Router, and
                                // any other url goes to MainRouteLauncher.
                                if ("activity".equals(Uri.parse(tagPortal.url).getScheme())) {
                                    Router.getGlobal().withContext(v.getContext()).getInstance(tagPortal.url);
                                } else {
                                    MainRouteLauncher.openUri(v.getContext(), tagPortal.url);
                                }
                                // This second switch only adds icon codes 5 to 8 for known titles;
                                // unlisted titles report nothing more.
                                switch (tagPortal.title) {
                                    case "我的专栏":
                                        UploadReporter.reportIconClick(5);
                                        //记住已经点击过我的专栏
                                        BiliPreferences.getInstance(v.getContext()).setBoolean("flag_new_for_my_column_is_available", false);
                                        break;
                                    case "相簿":
                                        UploadReporter.reportIconClick(6);
                                        break;
                                    case "小视频":
                                        UploadReporter.reportIconClick(7);
                                        break;
                                    case "创作激励":
                                        UploadReporter.reportIconClick(8);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                        }
                        // The markers are hidden on this cell at once, and the mtime is stored so
                        // that bindItem keeps them hidden on later binds.
                        pointView.setVisibility(View.INVISIBLE);
                        weakHintView.setVisibility(View.INVISIBLE);
                        markRedPointRead(tagPortal, parent.getContext());
                    }
                });
                convertView.setTag(R.id.tag_category_meta, portal);

                return convertView;
            }

            private void markRedPointRead(Portal portal, Context context) {
                // Only new portals are recorded, and an mtime already in the list is not appended
                // a second time.
                if (portal.isNew == 1) {
                    String mtimeKey = PreferenceHelper.getPreferences(context)
                        .getString("sp_key_upper_center_red_point", "");
                    // The stored value is a comma-terminated list of mtimes, and prefixing a comma
                    // makes each entry match whole. With "100,200," stored, mtime 200 finds
                    // ",200," in ",100,200,", but mtime 20 finds no ",20,".
                    if (!("," + mtimeKey).contains("," + portal.mtime + ",")) {
                        PreferenceHelper.getPreferences(context).edit()
                            .putString("sp_key_upper_center_red_point",
                                    mtimeKey + portal.mtime + ",")
                            .apply();
                    }
                }
            }

            private void bindItem(Context context, ImageView icon, View pointView,
                    TextView text, TextView weakHintView, Portal portal) {
                // A remote icon wins; otherwise a built-in drawable is picked by comparing the
                // title with the three fixed entry names.
                if (!TextUtils.isEmpty(portal.icon)) {
                    ImageLoader.getInstance().loadImage(portal.icon, icon);
                } else {
                    icon.setImageResource(iconForTitle(context, portal.title));
                }
                text.setText(portal.title);
                // Markers appear only for portals with isNew 1 whose mtime is not yet recorded.
                // Such a portal gets the weak hint text when it has a weaksubtitle, the grid has
                // fewer than 5 columns and canShowWeakSubtitle() is true; otherwise it gets the
                // red dot. All other cases hide both markers.
                if (portal.isNew == 1) {
                    String mtimeKey = PreferenceHelper.getPreferences(context)
                        .getString("sp_key_upper_center_red_point", "");
                    //判断当前新消息是否展示过
                    if (!("," + mtimeKey).contains("," + portal.mtime + ",")) {
                        //当前item标志为新消息
                        if (!TextUtils.isEmpty(portal.weaksubtitle) && columnCount < 5 && portal.canShowWeakSubtitle()) {
                            weakHintView.setText(portal.weaksubtitle);
                            weakHintView.setVisibility(View.VISIBLE);
                            pointView.setVisibility(View.INVISIBLE);
                        } else {
                            weakHintView.setVisibility(View.INVISIBLE);
                            pointView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        weakHintView.setVisibility(View.INVISIBLE);
                        pointView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    weakHintView.setVisibility(View.INVISIBLE);
                    pointView.setVisibility(View.INVISIBLE);
                }
            }

            private void loadPortals(Context context, List<Portal> portals) {
                // Rebuilds the list from scratch, so each bind replaces the cells rather than
                // appending; the three fixed entries always lead, with positionIds 1, 5 and 2.
                this.portals = new ArrayList<>();

                this.portals.clear();
                this.portals.add(new Portal("", context.getString(R.string.upper_archive_manager), 1, "", 0));
                this.portals.add(new Portal("", context.getString(R.string.upper_fans_manager), 5, "", 0));
                this.portals.add(new Portal("", context.getString(R.string.upper_menu_comment), 2, "", 0));

                List<Portal> portalList = new ArrayList<>();
                for (Portal portal1 : portals) {
                    // The portal with this literal title gets positionId 4, which getItemId then
                    // returns for it.
                    if ("用户调研".equals(portal1.title)) {
                        portal1.positionId = 4;
                    }
                    // Only portals whose more is 0 become cells; applyIndexBean keeps the ones
                    // whose more is 1 separately.
                    if (portal1.more == 0) {
                        portalList.add(portal1);
                    }
                }
                this.portals.addAll(portalList);
                // The flags must be set before notifyDataSetChanged so that the redrawn cells see
                // which portal may show its weak subtitle.
                updateRedPoint(context, this.portals);
                notifyDataSetChanged();
            }

            @DrawableRes
            private int iconForTitle(Context context, String title) {
                if (context.getString(R.string.upper_archive_manager).equals(title)) {
                    return R.drawable.ic_upper_main_1;
                } else if (context.getString(R.string.upper_fans_manager).equals(title)) {
                    return R.drawable.ic_upper_main_5;
                } else if (context.getString(R.string.upper_menu_comment).equals(title)) {
                    return R.drawable.icon_upper_comm_mana;
                } else {
                    return R.mipmap.ic_category_unknown;
                }
            }

            /**
             * Among portals whose mtime is not yet recorded, only the one with the largest mtime
             * keeps the weak-subtitle flag, and every other portal's flag is cleared. With unseen
             * mtimes 30, 50 and 50, the first 50 wins, because the strict comparison keeps the
             * earlier of tied values.
             */
            private void updateRedPoint(Context context, List<Portal> portals) {
                String mtimeKey = PreferenceHelper.getPreferences(context)
                    .getString("sp_key_upper_center_red_point", "");
                Portal lastPortal = null;
                for (int i = 0; i < portals.size(); i++) {
                    Portal portal = portals.get(i);
                    //判断当前新消息是否展示过
                    if (!("," + mtimeKey).contains("," + portal.mtime + ",")) {
                        //当前item标志为新消息
                        if (lastPortal == null || lastPortal.mtime < portal.mtime) {
                            lastPortal = portal;
                        }
                    }
                    portal.setShowWeakSubtitle(false);
                }
                if (lastPortal != null) {
                    lastPortal.setShowWeakSubtitle(true);
                }
            }

            /**
             * Stores the portals whose more is 1, the complement of what loadPortals shows, in
             * visiblePortals; a null bean or list leaves the previous value in place.
             */
            void applyIndexBean(UpperCenterIndexBean indexBean) {
                if (indexBean == null || indexBean.portals == null) {
                    return;
                }
                ArrayList<Portal> portals = new ArrayList<>();
                for (int i = 0; i < indexBean.portals.size(); i++) {
                    if (indexBean.portals.get(i).more == 1) {
                        portals.add(indexBean.portals.get(i));
                    }
                }
                this.visiblePortals = portals;
            }
        }

        public PortalGridViewHolder(View itemView, boolean showCommentManager) {
            super(itemView);
            gridLayout = (AdapterGridLayout) itemView;

            // The adapter copies the column count at this point, so it must already be set on the
            // grid, as create does.
            adapter = new PortalAdapter(showCommentManager, gridLayout.getColumnCount());
            gridLayout.setAdapter(adapter);
            context = itemView.getContext();
        }

        @Override
        public void bindData(final Object data) {
            UpperCenterIndexBean indexBean = (UpperCenterIndexBean) data;
            // Called before the null check because it returns early on a null bean or list by
            // itself.
            adapter.applyIndexBean(indexBean);
            if (indexBean == null || indexBean.portals == null) {
                return;
            }
            adapter.loadPortals(context, indexBean.portals);
        }

        /**
         * Builds the grid in code rather than from a layout, with the given column count and the
         * section's bottom padding; the holder's item view is the grid itself, which the
         * constructor casts back.
         */
        public static PortalGridViewHolder create(ViewGroup parent, boolean showCommentManager, int columnCount) {
            final AdapterGridLayout layout =
                new AdapterGridLayout(parent.getContext());
            layout.setLayoutParams(new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setOrientation(GridLayout.HORIZONTAL);
            layout.setAlignmentMode(1);
            layout.setColumnCount(columnCount);
            layout.setClipChildren(false);
            layout.setBackgroundResource(R.drawable.upper_shape_subcategory_icon);
            layout.setPadding(0, 0, 0, EditUtils.getDimensionPixelSize2(layout.getContext(),
                R.dimen.upper_main_fragment_section_padding_bottom));

            return new PortalGridViewHolder(layout, showCommentManager);
        }
    }
}
