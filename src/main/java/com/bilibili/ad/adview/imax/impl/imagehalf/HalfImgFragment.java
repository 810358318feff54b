/*
 * Shows one full-width ad image inside the half-screen pager and lays tappable tag labels over it
 * once the image has loaded. newInstance packs the page index, the config and the ad callback
 * string into arguments. onCreate unpacks them and sizes the tag area as screen width by screen
 * width × 1.33, and onViewCreated starts the image load. When the load completes, addTags places
 * each tag at its fractional position inside that area and adds a delayed ripple beside it, and
 * the first list entry reports a one-time show event. Tag taps reach the host activity through the
 * callback captured in onAttach.
 */
package com.bilibili.ad.adview.imax.impl.imagehalf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.BundleParams;
import app.player.DimensionUtils3;
import app.player.R;

import com.bilibili.ad.adview.imax.IMaxCallbacks;
import com.bilibili.ad.adview.imax.model.ConfigBean;
import com.bilibili.ad.adview.imax.model.IMaxTag;
import com.bilibili.ad.adview.widget.WaterRippleView;
import com.bilibili.adcommon.event.UiEvents;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ImageLoadingListener;
import com.bilibili.lib.ui.BaseFragment;

import java.util.List;

/**
 * 显示单张图片
 */
public class HalfImgFragment extends BaseFragment {


    private ConfigBean configBean;
    private String adCb;
    private ImageView imageView;
    private int index;
    /**
     * Guards the first-picture event so each fragment instance reports it at most once, even if
     * the image loads again after the view is recreated.
     */
    private boolean firstShow = true;
    /**
     * Set only when the host activity implements the callback interface; while it is null, tag
     * taps do nothing.
     */
    private IMaxCallbacks.ImaxCallback callback;
    private int screenWidth;
    /**
     * Height of the box that tag y positions are scaled against, not the height of the loaded
     * bitmap.
     */
    private int imageHeight;


