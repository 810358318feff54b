/*
 * Grid view listing share platforms. It reads an optional drawable padding from XML attributes,
 * then sets up an auto-fit grid with fixed-width columns backed by an ArrayAdapter over its own
 * platform list. setPlatforms copies entries into that list and notifies the adapter. Each cell
 * inflates an item layout whose SharePlatformView gets the platform's icon and title.
 */
package com.bilibili.lib.sharewrapper.selector;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.bilibili.lib.sharewrapper.SharePlatformResources;

import java.util.ArrayList;
import java.util.List;

public class SharePlatformPanel extends ExpandedGridView {

    /**
     * The adapter wraps this list, so its contents are replaced in place rather than reassigning
     * the field.
     */
    private List<SharePlatform> platforms = new ArrayList<>();
    private ArrayAdapter adapter;
    /**
     * -1 marks that no padding was given, leaving the item view's own padding.
     */
    private float drawablePadding;

    public SharePlatformPanel(Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public SharePlatformPanel(Context context) {
        this(context, null);
    }

    public SharePlatformPanel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, SharePlatformResources.styleable.share_panel);
        // The default -1 is the "not set" marker that getView checks.
        drawablePadding = array.getDimension(SharePlatformResources.styleable.share_panel_drawablePadding, -1);
        array.recycle();
        adapter = new ArrayAdapter<SharePlatform>(getContext(), 0, platforms) {

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // Each call inflates a fresh item view and fills it from the item at this
                // position.
                View view = LayoutInflater.from(parent.getContext()).inflate(SharePlatformResources.layout.bili_socialize_share_platform_item,
                        parent, false);
                SharePlatformView platformName = (SharePlatformView) view.findViewById(SharePlatformResources.id.bili_socialize_share_pltform_name);
                if (drawablePadding != -1) {
                    platformName.setCompoundDrawablePadding((int) drawablePadding);
                }
                SharePlatform item = getItem(position);
                view.setBackgroundDrawable(null);
                platformName.setTopIcon(item.iconRes);
                platformName.setText(item.titleRes);
                return view;
            }
        };
        // With AUTO_FIT and a fixed column width, the grid fits as many columns as the width
        // allows and stretches them to fill the leftover space.
        setNumColumns(GridView.AUTO_FIT);
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        setColumnWidth(getResources().getDimensionPixelSize(SharePlatformResources.dimen.bili_socialize_shareboard_size));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setSelector(SharePlatformResources.drawable.bg_socialize_platform);
        setAdapter(adapter);
    }

    /**
     * Null is ignored and leaves the current entries; otherwise the list contents are replaced and
     * the grid refreshed.
     */
    public void setPlatforms(List<SharePlatform> platforms) {
        if (platforms != null) {
            this.platforms.clear();
            this.platforms.addAll(platforms);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Read in getView, so the new value applies to cells built after this call.
     */
    public void setDrawablePadding(float drawablePadding) {
        this.drawablePadding = drawablePadding;
    }
}
