package com.bilibili.upper.contribute.picker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bilibili.lib.ui.BaseAppCompatActivity;
import com.bilibili.upper.contribute.picker.bean.ImageItem;

import java.util.ArrayList;

import app.player.CommonParams;
import app.player.R;

/**
 * The picker's preview of the picked videos or pictures ("bundle": orderData, mimeType 50 video /
 * 51 picture, currentIndex), a page each; a tap on a video hides or shows the bars. Back hands the
 * picks on ("bundle": orderData) with RESULT_OK.
 */
public class MaterialPreviewActivity extends BaseAppCompatActivity {

    private ArrayList<ImageItem> orderData = new ArrayList<>();
    private View topBar;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_material_preview);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        int mimeType = CommonParams.getPickType() == 2 ? 51 : 50;
        int current = 0;
        if (bundle != null) {
            ArrayList<ImageItem> items = (ArrayList<ImageItem>) bundle.getSerializable("orderData");
            if (items != null) {
                orderData = items;
            }
            mimeType = bundle.getInt("mimeType", mimeType);
            current = bundle.getInt("currentIndex", 0);
        }
        topBar = findViewById(R.id.top_bar);
        final TextView index = findViewById(R.id.tv_index);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        ViewPager pager = findViewById(R.id.view_pager);
        pager.setAdapter(new PreviewPagerAdapter(getSupportFragmentManager(), orderData, mimeType));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                index.setText((position + 1) + "/" + orderData.size());
            }
        });
        int start = Math.max(0, Math.min(current, orderData.size() - 1));
        pager.setCurrentItem(start);
        index.setText(orderData.isEmpty() ? "" : (start + 1) + "/" + orderData.size());
    }

    public void toggleVisibility() {
        topBar.setVisibility(topBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("orderData", orderData);
        setResult(Activity.RESULT_OK, new Intent().putExtra("bundle", bundle));
        super.onBackPressed();
    }
}
