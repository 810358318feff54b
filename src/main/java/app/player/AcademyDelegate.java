/*
 * Supplies one list row that shows up to three course cards from the index data, with an optional
 * header link. getCount5 reports one item only when data holds a non-empty academyList, and
 * createViewHolder builds an AcademyHolder only for the view type given at construction. On each
 * bind the holder rebuilds its course cards. Tapping a card reports the click and opens that
 * course's uri through the global Router. Tapping the header reports the click and opens the link
 * stored in the header's tag.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Router;
import com.bilibili.magicasakura.widgets.TintLinearLayout;
import com.bilibili.upper.api.bean.Academy;
import com.bilibili.upper.api.bean.UpperCenterIndexBean;

public class AcademyDelegate extends RenderableSection {

    /**
     * The only view type this section answers to; createViewHolder returns null for any other
     * number.
     */
    private final int viewType;
    private final UpperCenterFragment fragment;
    /**
     * Assigned from outside before a refresh; getItem2 hands this same object to every position,
     * so bindData receives the whole index bean.
     */
    public UpperCenterIndexBean data;

    public AcademyDelegate(int viewType, UpperCenterFragment fragment) {
        this.viewType = viewType;
        this.fragment = fragment;
    }

    public static AcademyDelegate create(int viewType, UpperCenterFragment fragment) {
        return new AcademyDelegate(viewType, fragment);
    }

    @Override
    public Object getItem2(int position) {
        return data;
    }

    @Override
    public int getCount5() {
        // Null data, a null academyList and an empty academyList all give 0, so no row is created.
        // Otherwise the section is exactly one row, however many courses there are.
        return (data != null && data.academyList != null && data.academyList.size() != 0) ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so that the RecyclerView attaches the item view itself.
        return viewType == this.viewType ? new AcademyHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bili_app_list_item_upper_draft, parent, false), fragment) : null;
    }

    private static class AcademyHolder extends RecyclerAdapterBase.ViewHolderBase
            implements View.OnClickListener {
        final TextView titleView;
        final TextView arrowView;
        final TintLinearLayout container;
        final LinearLayout academyContainer;
        final UpperCenterFragment host;
        Context context;

        public AcademyHolder(View itemView, UpperCenterFragment fragment) {
            super(itemView);
            this.context = itemView.getContext();
            this.host = fragment;
            container = (TintLinearLayout) itemView.findViewById(R.id.ll_manage_label);
            academyContainer = (LinearLayout) itemView.findViewById(R.id.ll_container);
            titleView = (TextView) itemView.findViewById(R.id.title);
            arrowView = (TextView) itemView.findViewById(R.id.tv_arrow);
        }

        @Override
        public void bindData(Object data) {
            // bindData takes any Object, so it repeats the emptiness checks from getCount5 before
            // casting and reading the list.
            if (data == null) return;
            UpperCenterIndexBean indexBean = (UpperCenterIndexBean) data;
            if (indexBean.academyList == null || indexBean.academyList.size() == 0) return;
            // The header is clickable only when a non-empty college link exists. Otherwise the
            // listener is cleared and the arrow hidden, so a reused holder does not keep an
            // earlier link.
            if (indexBean.link == null || TextUtils.isEmpty(indexBean.link.college)) {
                container.setOnClickListener(null);
                arrowView.setVisibility(View.GONE);
            } else {
                container.setOnClickListener(this);
                arrowView.setVisibility(View.VISIBLE);
                // The tag carries the link to onClick, which reads it back with a cast to String.
                container.setTag(indexBean.link.college);
            }
            titleView.setText("推荐课程");
            int size = indexBean.academyList.size();
            // Caps the cards at three. For example, a list of five courses shows the first three,
            // and a list of two shows both.
            if (size >= 3) {
                size = 3;
            }
            // Drops the cards from a previous bind; without this, every rebind would append
            // another set of cards.
            academyContainer.removeAllViews();
            for (int i = 0; i < size; i++) {
                final Academy academy = indexBean.academyList.get(i);
                // Inflated without a parent, so the layout params are set by hand below.
                View academyView = LayoutInflater.from(context).inflate(R.layout.bili_app_layout_list_item_home_academy, null);
                // Width 0 with weight 1 splits the row equally; for example 3 courses get a third
                // each.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1;
                academyView.setLayoutParams(layoutParams);

                TextView title = (TextView) academyView.findViewById(R.id.title);
                if (!TextUtils.isEmpty(academy.title))
                    title.setText(academy.title);
                else
                    title.setText("");
                ImageView course_cover = (ImageView) academyView.findViewById(R.id.cover);

                View ugcPay = academyView.findViewById(R.id.ugc_pay);
                // The paid badge shows only when bizAttrsBean exists and arc_ugcpay equals 1; any
                // other value hides it.
                ugcPay.setVisibility(academy.bizAttrsBean != null && academy.bizAttrsBean.arc_ugcpay == 1 ? View.VISIBLE : View.GONE);
                ImageLoader.getInstance().loadImage(academy.image, course_cover);
                // Captured per card by the click lambda, so each card opens its own course.
                final String uri = academy.uri;

                academyView.setOnClickListener(view -> {
                    // A card click is reported with 1 and the header with 2. The report fires even
                    // when uri is empty and no navigation follows.
                    UploadReporter.reportRcmdCourseClick(1);
                    if (!TextUtils.isEmpty(uri))
                        Router.getGlobal().withContext(context).withExtra("uri",uri).getInstance("action://main/uri-resolver/");

                });
                academyContainer.addView(academyView);
            }
        }

        @Override
        public void onClick(View v) {
            // Only the header container has this holder as its listener, so the switch handles
            // just that id.
            switch (v.getId()) {
                case R.id.ll_manage_label:
                    UploadReporter.reportRcmdCourseClick(2);
                    String uri = (String) v.getTag();
                    // The listener is attached only in the branch that sets the tag, so the uri
                    // read here is the non-empty college link from the last bind.
                    MainRouteLauncher.openUri(v.getContext(), uri);
                    break;
            }
        }
    }
}
