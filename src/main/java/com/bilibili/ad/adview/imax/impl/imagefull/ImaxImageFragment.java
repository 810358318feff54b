/*
 * Shows one ad image and, once the image loads, places its tag labels over it at fractional screen
 * coordinates. newInstance packs the list index, config and ad callback into arguments, which
 * onCreate reads together with the cached screen size. onAttach takes the host activity as the tag
 * listener if it implements ImaxCallback. The image-load callback triggers addTagViews and, for
 * the first page, reports the first show once. Each tag gets a clickable label and, after a short
 * delay, a ripple view placed near it.
 */
package com.bilibili.ad.adview.imax.impl.imagefull;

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

import com.bilibili.ad.adview.imax.IMaxCallbacks.ImaxCallback;
import com.bilibili.ad.adview.imax.model.ConfigBean;
import com.bilibili.ad.adview.imax.model.IMaxTag;
import com.bilibili.ad.adview.widget.WaterRippleView;
import com.bilibili.adcommon.event.UiEvents;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ImageLoadingListener;
import com.bilibili.lib.ui.BaseFragment;

import java.util.List;

public class ImaxImageFragment extends BaseFragment {
    private ConfigBean configBean ;
    private ImageView imageView;

    private int index ;
    private String adCallback;

    private int screenWidth ;
    private int screenHeight ;
    /**
     * Keeps repeated load callbacks on this instance from sending the first-show report twice.
     */
    private boolean firstShow = true;

    private ImaxCallback tagListener ;

    /**
     * index is the config's position in the original list, as passed by ImaxPagerAdapter.
     */
    public static ImaxImageFragment newInstance(int index , ConfigBean configBean,String adCb) {
        ImaxImageFragment fragment = new ImaxImageFragment() ;
        Bundle bundle = new Bundle() ;
        bundle.putInt("index", index);
        bundle.putParcelable("config_bean",configBean);
        bundle.putString("ad_cb",adCb);
        fragment.setArguments(bundle) ;
        return fragment ;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments() ;
        if(bundle != null) {
            index = bundle.getInt("index");
            configBean = bundle.getParcelable("config_bean");
            adCallback = bundle.getString("ad_cb");
            // The screen size is cached once here, because tag positions are fractions of it.
            screenWidth = DimensionUtils3.getScreenWidth(getApplicationContext());
            screenHeight = DimensionUtils3.getScreenHeight(getApplicationContext());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement ImaxCallback leaves tagListener null, and tag clicks then
        // do nothing.
        if(activity instanceof ImaxCallback) {
            tagListener = (ImaxCallback) activity;
        }
    }

    @Nullable
    @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bili_app_fragment_full_image_holder,container,false) ;
        imageView = (ImageView) root.findViewById(R.id.image);
        return root ;
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup root = (ViewGroup) view ;
        // Tags are added only after the image loads; a failed load adds no tags and sends no
        // report.
        ImageLoader.getInstance().loadImageWithListener(configBean.cover, imageView, new ImageLoadingListener() {
            @Override public void onLoadStarted(String s, View view) {
            }

            @Override public void onLoadFailed(String s, View view, String s1) {

            }

            @Override public void onLoadCompleted(String s, View view, Bitmap bitmap) {
                addTagViews(root);
                //第一次显示进行上报
                if(index == 0 && configBean != null && firstShow) {
                    firstShow = false;
                    UiEvents.reportEventWithUrl( "imax_first_pic_show", adCallback, configBean.cover);
                }
            }
        });
    }

    private void addTagViews(ViewGroup base) {

        if(configBean == null || getContext() == null) return;
        List<IMaxTag> tags = configBean.tagList ;
        if(tags == null || tags.size() == 0) return;
        // Tag coordinates are fractions of the screen. With width 1080 and x 0.8, leftMargin is
        // 864 and the space to the right is 216; with x 0.95 that space is 54, which is below 30dp
        // at density 3 (90px), so the tag is skipped.
        for (IMaxTag tag : tags) {
            //计算x , y坐标
            int leftMargin ;
            int topMargin ;
            int rightMargin ;
            float x = tag.position_x ;
            float y = tag.position_y ;
            leftMargin = (int) (screenWidth * x);
            topMargin = (int) (screenHeight * y);
            //计算标签最大宽度
            rightMargin = (int) (screenWidth * (1 - x));
            if(rightMargin < DimensionUtils3.dpToPxWithContext(getContext(),30)) {
                //最大宽度距离小于标签最小宽度，则不添加当前标签
                continue;
            }

            // Inflated without a parent; the label is attached below only when its text is
            // non-empty.
            View tagView = View.inflate(base.getContext(), R.layout.bili_ad_imax_popuplayout, null);
            TextView tv_tag_title = (TextView) tagView.findViewById(R.id.tv_tag_title);

            View line = tagView.findViewById(R.id.line);
            View rightIcon = tagView.findViewById(R.id.right_icon);

            bindTag(tv_tag_title, tag,line,rightIcon);

            // A click needs both a jump url and a listener; downloadApp is called before
            // onTagClick.
            tagView.setOnClickListener(v -> {
                if(TextUtils.isEmpty(tag.jump_url) || tagListener == null){
                    return;
                }
                tagListener.downloadApp(tag.jump_url) ;
                tagListener.onTagClick(tag);
            });

            String title = tag.text ;
            if(!TextUtils.isEmpty(title)) {
                base.addView(tagView);
            }
            // Measured unconstrained to get the label's natural width before it is capped.
            tagView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int tagWidth = tagView.getMeasuredWidth();

            //标签宽度必须小于最大宽度
            if(tagWidth > rightMargin) {
                tagWidth = rightMargin;
            }
            // Aligning to both parent edges makes the margins fix the span: with leftMargin 864,
            // 216px of space and a 150px tag, rightMargin becomes 66, so the label is exactly 150
            // wide.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DimensionUtils3.dpToPxWithContext(getContext(),45));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT) ;
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT) ;

            params.leftMargin = leftMargin ;
            params.topMargin = topMargin ;

            if(tagWidth < rightMargin) {
                params.rightMargin = rightMargin - tagWidth ;
            }

            tagView.setLayoutParams(params);

            WaterRippleView waterRippleView = new WaterRippleView(getContext());


            // Delayed by 200 ms so getWidth returns the laid-out width. With width 150 and
            // leftMargin 864, the ripple's left edge is 75 + 864 - 42 = 897, and its top is
            // topMargin - 72.
            tagView.postDelayed(() -> {
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) ;
                params1.leftMargin = tagView.getWidth() / 2 + leftMargin  -42;
                params1.topMargin = topMargin - 30  - 42;
                // A tag with empty text also gets no ripple, matching its unattached label.
                if(!TextUtils.isEmpty(title))
                    base.addView(waterRippleView, params1);
            }, 200);
        }

    }

    private void bindTag(TextView tv_tag_title, IMaxTag rawData, View line, View rightIcon) {
        // The text is always set; the divider and arrow appear only when the tag has both a jump
        // url and text, meaning it is clickable.
        if(!TextUtils.isEmpty(rawData.jump_url) && !TextUtils.isEmpty(rawData.text)){
            tv_tag_title.setText(BundleParams.emptyIfNull(rawData.text));
            line.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.VISIBLE);
        }else {
            tv_tag_title.setText(BundleParams.emptyIfNull(rawData.text));
            line.setVisibility(View.GONE);
            rightIcon.setVisibility(View.GONE);
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
    }
}
