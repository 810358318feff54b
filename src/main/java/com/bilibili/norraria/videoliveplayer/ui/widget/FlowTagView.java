/*
 * Shows a list of strings as tag TextViews inside FlowLayout2, each with an optional background, a
 * text appearance and an optional click callback that receives the tag text. setTags copies the
 * list and rebuilds every child. onLayout places each child at the x/y stored in its LayoutParams
 * plus its margins.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.player.ResourceIds2;

import com.bilibili.magicasakura.widgets.TintTextView;

import java.util.ArrayList;
import java.util.List;

public class FlowTagView extends FlowLayout2 {
    public interface OnTagClickListener {
        void onClick(String tagName);
    }

    /**
     * A copy of the last non-null list given to setTags, so later changes to the caller's list
     * don't affect it.
     */
    private List<String> tags = new ArrayList<String>();
    private int tagBackground;
    private int textAppearance;
    private OnTagClickListener tagClickListener;

    public FlowTagView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public FlowTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public FlowTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // A background id of 0 means no background. The text appearance defaults to the App Body
        // style.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds2.Styleables.FlowTagView);
        tagBackground = a.getResourceId(ResourceIds2.Styleables.FlowTagView_flowTagBackground, 0);
        textAppearance = a.getResourceId(ResourceIds2.Styleables.FlowTagView_flowTagTextAppearance, ResourceIds2.StyleIds.TextAppearance_App_Body);
        a.recycle();
        // Spacing between tags is the half item spacing dimension.
        setSpacing((int) context.getResources().getDimension(ResourceIds2.DimenIds.item_half_spacing));
    }


    /**
     * In single-row mode a child whose x is 0 starts a new row, and the loop stops when a second
     * row begins. With x values 0, 50, 0, only the first two children are laid out.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int row = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams childParam = (LayoutParams) child.getLayoutParams();
            if (singleRow) {
                if (childParam.x == 0) {
                    row++;
                }

                if (row > 1) {
                    break;
                }
            }
            child.layout(childParam.x + childParam.leftMargin, childParam.y + childParam.topMargin,
                    childParam.x + childParam.leftMargin + child.getMeasuredWidth(), childParam.y + childParam.topMargin + child.getMeasuredHeight());
        }

    }

    /**
     * A null list keeps the previous tags but still rebuilds the views; empty strings are skipped
     * when the views are added.
     */
    public void setTags(List<String> tags) {
        if (tags != null) {
            this.tags.clear();
            this.tags.addAll(tags);
        }
        removeAllViews();
        addTagViews();
    }

    private void addTagViews() {
        for (String tag : this.tags) {
            if (!TextUtils.isEmpty(tag)) {
                addView(createTagView(tag));
            }
        }
    }

    private View createTagView(String tag) {
        final TextView view = new TintTextView(getContext());
        view.setText(tag);
        if (textAppearance != 0) {
            view.setTextAppearance(getContext(), textAppearance);
        }
        if (tagBackground != 0) {
            view.setBackgroundResource(tagBackground);
        }
        // The listener is read when the view is created, so setOnTagClickListener must be called
        // before setTags to reach these tags.
        if (tagClickListener != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tagClickListener.onClick(String.valueOf(view.getText()));
                }
            });
        }

        return view;
    }


    public void setOnTagClickListener(OnTagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }
}