    /**
     * All three arguments are always filled, so onCreate finds them when the fragment is first
     * created.
     */
    public static HalfImgFragment newInstance(int index, ConfigBean configBean, String adCb) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putParcelable("config_bean", configBean);
        bundle.putString("ad_cb", adCb);
        HalfImgFragment holderFragment = new HalfImgFragment();
        holderFragment.setArguments(bundle);
        return holderFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            index = bundle.getInt("index");
            configBean = bundle.getParcelable("config_bean");
            adCb = bundle.getString("ad_cb");
            screenWidth = DimensionUtils3.getScreenWidth(getApplicationContext());
            // Example: a 1080 px wide screen gives 1080 × 1.33 = 1436.4, truncated to 1436.
            imageHeight = (int) (screenWidth * 1.33f);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IMaxCallbacks.ImaxCallback) {
            callback = (IMaxCallbacks.ImaxCallback) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bili_app_fragment_half_image_holder, container, false);
        imageView = (ImageView) view.findViewById(R.id.image);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ViewGroup root = (ViewGroup) view;
        ImageLoader.getInstance().loadImageWithListener(configBean.cover, imageView, new ImageLoadingListener() {
            @Override
            public void onLoadStarted(String s, View view) {

            }

            @Override
            public void onLoadFailed(String s, View view, String s1) {

            }

            @Override
            public void onLoadCompleted(String s, View view, Bitmap bitmap) {
                // Tags are added only after the bitmap arrives; if the load fails, no tags and no
                // event appear.
                addTags(root);

                // index is the position in the config list, not the page, so only a fragment built
                // from the first list entry reports this event.
                if (index == 0) {
                    if (configBean != null && firstShow) {
                        firstShow = false;
                        UiEvents.reportEventWithUrl("imax_first_pic_show", adCb, configBean.cover);
                    }
                }

            }
        });
    }

    /**
     * 添加tag
     */
    private void addTags(final ViewGroup root) {
        // Returns early once the fragment is detached, because getContext() is needed for the dp
        // conversions and the ripple view.
        if (configBean == null || getContext() == null) {
            return;
        }
        List<IMaxTag> tags = configBean.tagList;
        if (tags == null || tags.size() == 0) {
            return;
        }
        for (final IMaxTag tag : tags) {
            final float position_x = tag.position_x;
            final float position_y = tag.position_y;
            //获取到绝对位置点
            final int left = (int) (screenWidth * position_x);
            final int top = (int) (position_y * imageHeight);
            final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            // Space between the tag's left edge and the right screen edge, 540 px for position_x
            // 0.5. Tags with less than 30 dp of room are skipped entirely; for example, position_x
            // 0.98 leaves only 21 px.
            int maxWidth = (int) ((1.0f - position_x) * screenWidth);
            if (maxWidth < DimensionUtils3.dpToPxWithContext(getContext(), 30.0f)) {
                continue;
            }

            final View popupView = View.inflate(root.getContext(), R.layout.bili_ad_imax_popuplayout, null);

            {
                TextView tv_tag_title = (TextView) popupView.findViewById(R.id.tv_tag_title);
                View separate_line = popupView.findViewById(R.id.line);
                View right_link_icon = popupView.findViewById(R.id.right_icon);
                bindTag(tv_tag_title, tag, separate_line, right_link_icon);

                // A tap needs both a jump URL and an attached callback. It first passes the URL to
                // downloadApp and then reports the tag click.
                popupView.setOnClickListener(v -> {
                    if (!TextUtils.isEmpty(tag.jump_url) && callback != null) {
                        callback.downloadApp(tag.jump_url);
                        callback.onTagClick(tag);
                    }
                });
            }
            // A tag with empty text is still inflated, bound and measured, but it is never
            // attached, and its ripple is skipped as well.
            if (!TextUtils.isEmpty(tag.text)) {
                root.addView(popupView);
            }
            // Unspecified specs give the label's natural width, which is then capped at maxWidth.
            popupView.measure(widthSpec, heightSpec);
            int width = popupView.getMeasuredWidth();
            if (width > maxWidth) {
                width = maxWidth;
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DimensionUtils3.dpToPxWithContext(getContext(), 45.0f));
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // With both parent-edge rules, the width comes from the margins. Left 540 plus right
            // margin 240 on a 1080 px screen leaves exactly the measured 300 px. A label wider
            // than maxWidth gets no right margin, so it stretches to the right edge.
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.leftMargin = left;
            lp.topMargin = top;
            if (width < maxWidth) {
                lp.rightMargin = maxWidth - width;
            }

            popupView.setLayoutParams(lp);

            //生成一个波纹
            final WaterRippleView waterRipple = new WaterRippleView(getContext());
            // Runs 200 ms later, after the popup has been laid out, so getWidth() returns its real
            // width. The ripple sits 42 px left of the popup's horizontal centre and 72 px above
            // its top; left 540 with width 300 gives leftMargin 648.
            popupView.postDelayed(() -> {
                RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llp.leftMargin = left + popupView.getWidth() / 2 - 42;
                llp.topMargin = top - 30 - 42;
                if (!TextUtils.isEmpty(tag.text)) {
                    root.addView(waterRipple, llp);
                }
            }, 200);
        }
    }

    /**
     * The text is always bound, with null shown as empty. The separator and arrow icon appear only
     * when the tag has both text and a jump URL, which matches the URL check in the tap handler.
     */
    private void bindTag(TextView titleView, IMaxTag tag, View line, View rightIcon) {
        if (TextUtils.isEmpty(tag.jump_url) || TextUtils.isEmpty(tag.text)) {
            titleView.setText(BundleParams.emptyIfNull(tag.text));
            line.setVisibility(View.GONE);
            rightIcon.setVisibility(View.GONE);
        } else {
            titleView.setText(BundleParams.emptyIfNull(tag.text));
            line.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
