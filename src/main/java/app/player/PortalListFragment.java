/*
 * Shows a vertical list of portal entries passed as arguments, each with an icon, a title and a
 * red dot for new entries. Tapping an entry reports the click and opens its url, through the
 * in-app router for "activity" urls or through openUri otherwise. It then stores the entry's mtime
 * so the dot stays hidden. shouldShowRedPoint and markRedPointShown share one comma-separated
 * preference string.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.LoadingRecyclerFragment;
import com.bilibili.upper.api.bean.Portal;

import java.util.ArrayList;

public class PortalListFragment extends LoadingRecyclerFragment {
    private ArrayList<Portal> portals;
    PortalAdapter portalAdapter;
    /**
     * newInstance writes the list under this key and onCreate reads it.
     */
    public static String portalListKey = "EXTRA_PORTAL_LIST";

    public PortalListFragment() {
    }

    public static PortalListFragment newInstance(ArrayList<Portal> portals) {
        PortalListFragment portalListFragment = new PortalListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(portalListKey, portals);
        portalListFragment.setArguments(args);
        return portalListFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments portals stays null, and the adapter then reports zero items.
        if (getArguments() != null && getArguments().getParcelableArrayList(portalListKey) != null) {
            portals = getArguments().getParcelableArrayList(portalListKey);
        }
        portalAdapter = new PortalAdapter(portals);
    }

    @Override
    public void onViewCreated(RecyclerView view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        view.setLayoutManager(layoutManager);
        view.setAdapter(portalAdapter);
    }

    public static class PortalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<Portal> portals;

        public PortalAdapter(ArrayList<Portal> portals) {
            this.portals = portals;
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PortalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_list_item_upper_portal, null));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((PortalViewHolder) holder).bind(portals.get(position));
        }

        @Override
        public int getItemCount() {
            return portals == null ? 0 : portals.size();
        }

        static class PortalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            final ImageView icon;
            final TextView title;
            final View layout;
            final View redPoint;

            public PortalViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.icon);
                title = (TextView) itemView.findViewById(R.id.title);
                layout = itemView.findViewById(R.id.layout);
                redPoint = itemView.findViewById(R.id.red_point);
                // The listener is set once per holder and reads the portal from the view tag set
                // in bind, so a recycled holder opens its current item.
                layout.setOnClickListener(this);
            }

            public void bind(Portal portal) {
                // A null portal leaves the holder showing its earlier contents.
                if (portal != null) {
                    // With an empty icon url no load starts and the view keeps its current image.
                    if (!TextUtils.isEmpty(portal.icon)) {
                        ImageLoader.getInstance().loadImage(portal.icon, icon);
                    }

                    title.setText(portal.title);
                    layout.setTag(portal);
                    redPoint.setVisibility(shouldShowRedPoint(redPoint.getContext(), portal) ? View.VISIBLE : View.INVISIBLE);
                }
            }

            @Override
            public void onClick(View v) {
                Portal tag = (Portal) v.getTag();
                // Entries without a url do nothing on tap and keep their dot.
                if (!TextUtils.isEmpty(tag.url)) {
                    InfoEyesManager.reportDeprecatedStatic("uper_center_portal_click", new String[]{"name", tag.title});
                    UploadReporter.reportUperPortalClick(tag.title);
                    if ("activity".equals(Uri.parse(tag.url).getScheme())) {
                        // One specific activity url is sent to a fixed web page; every other
                        // activity url is resolved by the router.
                        if ("activity://uper/user_center/charge_center/".equals(tag.url))
                            MainRouteLauncher.openUri(v.getContext(), "https://member.bilibili.com/studio/gabriel/elec-charge/rank");
                        else {
                            Router.getGlobal().withContext(v.getContext()).getInstance(tag.url);
                        }
                    } else {
                        MainRouteLauncher.openUri(v.getContext(), tag.url);
                    }
                    // The dot is hidden at once, and the mtime is stored so later binds keep it
                    // hidden.
                    redPoint.setVisibility(View.INVISIBLE);
                    markRedPointShown(tag, v.getContext());
                }
            }

            /**
             * Shown only for portals with isNew == 1 whose mtime is not yet in the history. Whole
             * entries are matched: mtime 150 does not count as seen if only "1500," is stored.
             */
            private boolean shouldShowRedPoint(Context context, @NonNull Portal portal) {
                return portal.isNew == 1L && !("," + PreferenceHelper.getPreferences(context)
                        .getString("sp_key_upper_center_red_point", ""))
                        .contains("," + portal.mtime + ",");
            }

            // Seen portal times are kept as a comma-separated list
            private void markRedPointShown(Portal model, Context context) {
                // Only new portals are recorded, and an mtime already present is not appended
                // again. For example, with history "1500," and mtime 150, ",1500," does not
                // contain ",150,", so the history becomes "1500,150,".
                if (model.isNew == 1L) {
                    String history = PreferenceHelper.getPreferences(context).getString("sp_key_upper_center_red_point", "");
                    if (!("," + history).contains("," + model.mtime + ",")) {
                        history += model.mtime + ",";
                        PreferenceHelper.getPreferences(context).edit().putString("sp_key_upper_center_red_point", history).apply();
                    }
                }
            }
        }
    }
}
